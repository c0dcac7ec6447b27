/*
 * Wraps android.util.Log with one global minimum level shared by all callers and a "LogTools_" tag
 * prefix. The format variants never throw on a bad format string.
 */
package com.pelnotia.gamebox.base.util;

import android.util.Log;

/**
 * 日志输出工具
 */
public class Logger {

    /**
     * Compared against Log priority constants (VERBOSE 2 up to ERROR 6). The VERBOSE default lets
     * everything through, while setLevel(Log.WARN) would drop debug and info output.
     */
    private static int level = Log.VERBOSE;

    public static void debug(String tag, String msg) {
        if (level > Log.DEBUG) return;

        Log.d("LogTools_" + tag, msg);
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (level > Log.DEBUG) return;

        String msg = format(format, args);
        Log.d("LogTools_" + tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        if (level > Log.ERROR) return;

        Log.e("LogTools_" + tag, msg, e);
    }

    public static void errorFormat(String tag, String format, Object... args) {
        if (level > Log.ERROR) return;

        String msg = format(format, args);
        Log.e("LogTools_" + tag, msg);
    }

    public static void errorThrowable(String tag, Throwable e) {
        if (level > Log.ERROR || e == null) return;

        Log.e("LogTools_" + tag, e.getMessage(), e);
    }

    /**
     * A format/argument mismatch is caught, and a message describing the error is logged instead
     * of throwing into the caller.
     */
    private static String format(String format, Object... args) {
        String msg = null;
        try {
            msg = String.format(format, args);
        } catch (Throwable e) {
            e.printStackTrace();
            msg = "String.format:" + e.getMessage();
        }
        return msg;
    }

    public static void info(String tag, String msg) {
        if (level > Log.INFO) return;

        Log.i("LogTools_" + tag, msg);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        if (level > Log.INFO) return;

        String msg = format(format, args);
        Log.i("LogTools_" + tag, msg);
    }

    /**
     * 使用固定标签 noTag 输出日志
     */
    public static void infoNoTag(String format, Object... args) {
        // Gated by the DEBUG threshold but written at info priority, so a level of INFO or higher
        // suppresses it.
        if (level > Log.DEBUG) return;

        Log.i("LogTools_" + "noTag", format(format, args));
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void warnFormat(String tag, String format, Object... args) {
        if (level > Log.WARN) return;

        String msg = format(format, args);
        Log.w("LogTools_" + tag, msg);
    }

}
