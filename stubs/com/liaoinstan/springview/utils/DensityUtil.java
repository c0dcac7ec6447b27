// Stand-in for SpringView (com.liaoinstan.springview): its dp-to-pixel helper, written from the
// app's callers.
package com.liaoinstan.springview.utils;

import android.content.res.Resources;

public class DensityUtil {

    /** dp to whole pixels at the screen's density, rounded. */
    public static int dip2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
