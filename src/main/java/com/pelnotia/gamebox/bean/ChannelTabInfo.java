/*
 * Channel tab data that can be carried in a Parcel, e.g. inside an Intent or Bundle. writeToParcel
 * and the Parcel constructor handle the four fields in the same order: id, name, diff,
 * isSubscribe. A new field must be added to both, in the same place.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//头条频道
public class ChannelTabInfo implements Parcelable {
    public int id; // -1:本地的推荐频道
    public String name; // 频道名
    public int diff;
    public int isSubscribe; // 1:已订阅 0:未订阅

    public ChannelTabInfo() {
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild a ChannelTabInfo, or an
     * array of them, from a Parcel.
     */
    public static final Parcelable.Creator<ChannelTabInfo> CREATOR = new Parcelable.Creator<ChannelTabInfo>() {
        @Override
        public ChannelTabInfo createFromParcel(Parcel source) {
            return new ChannelTabInfo(source);
        }

        @Override
        public ChannelTabInfo[] newArray(int size) {
            return new ChannelTabInfo[size];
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
        dest.writeInt(this.diff);
        dest.writeInt(this.isSubscribe);
    }

    protected ChannelTabInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.diff = in.readInt();
        this.isSubscribe = in.readInt();
    }
}
