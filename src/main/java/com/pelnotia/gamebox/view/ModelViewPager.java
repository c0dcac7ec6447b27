/*
 * A plain ViewPager subclass that adds only the constructor used when it is inflated from XML.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ModelViewPager extends ViewPager {

    public ModelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
