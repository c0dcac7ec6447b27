/*
 * Small static helpers that many callers share. It covers quiet closing of resources, null-safe
 * list and size checks for strings, collections, maps, arrays and Android sparse arrays, and
 * opening files or URIs through intents. It also checks installed apps, activity state, the main
 * thread and the network. Its start-activity and start-service helpers need a caller Activity or
 * Context, or they fall back to the top activity held by ActivityStack and do nothing when there
 * is none.
 */
package com.pelnotia.gamebox.base.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class CommonUtils {

    public static void closeQuietly(Closeable... closeables) {
        // Each closeable is closed on its own, so a null entry is skipped and a failing close is
        // only logged without stopping the rest of the list.
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T getOrNull(List<T> list, int index) {
        // Returns null both for a null list and for an index outside 0..size-1, so callers cannot
        // tell a missing slot from a stored null.
        if (list == null) return null;
        else if (index < 0 || index >= list.size()) return null;
        else return list.get(index);
    }

    /**
     * 获取对象的元素数量
     */
    @SuppressWarnings("unchecked")
    public static int sizeOf(Object object) {
        // Strings are measured after trim, so "  " gives 0, while other CharSequences use their
        // raw length. Arrays of any element type go through reflection. Any other type falls
        // through to 0, which makes isEmpty true for it.
        if (object == null) return 0;
        else if (object instanceof String) return ((String) object).trim().length();
        else if (object instanceof CharSequence) return ((CharSequence) object).length();
        else if (object instanceof Collection) return ((Collection<Object>) object).size();
        else if (object instanceof Map) return ((Map<Object, Object>) object).size();
        else if (object instanceof SparseArray)
            return ((SparseArray<Object>) object).size();
        else if (object.getClass().isArray()) return Array.getLength(object);
        else if (object instanceof SparseBooleanArray) return ((SparseBooleanArray) object).size();
        else if (object instanceof SparseIntArray) return ((SparseIntArray) object).size();
        else if (object instanceof SparseLongArray) return ((SparseLongArray) object).size();
        return 0;
    }

    /**
     * 判断对象是否为空
     */
    public static boolean isEmpty(Object object) {
        // Built on sizeOf, so null, whitespace-only strings, empty containers and unsupported
        // types all count as empty.
        return sizeOf(object) <= 0;
    }

    /**
     * 判断对象是否不为空
     */
    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    /**
     * 检查索引是否在集合范围内
     */
    public static boolean isValidIndex(int index, Object list) {
        int size = sizeOf(list);
        // For a 3-element list, index 2 passes and 3 fails. Any object that sizeOf does not
        // recognise has size 0, so every index fails for it.
        return index >= 0 && index < size;
    }

    public static void openFile(final Context context, File file) {
        // A missing file is ignored silently, and no intent is built for it.
        if (!file.exists()) return;

        Intent intent = IntentUtils.getOpenFileIntent(file);
        try {
            // The catch covers the case where no installed app handles the intent, and it only
            // logs.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openFilePath(Context context, String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return;
        }

        File file = new File(filePath);
        openFile(context, file);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        // A blank package name is rejected before the package manager is queried.
        if (StringUtils.isBlank(packageName)) return false;

        PackageManager pm = AppContext.getApplication().getPackageManager();
        // A package counts as installed only when it has a launch intent, so an installed package
        // without a launchable activity reports false.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (null != intent) {
            isInstalled = true;
        }
        return isInstalled;
    }


    @SuppressLint("ObsoleteSdkInt")
    public static boolean isActivityAlive(Context context) {
        // A null context is never alive, and any context that is not an Activity is treated as
        // alive.
        if (context == null) return false;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // The version check comes before isDestroyed, which exists only from API 17.
            return !activity.isFinishing() && Build.VERSION.SDK_INT >= 17 && !activity.isDestroyed();
        }

        return true;
    }

    public static boolean isMainThread() {
        // A thread with no looper gets null from myLooper, so it compares unequal and reports
        // false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isNetworkAvailable() {
        try {
            // Any failure, a missing service or no active network reports false instead of
            // throwing.
            ConnectivityManager cm = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) return false;
            return networkInfo.isAvailable();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openUri(String url) {
        try {
            if (StringUtils.isBlank(url)) return;

            // The intent is started from the application context, not an activity. Exceptions,
            // such as a missing handler, are logged and swallowed.
            AppContext.getApplication().startActivity(IntentUtils.getLaunchIntent(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle args) {
        Intent intent = new Intent(activity, cls);
        // Null args adds no extras, so the target sees an intent with no bundle.
        if (args != null) intent.putExtras(args);
        activity.startActivity(intent);
    }

    public static void startActivityFromTop(Class<?> cls) {
        // There is no top activity early in startup or after all activities finish, and then the
        // call does nothing.
        FragmentActivity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) startActivity(activity, cls, null);
    }

    public static void startActivityFromTop(Class<?> cls, Bundle args) {
        FragmentActivity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) startActivity(activity, cls, args);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle args) {
        Intent it = new Intent(activity, cls);
        if (args != null) {
            it.putExtras(args);
        }
        // The result comes back to onActivityResult of this activity with the same requestCode.
        activity.startActivityForResult(it, requestCode);
    }

    public static void startActivityForResultFromTop(Class<?> cls, int requestCode, Bundle args) {
        FragmentActivity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            startActivityForResult(activity, cls, requestCode, args);
        }
    }

    public static void startService(Context context, Class<?> serviceClass, Bundle args) {
        Intent intent = new Intent(context, serviceClass);
        if (args != null) intent.putExtras(args);
        context.startService(intent);
    }

    public static void startServiceFromTop(Class<?> serviceClass, Bundle args) {
        FragmentActivity topActivity = ActivityStack.getInstance().getTopActivity();
        // The top activity serves only as the Context for the service intent. With no activity the
        // service is not started.
        if (topActivity != null) startService(topActivity, serviceClass, args);
    }
}
