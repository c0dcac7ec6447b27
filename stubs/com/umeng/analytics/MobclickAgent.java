// Stand-in for Umeng analytics: page and event reports go to logcat when UMConfigure logging is on; nothing is uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        log("page collection mode " + mode);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        // No crash handler is installed by the stand-in either way.
        log("catch uncaught exceptions " + enabled);
    }

    public static void onPageStart(String page) {
        log("page start " + page);
    }

    public static void onPageEnd(String page) {
        log("page end " + page);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        log("event " + eventId + " " + map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        log("event " + eventId + " " + map + " value " + value);
    }

    private static void log(String msg) {
        if (UMConfigure.isLogEnabled()) {
            Log.d(TAG, msg);
        }
    }
}
