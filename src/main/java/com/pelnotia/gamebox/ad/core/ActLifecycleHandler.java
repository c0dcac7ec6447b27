/*
 * Counts activity starts, stops, resumes and pauses across the application to tell whether an
 * activity is resumed or visible, and pauses or resumes Core from the pause and resume callbacks.
 * The counters only grow, so only the differences between them matter.
 */
package com.pelnotia.gamebox.ad.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pelnotia.gamebox.opensdk.Core;

public class ActLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private int resumed;
    private int stopped;
    private int started;
    private int paused;

    public boolean isApplicationInForeground() {
        return resumed > paused;
    }

    public boolean isApplicationVisible() {
        return started > stopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
        // When activity A pauses and activity B resumes, A's pause makes paused 1 and resumed 1,
        // so Core is paused. B's resume then makes resumed 2, which unpauses it.
        if (resumed >= paused) {
            try {
                Core.pause(false);
                Log.i("KaidiSdk", "resume");
            } catch (Exception ignore) {
                // An exception from Core is logged and dropped, so the lifecycle callback still
                // returns normally.
                ignore.printStackTrace();
                Log.e("KaidiSdk", String.valueOf(ignore.getMessage()));
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        if (paused >= resumed) {
            try {
                Core.pause(true);
                Log.i("KaidiSdk", "pause");
            } catch (Exception ignore) {
                ignore.printStackTrace();
                Log.e("KaidiSdk", String.valueOf(ignore.getMessage()));
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
