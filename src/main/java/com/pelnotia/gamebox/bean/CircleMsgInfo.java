package com.pelnotia.gamebox.bean;

//圈子消息(评论/点赞)
public class CircleMsgInfo {
    public int msg_type; // 2:回复了我的评论
    public int pid; // 评论ID
    public int content_id;
    public int publish_id; // 动态ID
    public int rpy_user_id; // 对方用户ID
    public String rpy_nickname; // 对方昵称
    public String rpy_head_img; // 对方头像
    public int rpy_type;
    public String rpy_content; // 对方的评论内容
    public int review_category; // 2:回复某人
    public String review; // 我的评论内容
    public int like_type;
    public String remark;
    public String create_time;
    public int post_type; // 1:文字动态
    public String post_content; // 动态内容
    public String post_img; // 动态图片
}
