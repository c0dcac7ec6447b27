package com.pelnotia.gamebox.view;

import android.view.View;

/**
 * view提供者
 *
 */
public interface ViewProvider {

    /**
     * Returns the view this provider supplies.
     */
    public View getView2();


}
