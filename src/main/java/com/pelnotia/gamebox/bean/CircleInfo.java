/*
 * Circle list entry that can be passed between components in a Parcel. writeToParcel writes id,
 * name, icon, intro and number, then six int fields. The protected constructor reads them back in
 * that same order, and both must change together because a Parcel holds no keys.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//圈子
public class CircleInfo implements Parcelable {
    public int id; // 圈子ID
    public String name; // 圈子名称
    public String icon; // 圈子头像
    public String intro; // 圈子简介
    public String number; // 圈子号
    public int people_number; // 成员数
    public int post_number; // 动态数
    public int official; // 1:官方圈子
    public int verify; // 1:已认证
    public int top; // 1:置顶
    public int apply_status; // 2:已加入

    /**
     * With no arguments every int starts at 0, so a new entry reads as not official, not verified,
     * not pinned and not joined.
     */
    public CircleInfo() {
    }

    /**
     * Android finds this static CREATOR by name when unparcelling; newArray lets arrays of
     * CircleInfo be rebuilt too.
     */
    public static final Parcelable.Creator<CircleInfo> CREATOR = new Parcelable.Creator<CircleInfo>() {
        @Override
        public CircleInfo createFromParcel(Parcel source) {
            return new CircleInfo(source);
        }

        @Override
        public CircleInfo[] newArray(int size) {
            return new CircleInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.intro);
        dest.writeString(this.number);
        dest.writeInt(this.people_number);
        dest.writeInt(this.post_number);
        dest.writeInt(this.official);
        dest.writeInt(this.verify);
        dest.writeInt(this.top);
        dest.writeInt(this.apply_status);
    }

    protected CircleInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.intro = in.readString();
        this.number = in.readString();
        this.people_number = in.readInt();
        this.post_number = in.readInt();
        this.official = in.readInt();
        this.verify = in.readInt();
        this.top = in.readInt();
        this.apply_status = in.readInt();
    }
}
