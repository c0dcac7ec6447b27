/*
 * Groups a titled set of coupons with its description, time text and purchasable count, and can
 * take fresh values from another instance.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

public class CouponInfoList {

    public int id;
    public String title;
    public String description;
    public String times; // 代金券时间描述
    public int can_buy_count; // 可购买数量
    public List<CouponInfo> coupon; // 代金券列表

    /**
     * Copies every field except id from src; a null src changes nothing. The coupon list is taken
     * by reference, so both objects then share one list.
     */
    public void updateState(CouponInfoList src) {
        if (src == null) return;
        this.title = src.title;
        this.description = src.description;
        this.times = src.times;
        this.can_buy_count = src.can_buy_count;
        this.coupon = src.coupon;
    }

}
