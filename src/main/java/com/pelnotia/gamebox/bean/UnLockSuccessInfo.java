/*
 * Holds the result of a coin unlock, with the unlocked amount and share content, and parcels it.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//解锁成功
public class UnLockSuccessInfo implements Parcelable {
    public int unlock_coin; // 解锁数量
    public String url;
    public ShareInfo share; // 分享内容

    public UnLockSuccessInfo() {
    }

    public static final Parcelable.Creator<UnLockSuccessInfo> CREATOR = new Parcelable.Creator<UnLockSuccessInfo>() {
        @Override
        public UnLockSuccessInfo createFromParcel(Parcel source) {
            return new UnLockSuccessInfo(source);
        }

        @Override
        public UnLockSuccessInfo[] newArray(int size) {
            return new UnLockSuccessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes an int, a string, then the nested share, and the constructor reads them back in
        // the same order.
        dest.writeInt(this.unlock_coin);
        dest.writeString(this.url);
        dest.writeParcelable(this.share, flags);
    }

    protected UnLockSuccessInfo(Parcel in) {
        this.unlock_coin = in.readInt();
        this.url = in.readString();
        // ShareInfo's class loader recreates the nested object, and null stays null.
        this.share = in.readParcelable(ShareInfo.class.getClassLoader());
    }
}
