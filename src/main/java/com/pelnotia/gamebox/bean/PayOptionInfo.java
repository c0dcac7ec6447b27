package com.pelnotia.gamebox.bean;

//充值选项
public class PayOptionInfo {
    public int id;
    public int getGold; // 获得的诚信值
    public float money; // 价格(元)
}
