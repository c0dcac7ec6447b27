package com.pelnotia.gamebox.bean;

//矿力
public class MineralPowerInfo {
    public String mineral_power; // 我的矿力
    public String expect_number; // 预计可得
    public String max_mineral_power; // 今日矿力上限
    public String today_mineral_power; // 今日矿力
    public int is_dia_vip; // 1:钻石VIP
    public int dia_vip_level; // 钻石VIP等级
    public String mineral_power_addition; // 矿力加成
}
