package com.pelnotia.gamebox.bean;

//动态评论
public class DynamicCommentInfo {
    public int id; // 评论ID
    public int user_id; // 评论者ID
    public String nickname; // 评论者昵称
    public String head_img; // 评论者头像
    public String create_time;
    public String text; // 评论内容, 回复某人时为JSON
    public int content_id;
    public int review_category; // 2:回复某人
    public int like_num; // 点赞数
    public int is_like; // 1:已点赞
    public int rpy_num; // 回复数
    public String someone; // 回复人
}
