/*
 * One growth value change with its note and time, as text.
 */
package com.pelnotia.gamebox.bean;

//VIP成长值记录
public class VipGrowthRecordInfo {
    public String remark;
    public String create_time;
    public String points; // 成长值
}
