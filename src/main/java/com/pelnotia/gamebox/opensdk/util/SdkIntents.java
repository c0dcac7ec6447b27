/*
 * Checks and reads the extras of an SDK Intent. readString returns null for a null bundle instead
 * of throwing, so callers can pass getExtras() directly.
 */
package com.pelnotia.gamebox.opensdk.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * 游戏 SDK 发来的 Intent 的读取
 */
public final class SdkIntents {

    /**
     * SDK 的请求都带有操作类型与调用方包名
     */
    public static boolean isValidIntent(Intent intent) {
        return intent != null && intent.hasExtra("_hmmessage_command_type") && intent.hasExtra("_hmmessage_appPackage");
    }

    public static String readString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }
}
