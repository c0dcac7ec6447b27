package com.pelnotia.gamebox.bean;

//矿力进度提示
public class MineralPowerProgressInfo {
    public int status; // 0:不提示
    public String icon;
    public String name; // 行为名称
    public String mineral; // 获得矿力
}
