/*
 * Holds the application context, app id and app key set by init, and registers an activity
 * lifecycle tracker once they are stored. The context is static and shared by every instance,
 * while the id, key and inited flag belong to one instance, so a second instance's init replaces
 * the context the first stored. getApp returns null until some instance has run init.
 */
package com.pelnotia.gamebox.ad.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker;

/**
 * 全局核心类，用于SDK全局化配置
 */

public class CoreSdk {
    private static final String TAG = "CoreSdk";
    protected static Context context;
    protected String appId, appKey;
    protected boolean inited;

    public static Application getApp() {
        if (null == context) {
            Log.e(TAG, "sdk not inited");
            return null;
        } else if (!(context instanceof Application)) {
            Log.e(TAG, "sdk init not use application");
            return (Application) context;
        }
        return (Application) context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public Context getContext() {
        return context;
    }

    public boolean init(Context context, String appId, String appKey) {
        // A repeat call returns true at once and ignores the new arguments.
        if (inited) return true;
        if (null == context || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "init params error");
            return false;
        }
        this.appId = appId;
        this.appKey = appKey;
        // The application context is stored rather than the caller's context, because getApp and
        // the registration below both cast it to Application.
        CoreSdk.context = context.getApplicationContext();
        try {
            ((Application) CoreSdk.context).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        } catch (Exception e) {
            // A failed registration, including a failed cast, is only logged. Init still marks
            // itself done and returns true.
            Log.e("CoreSdk", "registerActivityLifecycleCallbacks failed");
            e.printStackTrace();
        }
        inited = true;
        return true;
    }

    public boolean isInited() {
        return inited;
    }

    public String getVersion() {
        return "2.7.0.1200";
    }
}
