/*
 * Three strings for one circle notification: an icon, a time and its text.
 */
package com.pelnotia.gamebox.bean;

//圈子通知
public class CircleNotifyInfo {
    public String icon;
    public String time;
    public String content;
}
