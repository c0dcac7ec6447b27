/*
 * One message entry with icon, text, time and a link to open.
 */
package com.pelnotia.gamebox.bean;

//消息
public class MessageInfo {
    public String icon;
    public String content;
    public String time;
    public String url; // 跳转链接
}
