package com.pelnotia.gamebox.bean;

//VIP信息
public class VipInfo {
    public int is_vip; // 是否VIP 0否 1是
    public int vip_grade; // VIP等级
    public int vip_point; // VIP成长值
    public String vip_name; // VIP等级图片
    public String vip_head; // VIP头像框

    /**
     * Every field is overwritten. A null argument changes nothing.
     */
    public void update(VipInfo that) {
        if (that == null) return;
        this.is_vip = that.is_vip;
        this.vip_grade = that.vip_grade;
        this.vip_point = that.vip_point;
        this.vip_name = that.vip_name;
        this.vip_head = that.vip_head;
    }
}
