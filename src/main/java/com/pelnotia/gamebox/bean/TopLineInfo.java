package com.pelnotia.gamebox.bean;

//头条文章
public class TopLineInfo {
    public int id; // 文章ID
    public String article_title;
    public String article_content;
    public String article_author;
    public String article_cover_image; // 封面, 多张以逗号分隔
    public int article_type; // 一图时 1:大图
    public int imageCount; // 图片数 0/1/3
    public int review_count; // 评论数
    public String url;
    public String share_url;
}
