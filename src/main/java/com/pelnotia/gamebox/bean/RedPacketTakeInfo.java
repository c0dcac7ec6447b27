/*
 * One person's take from a red packet; max 1 marks the best luck.
 */
package com.pelnotia.gamebox.bean;

//红包领取记录
public class RedPacketTakeInfo {
    public String icon;
    public String name;
    public String number;
    public String time;
    public String amount;
    public int max; // 1:手气最佳
}
