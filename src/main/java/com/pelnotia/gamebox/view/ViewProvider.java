package com.pelnotia.gamebox.view;

import android.view.View;

/**
 * view提供者
 *
 */
public interface ViewProvider {

    /**
     * Returns the scrolling view this provider supplies.
     */
    public View getScrollableView();


}
