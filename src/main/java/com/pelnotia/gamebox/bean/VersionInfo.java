/*
 * Holds app version data for upgrade checks and launch content: version numbers, name, download
 * size, description, welcome page, preview image and QR code. It implements Parcelable so it can
 * be passed between Android components. Only seven fields are written: app_welcome_type and
 * weixin_qrcode are left out, so a copy read back from a parcel has 0 and null for them.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable {

    public int version;  //版本号
    public int base_version; //基础版本号，判断覆盖升级
    public String version_name;  //版本名字
    public String app_download; //下载大小
    public String version_desc;//详情
    public String app_welcome;//启动页
    public String image;//弹窗预览图片
    public int app_welcome_type;//启动页类型
    public String weixin_qrcode;//微信群二维码

    public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            return new VersionInfo(source);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeInt(this.base_version);
        dest.writeString(this.version_name);
        dest.writeString(this.app_download);
        dest.writeString(this.version_desc);
        dest.writeString(this.app_welcome);
        dest.writeString(this.image);
    }

    /**
     * Reads the seven written fields in the same order as writeToParcel; the two unwritten fields
     * keep their defaults.
     */
    protected VersionInfo(Parcel in) {
        this.version = in.readInt();
        this.base_version = in.readInt();
        this.version_name = in.readString();
        this.app_download = in.readString();
        this.version_desc = in.readString();
        this.app_welcome = in.readString();
        this.image = in.readString();

    }
}
