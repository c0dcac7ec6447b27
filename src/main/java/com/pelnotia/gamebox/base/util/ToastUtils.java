/*
 * Builds and shows one custom toast at a time using the toast_normal layout. A static weak
 * reference tracks the last toast shown, and display cancels it first, so a new toast replaces the
 * old one instead of queuing. show runs display directly on the main thread and posts it through
 * the top activity from any other thread.
 */
package com.pelnotia.gamebox.base.util;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.common.CustomToast;

import java.lang.ref.WeakReference;

public class ToastUtils {
    private int gravity = Gravity.START;
    private CharSequence message;
    private int duration = 0;
    private int iconResId;
    /**
     * The weak reference lets a finished toast be collected; if it already has been, cancelCurrent
     * does nothing.
     */
    private static WeakReference<CustomToast> sCurrentToast;

    public static void cancelCurrent() {
        if (sCurrentToast != null && sCurrentToast.get() != null) {
            sCurrentToast.get().cancel();
            // Cleared and then set to null so a later call does not cancel the same toast again.
            sCurrentToast.clear();
            sCurrentToast = null;
        }
    }

    public static ToastUtils create() {
        return new ToastUtils();
    }

    public static void showResText(int textRes) {
        create().setMessageRes(textRes).show();
    }

    public static void showText(CharSequence text) {
        create().setMessage(text).show();
    }

    public ToastUtils setMessageRes(int textRes) {
        this.message = ResourceUtils.getString(textRes);
        return this;
    }

    public ToastUtils setMessage(CharSequence text) {
        this.message = text;
        return this;
    }

    public void show() {
        if (CommonUtils.isMainThread()) {
            display();
        } else {
            ActivityStack.getInstance().runOnTopActivity(new Runnable() {
                @Override
                public void run() {
                    display();
                }
            });
        }
    }

    @SuppressLint("RtlHardcoded")
    private void display() {
        cancelCurrent();
        CustomToast toast = new CustomToast(AppContext.getApplication());
        View layout = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.toast_normal, null);
        TextView tvText = layout.findViewById(R.id.tv_text);
        // An icon is drawn only when iconResId is positive. LEFT and START put it on the left,
        // RIGHT and END on the right, and any other gravity value shows no icon.
        if (iconResId > 0) {
            switch (gravity) {
                case Gravity.LEFT:
                    tvText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
                    break;
                case Gravity.TOP:
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
                    break;
                case Gravity.RIGHT:
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
                    break;
                case Gravity.BOTTOM:
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, iconResId);
                    break;
                case Gravity.START:
                    tvText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
                    break;
                case Gravity.END:
                    tvText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
                    break;
            }
        }
        if (message != null) tvText.setText(message);
        toast.setView(layout);
        // The toast is always centred; the gravity field only decides which side the icon is on.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.show();
        // Remembered so that the next display or cancelCurrent can dismiss it.
        sCurrentToast = new WeakReference<>(toast);
    }
}
