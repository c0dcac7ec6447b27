/*
 * Circle member data sent through a Parcel. Fields are written and read in matching order:
 * user_id, nickname, head_img, master, then isSelected. Because the local isSelected flag is
 * carried too, the receiving side sees which members were ticked.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//圈子成员
public class CircleMemberInfo implements Parcelable {
    public int user_id; // 用户ID, -1:邀请按钮
    public String nickname; // 昵称
    public String head_img; // 头像
    public int master; // 1:圈主
    public boolean isSelected; // 是否勾选

    public CircleMemberInfo() {
    }

    public static final Parcelable.Creator<CircleMemberInfo> CREATOR = new Parcelable.Creator<CircleMemberInfo>() {
        @Override
        public CircleMemberInfo createFromParcel(Parcel source) {
            return new CircleMemberInfo(source);
        }

        @Override
        public CircleMemberInfo[] newArray(int size) {
            return new CircleMemberInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.user_id);
        dest.writeString(this.nickname);
        dest.writeString(this.head_img);
        dest.writeInt(this.master);
        // The flag is written as one byte, 1 or 0. The read below treats any non-zero byte as
        // true, so the value comes back unchanged.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected CircleMemberInfo(Parcel in) {
        this.user_id = in.readInt();
        this.nickname = in.readString();
        this.head_img = in.readString();
        this.master = in.readInt();
        this.isSelected = in.readByte() != 0;
    }
}
