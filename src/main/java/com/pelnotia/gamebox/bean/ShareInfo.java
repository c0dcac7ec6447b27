/*
 * Holds the content of one share action: title, text, link, a local or remote image, the share
 * type and a direct-share flag. It implements Parcelable so it can cross Android components. Four
 * platform constants identify QQ, WeChat, WeChat Moments and QQ Zone.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sharesdk.framework.Platform;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ResourceUtils;

/**
 * 分享的内容
 */
public class ShareInfo implements Parcelable {
    /**
     * Each new instance starts with the app name from resources as its title. The parcel
     * constructor replaces it with whatever was written, which can be null.
     */
    public String title = ResourceUtils.getString(R.string.app_name);
    public String text;
    public String url;
    public String imagePath;
    public String imageUrl;

    /**
     * Defaults to Platform.SHARE_WEBPAGE unless a caller sets another share type.
     */
    public int shareType = Platform.SHARE_WEBPAGE;
    /**
     * A plain int separate from shareType; nothing shown ties it to the PLATFORM_TYPE values.
     */
    public int type;
    public boolean isDirectShare;

    public static final int PLATFORM_TYPE_QQ = 1;
    public static final int PLATFORM_TYPE_WECHAT = 2;
    public static final int PLATFORM_TYPE_WECHAT_CIRCLE = 3;
    public static final int PLATFORM_TYPE_QQ_ZONE = 4;

    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    public ShareInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.imagePath);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.shareType);
        dest.writeInt(this.type);
        // The flag is stored as one byte, 1 or 0, and is read back as true only when that byte
        // equals 1.
        dest.writeByte((byte) (isDirectShare ? 1 : 0));
    }

    /**
     * Reads the eight fields in the exact order writeToParcel wrote them, so any field added must
     * go in the same place on both sides.
     */
    protected ShareInfo(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.imagePath = in.readString();
        this.imageUrl = in.readString();
        this.shareType = in.readInt();
        this.type = in.readInt();
        this.isDirectShare = in.readByte() == 1;
    }


}
