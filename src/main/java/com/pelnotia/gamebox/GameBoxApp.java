/*
 * Sets up process-wide state when the app starts: the app context, the image save path, the cached
 * user login and the log level, then analytics, crash reporting, the Mob SDK and push. A shared
 * common service is created only in the main process on API 28 and later, and onTerminate releases
 * it. Memory callbacks from the system are passed on to Glide so its caches can shrink.
 */
package com.pelnotia.gamebox;

import android.app.Application;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.util.Logger;
import com.pelnotia.gamebox.base.util.PhotoPicker;
import com.pelnotia.gamebox.helper.PromoteIdProvider;
import com.pelnotia.gamebox.service.AppCommonService;
import com.pelnotia.gamebox.third.GTPushService;
import com.pelnotia.gamebox.third.GTService;
import com.pelnotia.gamebox.user.StoragePaths;
import com.pelnotia.gamebox.user.UserManager;
import com.igexin.sdk.PushManager;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class GameBoxApp extends MultiDexApplication {

    /**
     * Set only by onCreate and kept so that onTerminate can release the same instance.
     */
    private AppCommonService service;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // 设置图片保存路径
        PhotoPicker.setSavePath(StoragePaths.getImageCacheDir());
        // 重新加载用户登陆信息
        UserManager.reloadUser();
        // 设置日志级别
        Logger.setLevel(2);

        // The promote id is passed as the analytics channel. The same value is used again below as
        // the crash-report channel, so both services tag their data with one channel.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", PromoteIdProvider.getInstance().getPromoteId(), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Analytics is told not to catch uncaught exceptions, and crash reporting is set up on the
        // next lines.
        MobclickAgent.setCatchUncaughtExceptions(false);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        CrashReport.setAppChannel(getApplicationContext(), PromoteIdProvider.getInstance().getPromoteId() + "");

        MobSDK.init(getApplicationContext());

        // 推送相关初始化代码
        PushManager.getInstance().initialize(this.getApplicationContext(), GTPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GTService.class);

        // Application.getProcessName() only exists from API 28, so before P service stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            // Both names are logged because the check below depends on whether they are equal.
            Log.i("GameBoxApp", "processName:" + processName);
            Log.i("GameBoxApp", "pkgName:" + packageName);
            // 仅在主进程中初始化
            if (getPackageName().equals(Application.getProcessName())) {
                service = new AppCommonService();
                service.init(this);
            }
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Lets Glide clear its memory caches when the system reports low memory.
        com.bumptech.glide.Glide.get(this).onLowMemory();
    }


    @Override
    public void onTerminate() {
        // service is null unless onCreate ran on API 28 or later in the main process.
        if (service != null) service.release();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is passed on unchanged, so Glide can shrink its caches to match how much
        // memory the system asks it to give back.
        com.bumptech.glide.Glide.get(this).onTrimMemory(level);
    }
}
