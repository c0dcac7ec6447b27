/*
 * Holds the data for a red packet's detail view, all of it as strings, and parcels it field by
 * field.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//红包详情
public class RedPacketDetailInfo implements Parcelable {
    public String no; // 红包编号
    public String icon;
    public String nickname; // 发送者昵称
    public String user_number; // 发送者号码
    public String circle_name;
    public String circle_number;
    public String message; // 祝福语
    public String amount; // 领取金额
    /**
     * got, status and overtime are strings in which "1" marks the state. Parceling keeps null as
     * null, so an absent flag stays distinct from any written value.
     */
    public String got; // "1":已领取
    public String status; // "1":已领完
    public String overtime; // "1":已过期
    public String status_text; // 状态说明

    public RedPacketDetailInfo() {
    }

    public static final Parcelable.Creator<RedPacketDetailInfo> CREATOR = new Parcelable.Creator<RedPacketDetailInfo>() {
        @Override
        public RedPacketDetailInfo createFromParcel(Parcel source) {
            return new RedPacketDetailInfo(source);
        }

        @Override
        public RedPacketDetailInfo[] newArray(int size) {
            return new RedPacketDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve strings are written in declaration order. The constructor must read the same
        // twelve in the same order, or every later field shifts.
        dest.writeString(this.no);
        dest.writeString(this.icon);
        dest.writeString(this.nickname);
        dest.writeString(this.user_number);
        dest.writeString(this.circle_name);
        dest.writeString(this.circle_number);
        dest.writeString(this.message);
        dest.writeString(this.amount);
        dest.writeString(this.got);
        dest.writeString(this.status);
        dest.writeString(this.overtime);
        dest.writeString(this.status_text);
    }

    protected RedPacketDetailInfo(Parcel in) {
        // These reads mirror writeToParcel exactly.
        this.no = in.readString();
        this.icon = in.readString();
        this.nickname = in.readString();
        this.user_number = in.readString();
        this.circle_name = in.readString();
        this.circle_number = in.readString();
        this.message = in.readString();
        this.amount = in.readString();
        this.got = in.readString();
        this.status = in.readString();
        this.overtime = in.readString();
        this.status_text = in.readString();
    }
}
