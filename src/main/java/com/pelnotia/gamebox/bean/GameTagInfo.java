package com.pelnotia.gamebox.bean;

//游戏标签
public class GameTagInfo {
    public String tag_name; // 标签名
}
