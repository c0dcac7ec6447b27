/*
 * Red packet history with a packet count, a total amount kept as text, and one Item per packet in
 * data.
 */
package com.pelnotia.gamebox.bean;

import java.util.List;

//红包记录
public class RedpacketRecordInfo {
    public int red_pkt_num; // 红包个数
    public String red_pkt_total_amount; // 红包总额
    public List<Item> data; // 记录列表

    public static class Item {
        public String red_packet_no; // 红包编号
        public String head_img;
        public String create_time_str;
        public String amount;
        public String remark;
        public int packet_type; // 2:拼手气红包
        public String desc; // 领取情况
    }
}
