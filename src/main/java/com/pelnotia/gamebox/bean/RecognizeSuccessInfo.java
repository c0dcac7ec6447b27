/*
 * Holds the reward shown after real-name verification, including nested share content, and passes
 * it through an Android Parcel.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//实名认证奖励
public class RecognizeSuccessInfo implements Parcelable {
    public String beans; // 奖励的诚信值
    public String mineral; // 奖励的矿力
    public String url;
    public ShareInfo share; // 分享内容

    public RecognizeSuccessInfo() {
    }

    public static final Parcelable.Creator<RecognizeSuccessInfo> CREATOR = new Parcelable.Creator<RecognizeSuccessInfo>() {
        @Override
        public RecognizeSuccessInfo createFromParcel(Parcel source) {
            return new RecognizeSuccessInfo(source);
        }

        @Override
        public RecognizeSuccessInfo[] newArray(int size) {
            return new RecognizeSuccessInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beans);
        dest.writeString(this.mineral);
        dest.writeString(this.url);
        // writeParcelable stores the nested object's class name with its data, and a null share
        // travels as null. The constructor therefore has to read it with a class loader that can
        // find ShareInfo.
        dest.writeParcelable(this.share, flags);
    }

    protected RecognizeSuccessInfo(Parcel in) {
        this.beans = in.readString();
        this.mineral = in.readString();
        this.url = in.readString();
        // Read last because it was written last.
        this.share = in.readParcelable(ShareInfo.class.getClassLoader());
    }
}
