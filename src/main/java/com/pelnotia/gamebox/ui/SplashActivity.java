/*
 * Drives the app's launch screen. On first run a non-cancelable privacy dialog must be agreed, and
 * that agreement is stored in the "config" preferences so later launches go straight to
 * onPrivacyAgreed. That method fires two config requests, whose answers come back through
 * onRequestSuccess by id and are cached in AppCache. After 800 ms it shows either a splash ad or a
 * cached splash image, then checks runtime permissions. Once all three permissions are granted,
 * initAfterPermission either opens the guide screen or leaves for MainActivity, by timer or by the
 * splash ad's callbacks.
 */
package com.pelnotia.gamebox.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.ad.AdCallback;
import com.pelnotia.gamebox.ad.AdSdk;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.PermissionUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ViewAnimator;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.VersionInfo;
import com.pelnotia.gamebox.helper.AccountUtils;
import com.pelnotia.gamebox.service.AdminReceiver;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.StoragePaths;
import com.vivo.enterprise.VivoEnterpriseFactory;
import okhttp3.Call;

public class SplashActivity extends BaseActivity {

    /**
     * Checked as a whole: initialization goes on only when every entry is granted, and the same
     * array is requested together with request code 0.
     */
    private String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set when the user leaves for this app's system settings page from the denial dialog;
     * onResume consumes it once to run the permission check again.
     */
    private boolean returnFromSettings;
    /**
     * Holds the "agreePrivacy" flag, which onCreate reads and the dialog's agree button writes.
     */
    private SharedPreferences preferences;

    private FrameLayout splashContainer;

    /**
     * True only after showSplashAd found a non-empty ad config and handed the container to the ad
     * SDK; initAfterPermission then skips its own timer, so the ad callbacks alone navigate away.
     */
    private boolean splashAdShown;

    /**
     * Both requests answer through onRequestSuccess, which tells them apart by the ids 1370 and
     * 1017; their results are only cached, so they affect whatever reads AppCache afterwards.
     */
    private void requestConfig() {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("user/getAdConfig");
        request.setRequestId(1370);
        request.execute(this);

        request = getRequestHelper();
        request.setAppPhpPath("base/about_us");
        request.setRequestId(1017);
        request.addParam("width", ViewUtils.getScreenWidth());
        request.addParam("height", ViewUtils.getScreenHeight());
        request.execute(this);
    }

