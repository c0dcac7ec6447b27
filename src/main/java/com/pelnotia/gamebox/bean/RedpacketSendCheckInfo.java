package com.pelnotia.gamebox.bean;

//发红包前的检查
public class RedpacketSendCheckInfo {
    public String fee; // 手续费
    public String balance; // 余额
}
