package com.pelnotia.gamebox.bean;

//上传的图片
public class PostImgInfo {
    public int id; // 图片ID
}
