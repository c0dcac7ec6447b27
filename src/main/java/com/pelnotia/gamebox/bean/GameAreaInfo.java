package com.pelnotia.gamebox.bean;

//游戏专区
public class GameAreaInfo {
    public int id; // 专区ID
    public String title; // 专区名称
    public String icon;
}
