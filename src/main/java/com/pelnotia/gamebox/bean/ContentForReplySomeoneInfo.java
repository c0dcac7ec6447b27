package com.pelnotia.gamebox.bean;

//回复某人的评论内容
public class ContentForReplySomeoneInfo {
    public String nickName; // 被回复人的昵称
    public String content; // 回复内容
}
