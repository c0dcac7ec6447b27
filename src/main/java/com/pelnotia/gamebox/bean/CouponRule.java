/*
 * Describes one coupon rule: its kind, discount figures, validity window, usage limits, counts and
 * exchange price. updateState lets an existing instance take new values from another rule while it
 * keeps its own id.
 */
package com.pelnotia.gamebox.bean;

public class CouponRule {
    public int id;
    public String title;//代金券标题
    public String describe;
    /**
     * With 1, the full-reduction fields amount and max_discount_amount apply; with 2, the discount
     * rate applies.
     */
    public int type;//代金券类别 1满减 2折扣
    public double discount_amount;//折扣金额
    public float discount;//折扣
    /**
     * A value of 0 means the deduction has no cap.
     */
    public double max_discount_amount;// 满减最多可抵扣金额，0-不限制
    public int status;//1上架，2下架
    public int start_time;//有效期开始
    public int end_time;//有效期结束
    public String use_start_time;//代金券可使用时间(开始)
    public String use_end_time;//代金券可使用时间(结束)
    public int use_end_days;//代金券可使用天数, 0则是有效
    public int use_condition;//使用条件
    public double amount;//满减金额
    public int belong_to_game_id;//所属游戏,0则是属于诚信钻
    public int is_selected;//是否被选中
    public int is_show;//是否已展示
    public int is_delete;//是否删除
    public int coupon_total;//代金券总数
    public int coupon_receive;//已领取总数
    public int day_limit_count;//日限量
    public int user_coupon_limit;//个人限量
    public int coupon_limit;//可购限量
    public int day_limit;//代金券每天可领取: 0为不限
    public int coin;//代金券兑换价
    public int is_coupon;//是否为叠加代金券 1.是 2.不是

    /**
     * Copies all fields from src except id, so the receiver keeps its identity; a null src leaves
     * the object unchanged. Any field added to the class must also be added here, or updates will
     * skip it.
     */
    public void updateState(CouponRule src) {
        if (src == null) return;
        this.title = src.title;
        this.describe = src.describe;
        this.status = src.status;
        this.start_time = src.start_time;
        this.end_time = src.end_time;
        this.use_start_time = src.use_start_time;
        this.use_end_time = src.use_end_time;
        this.use_end_days = src.use_end_days;
        this.use_condition = src.use_condition;
        this.type = src.type;
        this.discount_amount = src.discount_amount;
        this.discount = src.discount;
        this.max_discount_amount = src.max_discount_amount;
        this.belong_to_game_id = src.belong_to_game_id;
        this.amount = src.amount;
        this.is_selected = src.is_selected;
        this.is_show = src.is_show;
        this.is_delete = src.is_delete;
        this.coupon_total = src.coupon_total;
        this.coupon_receive = src.coupon_receive;
        this.day_limit_count = src.day_limit_count;
        this.user_coupon_limit = src.user_coupon_limit;
        this.is_coupon = src.is_coupon;
        this.coupon_limit = src.coupon_limit;
        this.day_limit = src.day_limit;
        this.coin = src.coin;
    }
}
