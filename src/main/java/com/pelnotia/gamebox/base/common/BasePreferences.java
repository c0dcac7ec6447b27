/*
 * Wraps one private SharedPreferences file, opened by name through the application context when
 * the object is built. The get methods pass the caller's default through. readString and readInt
 * fix the default at "" and 0, so a stored "" or 0 reads the same as a missing key. Every put and
 * remove opens its own editor and ends with apply, so each call is a separate write.
 */
package com.pelnotia.gamebox.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnotia.gamebox.base.AppContext;

/**
 * 一个 SharedPreferences 文件的读写。readString/readInt 在键不存在时给出 "" 和 0。
 */
public class BasePreferences {
    private final SharedPreferences preferences;

    public BasePreferences(String name) {
        // AppContext must already hold the application when this runs, or the lookup has no
        // context to open the file from.
        preferences = AppContext.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        return getString(key, "");
    }

    public int readInt(String key) {
        return getInt(key, 0);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply returns before the disk write ends, but later reads through this instance see the
        // new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
