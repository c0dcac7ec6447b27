/*
 * Home-page popup; getId returns the public id field unchanged.
 */
package com.pelnotia.gamebox.bean;

//首页弹窗
public class PopUpInfo {
    public int id;
    public int type; // 1:插屏广告 2:图片弹窗
    public String image;
    public String url;

    public int getId() {
        return id;
    }
}
