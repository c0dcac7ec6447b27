/*
 * VIP data from VipInfo plus upgrade flag, badge and share content.
 */
package com.pelnotia.gamebox.bean;

//VIP升级
public class VipUpgradeInfo extends VipInfo {
    public int up_grade; // 非0:升级了
    public String title;
    public String vip_badge; // VIP徽章
    public ShareInfo share; // 分享内容
}
