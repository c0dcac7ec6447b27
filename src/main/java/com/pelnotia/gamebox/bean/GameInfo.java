package com.pelnotia.gamebox.bean;

import java.util.List;

//游戏
public class GameInfo {
    public int id;
    public String game_name;// 游戏名称
    public int dow_num;// 下载量
    public String icon; // 图标
    public String pack_name;// 包名
    public String version; // 版本
    public int sdk_version;// 游戏支持的安卓系统版本
    public String cover; // 封面
    /**
     * game_score is a string, so parse it before any numeric comparison.
     */
    public String game_score; // 评分
    public String down_url; // 下载地址
    public List<String> game_tags;// 游戏标签
    public String features;// 游戏特色
    public String game_url; // 游戏详情地址
}
