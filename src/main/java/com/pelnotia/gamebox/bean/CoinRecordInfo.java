package com.pelnotia.gamebox.bean;

//诚信值记录
public class CoinRecordInfo {
    public int type; // 0:日期分组 1:记录
    public String time;
    public String sub; // 支出
    public String add; // 收入
    public String icon;
    public String remark;
    public String num; // 变动数量
}
