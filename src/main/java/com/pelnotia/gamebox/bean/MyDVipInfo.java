package com.pelnotia.gamebox.bean;

import java.util.List;

//我的钻石VIP
public class MyDVipInfo {
    public int expires; // 1:已过期
    public String expires_in; // 到期时间
    public String dia_vip_background; // 背景图
    public String dia_vip_name; // 钻石VIP名称
    public int dia_vip_level; // 钻石VIP等级
    public List<Right> interest; // 权益列表

    // 权益
    public static class Right {
        public String image;
        public String title;
        public String btn_txt; // 按钮文字
        public String url; // 按钮链接
    }
}
