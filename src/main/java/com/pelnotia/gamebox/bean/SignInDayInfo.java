/*
 * One day's sign-in reward, parceled so it can be passed between Android components.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//每日签到奖励
public class SignInDayInfo implements Parcelable {
    public int day; // 第几天
    public String reward_coin; // 奖励诚信值
    public String reward_mineral; // 奖励矿力
    /**
     * canGet is set locally but is still written to the Parcel, so a received copy keeps it.
     */
    public boolean canGet; // 本地标记:可领取

    public SignInDayInfo() {
    }

    public static final Parcelable.Creator<SignInDayInfo> CREATOR = new Parcelable.Creator<SignInDayInfo>() {
        @Override
        public SignInDayInfo createFromParcel(Parcel source) {
            return new SignInDayInfo(source);
        }

        @Override
        public SignInDayInfo[] newArray(int size) {
            return new SignInDayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is one int, two strings, then one byte, and the constructor reads them in the
        // same order.
        dest.writeInt(this.day);
        dest.writeString(this.reward_coin);
        dest.writeString(this.reward_mineral);
        dest.writeByte(this.canGet ? (byte) 1 : (byte) 0);
    }

    protected SignInDayInfo(Parcel in) {
        this.day = in.readInt();
        this.reward_coin = in.readString();
        this.reward_mineral = in.readString();
        this.canGet = in.readByte() != 0;
    }
}
