/*
 * Adds no behaviour to TabLayout; the XML-inflation constructor forwards to the three-argument one
 * with default style attribute 0.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class AigcTabLayout extends TabLayout {

    public AigcTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AigcTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
