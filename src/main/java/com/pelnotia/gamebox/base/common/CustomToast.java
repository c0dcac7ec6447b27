/*
 * A Toast built only from a context; the caller supplies its layout with setView before showing
 * it.
 */
package com.pelnotia.gamebox.base.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 使用自定义布局的 Toast，布局由调用者通过 setView 设置。
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }
}
