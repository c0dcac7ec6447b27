package com.pelnotia.gamebox.bean;

//解锁活动
public class LockCoinActivityInfo {
    public String banner;
    public String activity_time; // 活动时间
    public String content; // 活动说明
    public String unlock_per; // 解锁费率
}
