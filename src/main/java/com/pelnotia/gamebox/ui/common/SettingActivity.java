/*
 * Settings screen that shows the app version and cache size, with entries for user info, update
 * check, cache clearing, copying a contact string and logout. onCreate hides the account-only rows
 * for guests, then starts two async jobs. One is an about_us request whose VersionInfo result
 * drives the update dot and the update dialog; the other reads the cache size in the background.
 * clearCache cancels that read if it is still running, recomputes the size and deletes stored
 * download records once done.
 */
package com.pelnotia.gamebox.ui.common;

import okhttp3.Call;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.db.DaoManager;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.dialog.UpdateDialog;
import com.pelnotia.gamebox.ui.user.UserInfoSettingActivity;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.user.StoragePaths;
import com.pelnotia.gamebox.user.UserManager;

import java.util.concurrent.Future;

/**
 * 设置页
 *
 */
public class SettingActivity extends TitleActivity {

    /**
     * Null until the about_us response parses; both the update dot and the update dialog depend on
     * it.
     */
    private VersionInfo versionInfo;
    /**
     * Handle of the initial cache-size job, kept so clearCache can cancel it.
     */
    private Future cacheTask;
    private ImageView versionDot;

    private void loadCacheSize() {
        // The size is computed off the UI thread and posted back with runOnUiThread, because
        // setViewValue touches views.
        cacheTask = HttpRequest.submitConcurrent(new Runnable() {
            @Override
            public void run() {
                final String size = StoragePaths.getCacheSize();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setViewValue(R.id.tv_cache_size, size);
                    }
                });
            }
        });
    }

    private void clearCache() {
        setLoadingVisible(true);
        // Cancelling a still-running initial read keeps it from later writing its older value over
        // the freshly computed one.
        if (!cacheTask.isDone()) {
            cacheTask.cancel(true);
        }
        HttpRequest.submitConcurrent(new Runnable() {
            @Override
            public void run() {
                StoragePaths.initDirs();
                final String size = StoragePaths.getCacheSize();
                // postDelayed on a view runs the block on the UI thread after 1000 ms. There the
                // download records are deleted, the label is updated and the loading state is
                // cleared.
                versionDot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DaoManager.ins().getDaoSession().getDownloadInfoDao().deleteAll();
                        setViewValue(R.id.tv_cache_size, size);
                        setLoadingVisible(false);
                    }
                }, 1000);
            }
        });
    }

    private void openAboutUs() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("base/about_us");
        // The response arrives in onRequestSuccess, which parses it as VersionInfo.
        request.setRequestId(1017);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        versionInfo = response.parseData(VersionInfo.class);
        if (versionInfo == null)
            return;
        // The dot appears only when the reported version is above the fixed threshold 271200; an
        // equal or lower value leaves it hidden.
        if (versionInfo.version > 271200) {
            versionDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_info:
                CommonUtils.startActivityFromTop(UserInfoSettingActivity.class);
                break;
            // 检测版本更新
            case R.id.tv_current_version:
                // Before the about_us response arrives, or if it failed to parse, tapping the
                // version row does nothing.
                if (versionInfo == null)
                    return;
                if (versionInfo.version > 271200) {
                    UpdateDialog.newInstance(versionInfo).showSelf();
                }
                break;
            // 清除缓存
            case R.id.tv_clean_cache:
                // With downloads running, the user must confirm first, and the confirm button
                // stops the download service before clearing. Otherwise clearing starts at once.
                if (DownloadManager.getInstance().hasActiveDownloads()) {
                    TipDialog.Builder builder = TipDialog.newBuilder();
                    builder.setContentRes(R.string.tip_has_download_task);
                    builder.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadManager.getInstance().stopService(activity);
                            clearCache();
                        }
                    });
                    builder.show();
                } else {
                    clearCache();
                }
                break;
            // 联系我们
            case R.id.tv_contact_us:
                StringUtils.copyToClipboard("example_support_1");
                break;
            case R.id.btn_logout:
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setContentRes(R.string.tip_logout);
                // On confirm, the user is logged out and pending tasks are cleared before the
                // screen closes.
                builder.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserManager.onLogout();
                        ActivityLifecycleTracker.clearPendingTasks();
                        finish();
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        titleBar.setTitle(R.string.setting);
        // Guests get no logout button and no user-info row.
        if (!UserManager.isLoggedIn()) {
            hideView(R.id.btn_logout);
            hideView(R.id.tv_user_info);
        }
        setViewValue(R.id.tv_version, "2.7.0.1200");
        // versionDot is bound before the async jobs start because the request callback and
        // clearCache both use it.
        versionDot = (ImageView) findView(R.id.iv_version_dot);
        openAboutUs();
        loadCacheSize();
    }
}
