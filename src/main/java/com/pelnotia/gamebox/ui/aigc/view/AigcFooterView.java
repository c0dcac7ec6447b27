/*
 * Empty FrameLayout subclass; its protected constructor limits creation to subclasses and this
 * package.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AigcFooterView extends FrameLayout {

    protected AigcFooterView(Context context) {
        super(context);
    }
}
