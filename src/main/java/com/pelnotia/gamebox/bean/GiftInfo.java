package com.pelnotia.gamebox.bean;

//礼包
public class GiftInfo {
    public int user_status;// 用户状态
    public String icon; // 图标
    public int gift_id; // 礼包id
    public String game_name;//游戏名字
    public String novice;//新手卡号
    public String gift_name;//礼包名字
    public int num;//剩余数量
    public String desribe;//详情
    /**
     * Times are strings here, unlike the int times in CouponRule.
     */
    public String start_time;//开始时间
    public String end_time;//结束时间
}
