package com.pelnotia.gamebox.bean;

//文章详情
public class ArticleInfo {
    public String cover; // 封面
    public String url; // 文章地址
    public GameInfo game_info; // 关联的游戏
}
