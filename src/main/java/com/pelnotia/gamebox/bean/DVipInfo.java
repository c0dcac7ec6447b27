/*
 * Holds a diamond VIP discount coupon that the user can select, and flattens it into an Android
 * Parcel so it can be passed between components.
 */
package com.pelnotia.gamebox.bean;

import android.os.Parcel;
import android.os.Parcelable;

//钻石VIP
public class DVipInfo {
    // 优惠券
    public static class Discount implements Parcelable {
        public String title;
        public boolean isSelected; // 是否选中

        public Discount() {
        }

        public static final Parcelable.Creator<Discount> CREATOR = new Parcelable.Creator<Discount>() {
            @Override
            public Discount createFromParcel(Parcel source) {
                return new Discount(source);
            }

            @Override
            public Discount[] newArray(int size) {
                return new Discount[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the same order the Parcel constructor reads them, so changing
            // one side alone shifts every later field.
            dest.writeString(this.title);
            // The boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
            dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        }

        protected Discount(Parcel in) {
            this.title = in.readString();
            this.isSelected = in.readByte() != 0;
        }
    }
}
