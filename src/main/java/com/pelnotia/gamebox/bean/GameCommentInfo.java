package com.pelnotia.gamebox.bean;

//游戏评论
public class GameCommentInfo {
    public int id; // 评论ID
    public String nickname;
    public String head_img;
    public long create_time; // 评论时间(秒)
    public String text; // 评论内容
    public int rating; // 评分
    public int rated_count; // 点赞数
    public int rated_by; // 1:我已点赞
}
