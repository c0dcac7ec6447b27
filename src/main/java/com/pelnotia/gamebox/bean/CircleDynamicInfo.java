package com.pelnotia.gamebox.bean;

import java.util.List;

//圈子动态
public class CircleDynamicInfo {
    public int id; // 动态ID
    public int user_id; // 发布者ID
    public String nickname; // 发布者昵称
    public String head_img; // 发布者头像
    public String qz_nickname; // 圈子名称
    public String create_time; // 发布时间
    public String post_content; // 动态内容
    public List<String> post_img; // 动态图片
    public int post_type; // 2:红包动态
    public int like_num; // 点赞数
    public int comment_num; // 评论数
    public int is_like; // 1:已点赞
    public String red_packet_no; // 红包编号
    public boolean isHot; // 本地标记:热门动态
}
