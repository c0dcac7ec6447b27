/*
 * Represents one address-book contact for a selectable list that can also be passed between
 * Android components as a Parcelable. The name drives the index letter, status records how far the
 * contact has got, and isSelected tracks the checkbox. Parcel writing and reading handle five
 * fields in one fixed order.
 */
package com.pelnotia.gamebox.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.common.text.PinyinConverter;
import com.pelnotia.gamebox.text.StringUtil;

//通讯录
public class ContactInfo implements Parcelable {
    public String name;
    public String phone;
    public int status = STATE_NORMAL;
    public boolean isSelected = false; // 是否勾选
    private String letter;

    public ContactInfo() {
    }

    /**
     * Recomputes the index letter on every call: the name is converted by PinyinConverter, its
     * first character is taken, and that character is upper-cased. The result is also cached in
     * the letter field.
     */
    public String getLetter() {
        // An empty name is overwritten with "#" in the object itself, so after this call the
        // contact's name is "#" rather than empty.
        if (CommonUtils.isEmpty(name)) name = "#";
        letter = StringUtil.firstChar(PinyinConverter.getInstance().convert(name)).toUpperCase();
        return letter;
    }

    public static final int STATE_NORMAL = 0;
    public static final int STATE_INVITED = 1;
    public static final int STATE_JOINED = 2;

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.phone);
        // letter is only filled by getLetter, so a contact that was never asked for its letter
        // writes null here.
        dest.writeString(this.letter);
        dest.writeInt(this.status);
        // The boolean goes over as one byte, 1 or 0, and the constructor reads any non-zero byte
        // as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * The avatar bitmap is not written to the parcel, so a copy read back from a parcel has head
     * set to null.
     */
    public Bitmap head;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later value.
     */
    protected ContactInfo(Parcel in) {
        this.name = in.readString();
        this.phone = in.readString();
        this.letter = in.readString();
        this.status = in.readInt();
        this.isSelected = in.readByte() != 0;
    }
}
