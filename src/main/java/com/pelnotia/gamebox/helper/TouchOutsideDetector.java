/*
 * Tells whether a touch landed outside the focused EditText, for example to decide when to hide
 * the keyboard.
 */
package com.pelnotia.gamebox.helper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 文本EditText外点击检测
 */
public class TouchOutsideDetector {
    /**
     * 判断有没有点到 EditText 的范围外面
     *
     * @param v  有焦点的 View
     * @param ev MotionEvent
     */
    public static boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // The view's bounds are in window coordinates, so ev must carry window-relative x and
            // y.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Bounds are strict. For left 100 and width 200, only x from 101 to 299 counts as
            // inside, so a touch at exactly 100 is outside.
            boolean isInner = ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom;
            return !isInner;
        }
        // 如果焦点不是 EditText 则忽略
        return false;
    }
}
