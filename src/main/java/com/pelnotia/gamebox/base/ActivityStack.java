/*
 * Keeps a list of FragmentActivity instances behind a lazily created singleton, with the most
 * recently added one at index 0. The package-private addActivity and removeActivity keep the list
 * in step. The public methods read the list to find the top activity or one of a given class,
 * finish activities by task or class, and post work onto the top activity's UI thread.
 */
package com.pelnotia.gamebox.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.ui.MainActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 全局Activity栈
 */
public class ActivityStack {

    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ActivityStack instance;
    /**
     * Static and wrapped by Collections.synchronizedList, so each single call locks the list;
     * index 0 is the top because addActivity inserts there.
     */
    private static List<FragmentActivity> activities = Collections.synchronizedList(new LinkedList<>());

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void finishTask(int taskId) {
        // Walks from the end so that remove(i) only shifts entries already visited; only alive
        // activities in the task are removed and finished.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getTaskId() != taskId) continue;
            if (CommonUtils.isActivityAlive(activity)) {
                activities.remove(i);
                activity.finish();
            }
        }
    }

    public FragmentActivity getTopActivity() {
        FragmentActivity activity = activities.size() > 0 ? activities.get(0) : null;
        // When the head is not alive and a second entry exists, index 1 is returned without its
        // own alive check.
        return !CommonUtils.isActivityAlive(activity) && activities.size() > 1 ? activities.get(1) : activity;
    }

    public FragmentActivity findActivity(Class clazz) {
        for (FragmentActivity activity : activities) {
            // Exact class match, so a subclass of clazz is not found.
            if (activity.getClass() == clazz) return activity;
        }
        return null;
    }

    public void finishActivity(FragmentActivity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public void finishActivityOfClass(Class clazz) {
        FragmentActivity activity = findActivity(clazz);
        if (activity != null) {
            finishActivity(activity);
        }
    }

    public boolean hasMainActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Uses instanceof, so subclasses of MainActivity also count.
            if (activity instanceof MainActivity) return true;
        }
        return false;
    }

    void removeActivity(FragmentActivity activity) {
        activities.remove(activity);
    }

    void addActivity(FragmentActivity activity) {
        activities.add(0, activity);
    }

    public void runOnTopActivity(Runnable runnable) {
        Activity activity = getTopActivity();
        if (CommonUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(runnable);
        }
    }

}
