package com.pelnotia.gamebox.bean;

//游戏开服
public class GameServerInfo {
    public boolean isSelect = false;   // 是否被选择
    public int game_id;
    public String icon; // 图标
    public String game_name;// 游戏名称
    public String desride;// 游戏说明
    public String marking;// 游戏评分
    public String server_name;// 开服名字
    public String format_start_time;// 开服状态
    public String features;// 游戏特色
    public String game_score;//  游戏评分
    public String down_url; // 下载地址
    public String pack_name;// 包名
    public int last_opened_server;//1，表示开服，2，表示开测
    public int dow_num;// 下载量
    public double ratio; // 比例
    /**
     * Here 1 means delisted and 0 listed, while CouponRule.status uses 2 for delisted.
     */
    public int xia_status;//下架状态:  1下架  0上架
}
