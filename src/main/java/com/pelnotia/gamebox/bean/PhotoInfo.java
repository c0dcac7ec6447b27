/*
 * Describes one photo, which may be remote as a small or large image or local as a file path. It
 * carries an upload state and a selection flag, and it implements Parcelable so it can be passed
 * between Android components. getImg picks the single address to load.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotia.gamebox.base.util.CommonUtils;

public class PhotoInfo implements Parcelable {
    public static final int STATE_NORMAL = 0; // 默认
    public static final int STATE_UPLOADING = 1; // 上传中
    public static final int STATE_UPLOAD_ERR = 2; // 上传失败

    public String getImg() {
        if (CommonUtils.isNotEmpty(img_big)) // 大图优先加载
            return img_big;
        if (CommonUtils.isNotEmpty(img))
            return img;
        if (CommonUtils.isNotEmpty(filePath))
            return "file://" + filePath;

        return null;
    }

    public int id;
    public String img; // 小图
    public String time;
    public String img_big; // 大图
    public String filePath;
    /**
     * Takes one of the STATE_ values declared above: normal, uploading or upload failed.
     */
    public int state;
    /**
     * Uses an int rather than a boolean, where 1 means selected.
     */
    public int isSelected; // 是否是选中，1选中

    public PhotoInfo() {
    }

    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {

        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.img);
        dest.writeString(this.time);
        dest.writeString(this.img_big);
        dest.writeString(this.filePath);
        dest.writeInt(this.state);
        dest.writeInt(this.isSelected);
    }

    /**
     * Reads the seven fields in the order writeToParcel wrote them; both methods must be changed
     * together.
     */
    protected PhotoInfo(Parcel in) {
        this.id = in.readInt();
        this.img = in.readString();
        this.time = in.readString();
        this.img_big = in.readString();
        this.filePath = in.readString();
        this.state = in.readInt();
        this.isSelected = in.readInt();
    }
}
