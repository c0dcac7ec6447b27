package com.pelnotia.gamebox.bean;

//代金券
public class CouponInfo {
    public int id;
    public String title;
    public int type; // 3:折扣券
    public String amount; // 面额
    public String discount; // 折扣
    public String condition; // 使用条件
    public String between; // 有效期
    public String describe; // 说明
    public long coin; // 领取所需诚信值
    public int day_limit; // 1:今天还可领取
    public int coupon_limit; // 1:还可领取
    public int is_coupon; // >0:已领取
    public String receive; // 已领取进度
    public int belong_game_id; // 所属游戏
    public int status; // 0:已过期 1:可用 其他:已使用
    public String status_text;
    public String coupon_value; // 抵扣金额
    public String need_pay; // 抵扣后需付金额
}
