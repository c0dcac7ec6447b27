/*
 * Holds the result of a successful sign-in, with today's and tomorrow's rewards plus share
 * content, and parcels it so it can be handed to another component.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//签到成功
public class SignInSuccessInfo implements Parcelable {
    public int sign_days_count; // 连续签到天数
    public String now_reward_coin; // 本次奖励诚信值
    public String now_reward_mineral; // 本次奖励矿力
    public String next_reward_mineral; // 明天奖励矿力
    public int can_reward_day;
    public String can_reward_coin;
    public String url;
    public ShareInfo share; // 分享内容

    public SignInSuccessInfo() {
    }

    public static final Parcelable.Creator<SignInSuccessInfo> CREATOR = new Parcelable.Creator<SignInSuccessInfo>() {
        @Override
        public SignInSuccessInfo createFromParcel(Parcel source) {
            return new SignInSuccessInfo(source);
        }

        @Override
        public SignInSuccessInfo[] newArray(int size) {
            return new SignInSuccessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes an int, three strings, an int, two strings, then the share. The constructor must
        // follow the same sequence, since a Parcel is read by position.
        dest.writeInt(this.sign_days_count);
        dest.writeString(this.now_reward_coin);
        dest.writeString(this.now_reward_mineral);
        dest.writeString(this.next_reward_mineral);
        dest.writeInt(this.can_reward_day);
        dest.writeString(this.can_reward_coin);
        dest.writeString(this.url);
        // The nested ShareInfo is written with its class name, and a null share comes back as
        // null.
        dest.writeParcelable(this.share, flags);
    }

    protected SignInSuccessInfo(Parcel in) {
        this.sign_days_count = in.readInt();
        this.now_reward_coin = in.readString();
        this.now_reward_mineral = in.readString();
        this.next_reward_mineral = in.readString();
        this.can_reward_day = in.readInt();
        this.can_reward_coin = in.readString();
        this.url = in.readString();
        // ShareInfo's class loader lets the Parcel rebuild the nested object.
        this.share = in.readParcelable(ShareInfo.class.getClassLoader());
    }
}
