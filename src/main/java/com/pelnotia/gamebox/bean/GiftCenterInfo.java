package com.pelnotia.gamebox.bean;

//礼包中心
public class GiftCenterInfo {
    public String icon; // 图标
    /**
     * The gift bag is identified by gift_id here; GameGiftInfo uses id.
     */
    public int gift_id; // 礼包id
    public boolean is_get;//领取状态
    public String game_name;//游戏名字
    public String novice;//新手卡号
    public String giftbag_name;//礼包名字
    public int novice_num;//剩余新手卡数量:0无剩余
    public int novice_remain_num;
    public String desribe;//详情
}
