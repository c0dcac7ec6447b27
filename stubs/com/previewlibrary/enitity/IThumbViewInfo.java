// Stand-in for previewlibrary (com.previewlibrary): one image handed to the preview, written from
// the app's callers. Parcelable, so the list can travel in the preview's Intent.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {

    /** the image's address */
    String getUrl();

    /** where the thumbnail was on screen, or null */
    Rect getBounds();

    /** a video to play instead of the image, or null */
    String getVideoUrl();
}
