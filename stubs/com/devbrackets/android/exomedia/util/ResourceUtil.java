// Stand-in for ExoMedia (com.devbrackets.android.exomedia): its resource helper, written from the
// app's callers.
package com.devbrackets.android.exomedia.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResourceUtil {

    /** The colour int of a colour resource, in the context's theme. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
