/*
 * Adds a full-width view, one status bar tall, to the top of the activity's decor view, and lets
 * callers colour it and show or hide it. It starts hidden, so the colour only appears after
 * setStatusBarTintEnabled(true).
 */
package com.pelnotia.gamebox.base.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.base.util.ViewUtils;

/**
 * 透明状态栏下方的着色条：在 DecorView 顶部放一个状态栏高度的 View。
 */
public class StatusBarTint {
    private final View tintView;

    public StatusBarTint(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        tintView.setVisibility(View.GONE);
        // Added after the window content, so in the decor FrameLayout it draws over the top of
        // that content.
        decorView.addView(tintView);
    }

    public void setStatusBarTintColor(int color) {
        tintView.setBackgroundColor(color);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
