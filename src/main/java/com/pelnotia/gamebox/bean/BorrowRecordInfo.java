package com.pelnotia.gamebox.bean;

//借款/赎回记录
public class BorrowRecordInfo {
    public String title;
    public String created_at; // 日期
    public String desc; // 说明
    public String loan_amount; // 借款金额
    public String redeem_amount; // 赎回金额
}
