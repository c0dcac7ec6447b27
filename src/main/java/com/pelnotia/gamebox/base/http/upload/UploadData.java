/*
 * Holds the parameters of one upload and can travel in a Bundle as a Parcelable, as
 * FileUploadDialog does with its arguments.
 */
package com.pelnotia.gamebox.base.http.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.Map;

/**
 * 文件上传参数
 *
 */
public class UploadData implements Parcelable {

    public String url;
    public String fieldName;
    public String filePath;
    public String altFilePath;
    /**
     * In milliseconds for HttpURLConnection; zero or less makes UploadTask use 30 seconds.
     */
    public int readTimeout;
    public Map<String, String> params;

    /**
     * A non-empty altFilePath wins over filePath; UploadTask reads and sends the file at this
     * path, while its callbacks report filePath.
     */
    public String resolvePath() {
        return CommonUtils.isNotEmpty(altFilePath) ? altFilePath : filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.fieldName);
        dest.writeString(this.filePath);
        dest.writeInt(this.readTimeout);
        dest.writeString(this.altFilePath);
    }

    public UploadData() {
    }

    protected UploadData(Parcel in) {
        this.url = in.readString();
        this.fieldName = in.readString();
        this.filePath = in.readString();
        this.readTimeout = in.readInt();
        this.altFilePath = in.readString();
    }

    public static final Parcelable.Creator<UploadData> CREATOR = new Parcelable.Creator<UploadData>() {
        @Override
        public UploadData createFromParcel(Parcel source) {
            return new UploadData(source);
        }

        @Override
        public UploadData[] newArray(int size) {
            return new UploadData[size];
        }
    };
}
