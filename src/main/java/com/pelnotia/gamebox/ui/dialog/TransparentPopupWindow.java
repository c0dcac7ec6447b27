/*
 * A PopupWindow whose constructor gives it a transparent background and makes it focusable and
 * closable by touches outside, so callers need no further setup.
 */
package com.pelnotia.gamebox.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 带透明背景的弹窗
 */
public class TransparentPopupWindow extends PopupWindow {
    public TransparentPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setupWindow();
    }

    private void setupWindow() {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
