// Stand-in for previewlibrary (com.previewlibrary): the image loader the app supplies to the
// preview (through ZoomMediaLoader.init), written from the app's callers.
package com.previewlibrary.loader;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

public interface IZoomMediaLoader {

    /** Loads a still image at path into imageView for the preview page fragment. */
    void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget);

    /** Loads an animated GIF at path into imageView for the preview page fragment. */
    void displayGifImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget);

    /** The page fragment stopped: its loads may pause. */
    void onStop(Fragment context);

    /** The preview closed: cached images may be dropped. */
    void clearMemory(Context c);
}
