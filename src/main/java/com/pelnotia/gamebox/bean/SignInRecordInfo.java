/*
 * Holds a user's sign-in record: a count, a per-sign-in value, whether the user signed in today,
 * and a chart of per-day entries. It implements Parcelable, with the list carried through Parcel's
 * generic list methods.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

//签到
public class SignInRecordInfo implements Parcelable {
    public int sign_in_count;
    public int sign_in_days;//单次签到诚信值
    public int is_sign_today;
    public List<SignInDayInfo> sign_in_chart;

    public SignInRecordInfo() {
    }

    public static final Parcelable.Creator<SignInRecordInfo> CREATOR = new Parcelable.Creator<SignInRecordInfo>() {
        @Override
        public SignInRecordInfo createFromParcel(Parcel source) {
            return new SignInRecordInfo(source);
        }

        @Override
        public SignInRecordInfo[] newArray(int size) {
            return new SignInRecordInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sign_in_count);
        dest.writeInt(this.sign_in_days);
        dest.writeInt(this.is_sign_today);
        // writeList writes each element as a generic Parcel value, so SignInDayInfo objects must
        // be a type Parcel can write. A null list is written as size -1.
        dest.writeList(this.sign_in_chart);
    }

    protected SignInRecordInfo(Parcel in) {
        this.sign_in_count = in.readInt();
        this.sign_in_days = in.readInt();
        this.is_sign_today = in.readInt();
        // readList appends into an existing list, so a fresh list is created first. A list written
        // as null comes back as empty rather than null.
        this.sign_in_chart = new ArrayList<>();
        // The class loader of SignInDayInfo is passed so the elements can be rebuilt as that type.
        in.readList(this.sign_in_chart, SignInDayInfo.class.getClassLoader());
    }
}
