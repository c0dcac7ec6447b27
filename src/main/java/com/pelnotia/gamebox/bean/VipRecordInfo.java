package com.pelnotia.gamebox.bean;

//钻石VIP质押记录
public class VipRecordInfo {
    public int loan_sum; // 借款总额
    public int redeem_sum; // 赎回总额
    public int redeem_quota; // 可赎回额度
    public long expires_in; // 到期时间
    public String dia_vip_expires; // 到期说明
    public String vip_level; // VIP等级
}
