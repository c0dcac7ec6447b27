// Stand-in for previewlibrary (com.previewlibrary): how an IZoomMediaLoader tells a preview page
// that its image has loaded or failed, written from the app's callers.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {

    void onResourceReady();

    /** @param errorDrawable shown instead of the image when not null */
    void onLoadFailed(Drawable errorDrawable);
}
