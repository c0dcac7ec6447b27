// Stand-in for Pangle TTAdSdk: there is no ad service, so init reports fail on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.fail(TTAdNative.NO_AD, "no ad service for app " + config.getAppId());
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
