package com.pelnotia.gamebox.bean;

//矿力记录
public class MineralRecordInfo {
    public String icon;
    public String behavior_name; // 行为名称
    public String behavior_count; // 获得矿力
    public String create_time; // 生效时间
    public String valid_time; // 失效时间
}
