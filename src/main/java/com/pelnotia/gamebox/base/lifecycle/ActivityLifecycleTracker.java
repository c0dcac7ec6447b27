/*
 * Counts activity starts, stops, resumes and pauses across the app from lifecycle callbacks. The
 * app counts as foreground while resumes outnumber pauses. runWhenInForeground runs a task at once
 * in the foreground, or else puts it on a stack. When a resume leaves the app in the foreground,
 * waiting tasks run on the top activity. A version request is also made unless the resumed
 * activity is the splash or guide screen. All this state is static.
 */
package com.pelnotia.gamebox.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.ui.GuideActivity;
import com.pelnotia.gamebox.ui.SplashActivity;
import com.pelnotia.gamebox.user.VersionChecker;

import java.util.Stack;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Tasks are popped last-in, first-out, so the most recently queued task runs first.
     */
    private static Stack<Runnable> pendingTasks = new Stack<>();

    private static void runPendingTasks() {
        ActivityStack.getInstance().runOnTopActivity(new Runnable() {
            @Override
            public void run() {
                while (!pendingTasks.isEmpty()) {
                    pendingTasks.pop().run();
                }
            }
        });
    }

    private static int startedCount;
    private static int stoppedCount;

    // The app counts as foreground while more activities were resumed than paused.
    private static int resumedCount;
    private static int pausedCount;

    public static void clearPendingTasks() {
        pendingTasks.clear();
    }

    public static boolean isInForeground() {
        return resumedCount > pausedCount;
    }

    public static void runWhenInForeground(Runnable task) {
        if (isInForeground()) {
            task.run();
        } else {
            pendingTasks.push(task);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        // Counts are usually balanced before a resume, so 1 resumed and 1 paused becomes 2 to 1.
        // This branch therefore runs on ordinary switches between activities, not only on a return
        // from background.
        if (resumedCount > pausedCount) {
            if (!(activity instanceof SplashActivity) && !(activity instanceof GuideActivity)) {
                VersionChecker.getInstance().requestAboutUs();
            }
            runPendingTasks();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
