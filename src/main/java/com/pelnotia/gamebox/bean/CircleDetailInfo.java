/*
 * Circle detail data that can pass through a Parcel. writeToParcel and the Parcel constructor use
 * one fixed field order. A Parcel carries no field names, so if the two fall out of step, every
 * later field gets the wrong value or the wrong type is read. The 1/0 flags travel as plain ints.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//圈子详情
public class CircleDetailInfo implements Parcelable {
    public int id; // 圈子ID
    public String name; // 圈子名称
    public String icon; // 圈子头像
    public String intro; // 圈子简介
    public String circle_number; // 圈子号
    public int people_number; // 成员数
    public int post_number; // 动态数
    public int official; // 1:官方圈子
    public int visible; // 1:动态对外可见
    public int have_joined; // 1:已加入
    public int master; // 1:我是圈主
    public String url; // 二维码内容

    /**
     * With no arguments, every int starts at 0 and every string at null, so all the 1-valued flags
     * read as not set.
     */
    public CircleDetailInfo() {
    }

    public static final Parcelable.Creator<CircleDetailInfo> CREATOR = new Parcelable.Creator<CircleDetailInfo>() {
        @Override
        public CircleDetailInfo createFromParcel(Parcel source) {
            return new CircleDetailInfo(source);
        }

        @Override
        public CircleDetailInfo[] newArray(int size) {
            return new CircleDetailInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reads below must follow this order: id, name, icon, intro, circle_number, then the
        // six ints from people_number to master, and url last.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.intro);
        dest.writeString(this.circle_number);
        dest.writeInt(this.people_number);
        dest.writeInt(this.post_number);
        dest.writeInt(this.official);
        dest.writeInt(this.visible);
        dest.writeInt(this.have_joined);
        dest.writeInt(this.master);
        dest.writeString(this.url);
    }

    protected CircleDetailInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.intro = in.readString();
        this.circle_number = in.readString();
        this.people_number = in.readInt();
        this.post_number = in.readInt();
        this.official = in.readInt();
        this.visible = in.readInt();
        this.have_joined = in.readInt();
        this.master = in.readInt();
        this.url = in.readString();
    }
}
