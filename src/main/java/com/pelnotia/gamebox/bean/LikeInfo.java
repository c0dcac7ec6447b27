/*
 * One user who liked a post, with profile details for display.
 */
package com.pelnotia.gamebox.bean;

//动态点赞
public class LikeInfo {
    public int rpy_user_id; // 点赞者ID
    public String nickname;
    public String head_img;
    public String signature; // 个性签名
}
