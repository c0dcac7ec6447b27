/*
 * Caches the default display's pixel height and width in static fields, reading them once through
 * the window manager of the application returned by CoreSdk.getApp().
 */
package com.pelnotia.gamebox.ad.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelnotia.gamebox.ad.core.CoreSdk;

public class ScreenUtil {

    /**
     * These public fields are returned as they are once positive, so a later orientation change or
     * a value written elsewhere is never refreshed here.
     */
    public static int screenHeight;
    public static int screenWidth;

    public static int getScreenHeight() {
        // A value of 0 or below counts as unset. A null window manager leaves the metrics at 0, so
        // the read is retried on the next call.
        if (screenHeight <= 0) {
            WindowManager windowManager = (WindowManager) CoreSdk.getApp().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
            screenHeight = displayMetrics.heightPixels;
        }
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            WindowManager windowManager = (WindowManager) CoreSdk.getApp().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            }
            screenWidth = displayMetrics.widthPixels;
        }
        return screenWidth;
    }

}
