/*
 * Static shortcuts that resolve resources through the application context from AppContext. Only
 * loadAnimation prefers the top activity from ActivityStack, and it falls back to the application
 * when no activity is present.
 */
package com.pelnotia.gamebox.base.util;

import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;

/**
 * 资源
 */
public class ResourceUtils {

    public static Animation loadAnimation(int resId) {
        ContextWrapper c = ActivityStack.getInstance().getTopActivity();
        return AnimationUtils.loadAnimation((c != null) ? c : AppContext.getApplication(), resId);
    }

    public static int getColor(int resId) {
        return AppContext.getApplication().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return AppContext.getApplication().getResources().getDrawable(resId);
    }

    /**
     * The arguments are substituted before the HTML is parsed, so markup inside them is
     * interpreted as well.
     */
    public static CharSequence getHtmlText(int resId, Object... formatArgs) {
        return Html.fromHtml(AppContext.getApplication().getString(resId, formatArgs));
    }

    public static String getString(int resId) {
        return AppContext.getApplication().getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return AppContext.getApplication().getString(resId, formatArgs);
    }

}
