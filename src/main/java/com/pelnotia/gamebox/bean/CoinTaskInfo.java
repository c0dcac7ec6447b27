package com.pelnotia.gamebox.bean;

//赚币任务
public class CoinTaskInfo {
    public String title;
    public String half_title; // 副标题
    public String img;
    public int sign; // 1:敬请期待 4:不可用
    public String sign_str; // 标签文字
    public String url; // 跳转链接
}
