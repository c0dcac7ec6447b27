package com.pelnotia.gamebox.bean;

//轮播图
public class BannerInfo {
    public String title; // 标题
    public String cover; // 图片
    public String url; // 跳转地址
    public String share_url; // 分享链接
    public String content; // 分享内容
    public int types; // 1:头条详情 其他:按链接跳转
    public int loginin; // 1:需要登录
}
