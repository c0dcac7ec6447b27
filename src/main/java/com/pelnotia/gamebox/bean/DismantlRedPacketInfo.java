/*
 * Carries a red packet that is still waiting to be opened, with sender, circle and amount data
 * plus two local flags. It flattens all of these into an Android Parcel so the object can be
 * passed between components and rebuilt on the other side.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//待拆红包
public class DismantlRedPacketInfo implements Parcelable {
    public String no; // 红包编号
    public String name; // 发送者
    public String number; // 发送者的号码
    public String message; // 祝福语
    public String remark;
    public String send_time;
    public String icon;
    public int packet_type; // 2:拼手气红包
    public String amount;
    public String circle_name;
    public String circle_number;
    public String nickname;
    public String user_number;
    public boolean isOutOfDate; // 本地标记:已过期
    /**
     * Starts true for a new object, but a copy rebuilt from a Parcel takes whatever value was
     * written.
     */
    public boolean btnVisible = true; // 本地标记:显示拆红包按钮

    public DismantlRedPacketInfo() {
    }

    public static final Parcelable.Creator<DismantlRedPacketInfo> CREATOR = new Parcelable.Creator<DismantlRedPacketInfo>() {
        @Override
        public DismantlRedPacketInfo createFromParcel(Parcel source) {
            return new DismantlRedPacketInfo(source);
        }

        @Override
        public DismantlRedPacketInfo[] newArray(int size) {
            return new DismantlRedPacketInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor below field by field: seven strings, the int
        // packet_type, five more strings, then the two flag bytes.
        dest.writeString(this.no);
        dest.writeString(this.name);
        dest.writeString(this.number);
        dest.writeString(this.message);
        dest.writeString(this.remark);
        dest.writeString(this.send_time);
        dest.writeString(this.icon);
        dest.writeInt(this.packet_type);
        dest.writeString(this.amount);
        dest.writeString(this.circle_name);
        dest.writeString(this.circle_number);
        dest.writeString(this.nickname);
        dest.writeString(this.user_number);
        // The local flags are parceled too, so a receiving component sees the same expired and
        // button state as the sender.
        dest.writeByte(this.isOutOfDate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.btnVisible ? (byte) 1 : (byte) 0);
    }

    protected DismantlRedPacketInfo(Parcel in) {
        this.no = in.readString();
        this.name = in.readString();
        this.number = in.readString();
        this.message = in.readString();
        this.remark = in.readString();
        this.send_time = in.readString();
        this.icon = in.readString();
        this.packet_type = in.readInt();
        this.amount = in.readString();
        this.circle_name = in.readString();
        this.circle_number = in.readString();
        this.nickname = in.readString();
        this.user_number = in.readString();
        // Any nonzero byte reads back as true.
        this.isOutOfDate = in.readByte() != 0;
        this.btnVisible = in.readByte() != 0;
    }
}
