/*
 * Holds a user's red packet limits and game payment limits and passes them through an Android
 * Parcel.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//红包额度
public class RedpacketQuotaInfo implements Parcelable {
    public int authentic_type; // -1:游客 0:普通手机用户 1:认证手机用户
    public int r_single_limit; // 单个红包上限
    public int r_month_limit; // 每月红包额度
    public int r_unused; // 本月剩余额度
    public int r_used; // 本月已用额度
    public int g_day_limit; // 每日游戏支付额度
    /**
     * The game payment remainders are doubles while the daily limit is an int, so they are
     * parceled with writeDouble and readDouble.
     */
    public double g_unused; // 今日剩余游戏支付额度
    public double g_used; // 今日已用游戏支付额度

    public RedpacketQuotaInfo() {
    }

    public static final Parcelable.Creator<RedpacketQuotaInfo> CREATOR = new Parcelable.Creator<RedpacketQuotaInfo>() {
        @Override
        public RedpacketQuotaInfo createFromParcel(Parcel source) {
            return new RedpacketQuotaInfo(source);
        }

        @Override
        public RedpacketQuotaInfo[] newArray(int size) {
            return new RedpacketQuotaInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six ints go first, then the two doubles. The constructor reads the same types in the
        // same order, because a Parcel has no field names and a mismatched type shifts everything
        // after it.
        dest.writeInt(this.authentic_type);
        dest.writeInt(this.r_single_limit);
        dest.writeInt(this.r_month_limit);
        dest.writeInt(this.r_unused);
        dest.writeInt(this.r_used);
        dest.writeInt(this.g_day_limit);
        dest.writeDouble(this.g_unused);
        dest.writeDouble(this.g_used);
    }

    protected RedpacketQuotaInfo(Parcel in) {
        this.authentic_type = in.readInt();
        this.r_single_limit = in.readInt();
        this.r_month_limit = in.readInt();
        this.r_unused = in.readInt();
        this.r_used = in.readInt();
        this.g_day_limit = in.readInt();
        this.g_unused = in.readDouble();
        this.g_used = in.readDouble();
    }
}
