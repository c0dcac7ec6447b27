/*
 * Holds the Application in a static field; getApplication returns null until init runs, and init
 * also registers the activity lifecycle tracker and sets up screen size.
 */
package com.pelnotia.gamebox.base;

import android.app.Application;

import com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker;
import com.pelnotia.gamebox.base.util.ViewUtils;

public class AppContext {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void init(Application application) {
        AppContext.application = application;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        ViewUtils.initScreenSize();
    }

}