    /**
     * finish() removes the splash from the back stack, so Back from the main screen does not
     * return here; reached from the 1700 ms timer or from three of the ad callbacks.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Runs only once all permissions are granted, either directly from checkPermissionsAndInit or
     * from onRequestPermissionsResult.
     */
    private void initAfterPermission() {
        AppCache.getAppCache().setPermissionTip();
        AccountUtils.getImeiInfo();

        // 本版本首次启动进入引导页；否则未展示开屏广告时1700ms后进入主界面
        if (AppCache.getAppCache().getLastVersion() >= 271200) {
            // While a splash ad shows, leaving the splash is up to its callbacks in showSplashAd.
            if (!splashAdShown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToMain();
                    }
                }, 1700);
            }
        } else {
            // On this branch the guide screen replaces the splash.
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        }
    }

    /**
     * If permissions are missing, the answer arrives in onRequestPermissionsResult, which repeats
     * this check instead of reading grantResults.
     */
    private void checkPermissionsAndInit() {
        if (PermissionUtils.checkPermissions(this, permissions)) {
            initAfterPermission();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    /**
     * 隐私弹框
     */
    private void showPrivacyDialog() {
        // The dialog is shown before its window is customised; the custom layout replaces the
        // AlertDialog content, and with cancel disabled and the Back key blocked, the two buttons
        // are the only way out.
        Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_privacy);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;

            window.setAttributes(params);

            TextView tv1 = (TextView) window.findViewById(R.id.tv_1);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);
            // Declining ends the whole process without saving anything, so the dialog appears
            // again on the next launch.
            tvCancel.setOnClickListener((v) -> {
                dialog.dismiss();
                System.exit(0);
            });
            // onPrivacyAgreed runs before the flag is stored; commit() writes synchronously, so
            // later launches skip the dialog.
            tvAgree.setOnClickListener((v) -> {
                dialog.dismiss();
                onPrivacyAgreed();
                preferences.edit().putBoolean("agreePrivacy", true).commit();
            });
            tv1.setText("感谢您信任并下载使用星河乐园。\n根据相关法律法规，我们将在充分保障您的知情权且获得您的明确授权后收集、使用您的个人信息。请您务必仔细阅读《用户隐私政策条款》，并确保您已全部了解关于您个人信息的收集使用规则");
            // A transparent highlight hides the press color when the link is tapped.
            tv1.setHighlightColor(getResources().getColor(android.R.color.transparent));

            // The same text is rebuilt as a spannable so a link span can be attached; the plain
            // setText above is replaced by the spannable one at the end.
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append("感谢您信任并下载使用星河乐园。\n根据相关法律法规，我们将在充分保障您的知情权且获得您的明确授权后收集、使用您的个人信息。请您务必仔细阅读《用户隐私政策条款》，并确保您已全部了解关于您个人信息的收集使用规则");
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View widget) {
                    WebViewActivity.openUrlWithTitle("隐私条款", "https://portal.example/app.php/article/privacy_policy");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is drawn in the app's main color, without the default underline.
                    ds.setColor(getResources().getColor(R.color.color_main));
                    ds.setUnderlineText(false);
                }
            };
            // 《用户隐私政策条款》所在区间可点击
            text.setSpan(clickableSpan, 68, 78, 0);
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            tv1.setMovementMethod(LinkMovementMethod.getInstance());
            tv1.setText(text, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Runs on every launch once privacy is agreed. The 800 ms task is posted only after the
     * main-activity and disk checks pass.
     */
    private void onPrivacyAgreed() {
        // Issued on every pass through here, even when this method then finishes early or stops on
        // low disk space.
        requestConfig();
        //维沃 设备管理授权
        try {
            // Asks the enterprise admin manager to register AdminReceiver; any exception is only
            // printed, so startup continues.
            VivoEnterpriseFactory.getAdminManager().setVivoAdmin(new ComponentName(this, AdminReceiver.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 已经在主界面，不重复打开
        if (ActivityStack.getInstance().hasMainActivity()) {
            // A MainActivity is already in the activity stack, so the splash just closes.
            finish();
            return;
        }

        // 磁盘空间不足时提示并退出
        if (getAvailableDiskSpaceMb() < 10) {
            // With no left button and no cancel, the only exit is the right button, which finishes
            // the splash; the delayed task is never posted.
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.tip_disk_is_full);
            builder.setCancelable(false);
            builder.setLeftText(null);
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.show();
            return;
        }
        // 延迟初始化
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ad path needs welcome type 1, cached from the about response, and the
                // permission tip flag set by initAfterPermission; otherwise the cached splash
                // image, if it decodes, fades in over 500 ms.
                if (AppCache.getAppCache().getWelcomeType() == 1 && AppCache.getAppCache().isPermissionTip()) {
                    showSplashAd();
                } else {
                    String imgPath = AppCache.getAppCache().getSplashImg();
                    if (CommonUtils.isNotEmpty(imgPath)) {
                        Bitmap bmp = BitmapUtils.loadFileBitmapSized(imgPath, ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
                        if (bmp != null) {
                            ImageView kpImg = (ImageView) findView(R.id.iv_bg);
                            kpImg.setImageBitmap(bmp);
                            ViewAnimator.showWithDuration(kpImg, R.anim.alpha_in, 500);
                        }
                    }
                }
                // Both branches go on to the permission check, so the splash stays visible behind
                // the system prompt.
                checkPermissionsAndInit();
            }
        }, 800);
    }


    /**
     * Free space of the data partition in MB. For example, 2,000,000 available blocks of 4096
     * bytes give 8,192,000,000 bytes, which becomes 7812 after the two integer divisions. On any
     * exception it returns 666, which is above the 10 MB threshold, so the low-space dialog is not
     * shown.
     */
    public long getAvailableDiskSpaceMb() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long avail = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
            return avail;
        } catch (Exception e) {
            e.printStackTrace();
            return 666;
        }
    }

    public void showSplashAd(){
        String info = AppCache.getAppCache().getAdConfigInfo();
        // The SDK is initialised even when no ad config is cached; then no ad is shown,
        // splashAdShown stays false, and navigation is left to the 1700 ms timer.
        AdSdk.getInstance(this).init(this, true);
        splashContainer = (FrameLayout) findView(R.id.iv_splash);
        if (CommonUtils.isNotEmpty(info) ) {
            splashAdShown = true;
            // Skip, failure and time-over each go to MainActivity; onLoaded does nothing.
            AdSdk.getInstance(this).showSplash( splashContainer, new AdCallback.SplashAdCallback() {
                @Override
                public void adSkip() {
                    goToMain();
                }

                @Override
                public void onLoaded() {

                }

                @Override
                public void onFail(int code,String msg) {
                    goToMain();
                }


                @Override
                public void onTimeOver() {
                    goToMain();
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        // This flag decides between showing the dialog and going straight into onPrivacyAgreed;
        // only the dialog's agree button sets it.
        if (preferences.getBoolean("agreePrivacy", false) == false) {
            showPrivacyDialog();
        } else {
            onPrivacyAgreed();
        }
    }

    @Override
    protected void refreshData() {
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and grantResults are ignored; all three permissions are checked again
        // directly.
        if (PermissionUtils.checkPermissions(this, this.permissions))
            initAfterPermission();
        else {
            TipDialog.Builder builder = TipDialog.newBuilder();
            builder.setContentRes(R.string.alert_BASE_PERMISSION_DENIFY);
            builder.setLeftRes(R.string.cancel);
            builder.setRightRes(R.string.go_setting);
            builder.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Opens this app's details page in system settings, where permissions can be
                    // granted by hand; the flag set below makes onResume check again on return.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", AppContext.getApplication().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    returnFromSettings = true;
                }
            });
            builder.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the splash without starting the main screen.
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the check, so the check reruns once for each trip to settings.
        if (returnFromSettings) {
            checkPermissionsAndInit();
            returnFromSettings = false;
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (requestId == 1017) {
            VersionInfo info = response.parseData(VersionInfo.class);
            Log.d("TAG", "onSuccess: "+info);
            if (info != null) {
                Log.d("TAG", "onSuccess: 刷新缓存"+info.app_welcome_type);
                AppCache.getAppCache().setWelcomeType(info.app_welcome_type);
                String ext = AppCache.getAppCache().getSplashImg();
                ext = ext.substring(ext.lastIndexOf("/") + 1);
                // 启动图地址变化时重新下载并缓存
                if (!StringUtils.md5(info.app_welcome).equals(ext)) {
                    // Download and decoding run on a background task; the image is saved under its
                    // hash name and that path is cached, where later launches' delayed tasks read
                    // it.
                    HttpRequest.submitConcurrent(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = BitmapUtils.loadUrlBitmapSized(info.app_welcome, ViewUtils.screenWidth, ViewUtils.screenHeight);
                            if (bmp != null) {
                                String imgPath = StoragePaths.getImageCacheDir() + StringUtils.md5(info.app_welcome);
                                BitmapUtils.saveBitmap(bmp, imgPath);
                                AppCache.getAppCache().setSplashImg(imgPath);
                            }
                        }
                    });
                }
            }
        }else if(requestId==1370){
            // The raw data string, or null when absent, is cached as-is; showSplashAd treats an
            // empty value as no ad.
            String data = response.optString("data", null);
            AppCache.getAppCache().setAdConfigInfo(data);
        }
    }


}
