/*
 * Describes one game gift pack: id, name, details, whether the user has claimed it, and its novice
 * card number, card secret and remaining count.
 */
package com.pelnotia.gamebox.bean;

//游戏礼包
public class GameGiftInfo {
    public boolean is_get;
    public int id;
    public String giftbag_name;
    public String desribe;// 详情
    public int novice_num;// 新手卡号
    public String novice;// 新手卡密
    public int novice_remain_num;// 剩余新手卡数量:0无剩余
}
