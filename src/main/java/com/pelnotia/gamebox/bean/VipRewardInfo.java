package com.pelnotia.gamebox.bean;

//VIP奖励
public class VipRewardInfo {
    public String title;
    public String reward_coin; // 奖励诚信值
    public String reward_mineral; // 奖励矿力
    public ShareInfo share; // 分享内容
}
