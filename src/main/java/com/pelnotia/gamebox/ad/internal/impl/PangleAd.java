/*
 * Adapts the ByteDance open ad SDK (TTAdSdk) to the app's Ad interface for banner, full-screen
 * interstitial video, rewarded video and splash ads. init must run first: it stores the Activity,
 * starts the SDK and creates the TTAdNative loader that all four show methods load through, so a
 * show call made before init would use a null loader. Each show method builds an AdSlot from the
 * given ad id, loads asynchronously and reports events through the matching AdCallback. The
 * interstitial and rewarded paths show the ad as soon as it loads and then clear the field. Banner
 * state (container view and current ad) is kept across calls, so showBannerAd reuses one container
 * and removeBannerAd can empty it.
 */
package com.pelnotia.gamebox.ad.internal.impl;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ad.AdCallback;
import com.pelnotia.gamebox.ad.internal.Ad;
import com.pelnotia.gamebox.base.util.ViewUtils;

import java.util.List;

public class PangleAd implements Ad {
    private static final String TAG = PangleAd.class.getName();
    /**
     * Set as soon as TTAdSdk.init has been called, before and independent of the init callback's
     * result.
     */
    private static boolean sInit = false;

    /**
     * Obtained from TTAdSdk only after initTTAd has run, inside init.
     */
    private TTAdManager ttAdManager;
    /**
     * Loader used by every show method; it stays null until init completes.
     */
    private TTAdNative mTTAdNative;

    // 激励模式
    private TTRewardVideoAd mRewardVideoAd;
    // 插屏模式
    private TTFullScreenVideoAd mInteractionAd;
    // 横幅模式
    private TTNativeExpressAd mBannerAd;
    // 开屏模式
    private TTSplashAd mSplashAd;

    /**
     * Host activity from init; it receives SDK init, inflates and hosts the banner container, and
     * shows full-screen and rewarded ads.
     */
    private Activity mActivity;

    /**
     * Created lazily on the first showBannerAd and attached once to the activity's content view;
     * later calls empty and reuse it rather than adding another.
     */
    private ViewGroup bannerContainer;

    /**
     * Reads mActivity, so the caller must assign it first; init does so just before calling this.
     */
    private void initTTAd(String appId, boolean debug) {
        TTAdConfig config = new TTAdConfig.Builder().appId(appId)
                .useTextureView(false) //使用TextureView控件播放视频(false),或SurfaceView(true)
                .allowShowNotify(true) // 是否允许sdk展示通知栏提示
                .debug(debug)
                .directDownloadNetworkType(4, 3) // 允许直接下载的网络状态
                .supportMultiProcess(false) // 是否支持多进程
                .needClearTaskReset()
                .build();

        // Initialization finishes asynchronously and its outcome is only logged, so a failed init
        // does not stop the later setup in init from running.
        TTAdSdk.init(mActivity, config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                Log.i(TAG, "init success: ");
            }

            @Override
            public void fail(int code, String msg) {
                Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
            }
        });

        sInit = true;
    }

    @Override
    public void init(Activity activity, String appId, boolean debug) {
        Log.i(TAG, "init ad... ");

        mActivity = activity;
        // Must follow the assignment above, because initTTAd passes mActivity to TTAdSdk.init.
        initTTAd(appId, debug);

        ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(activity);

        // The loader is built from the application context, while the permission request above
        // uses the Activity itself.
        mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());
    }

    @Override
    public void removeBannerAd() {
        Log.d(TAG, "removeBannerAd ");
        // Does nothing if no banner was ever shown; otherwise the container stays attached but
        // empty, ready for the next showBannerAd.
        if (bannerContainer != null) {
            if (mBannerAd != null) {
                mBannerAd.destroy();
            }
            bannerContainer.removeAllViews();
        }
    }

    @Override
    public void showBannerAd(String adId, int width, int height, AdCallback.BannerAdCallback callback) {
        Log.d(TAG, "showBannerAd adId:" + adId);
        // Requests up to three ads; onNativeExpressAdLoad keeps the first and destroys the rest.
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(3)
                .setExpressViewAcceptedSize(width, height)//期望模板广告view的size,单位dp
                .build();

        if (bannerContainer == null) {
            // The LinearLayout cast matters: onRenderSuccess later casts the child's layout params
            // to LinearLayout.LayoutParams. Inflating with a null parent leaves sizing to the
            // full-width, bottom-gravity params set next.
            bannerContainer = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.tt_backup_banner_layout1, null);
            FrameLayout.LayoutParams parames = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parames.gravity = Gravity.BOTTOM;
            mActivity.addContentView(bannerContainer, parames);

        } else {
            // Clears the previous banner's view before loading; the old ad object is destroyed
            // only once a replacement list arrives.
            bannerContainer.removeAllViews();
        }

        mTTAdNative.loadBannerExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "loadBannerExpressAd onError");
                // Load failure leaves the container empty and the caller's callback is not told.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d(TAG, "loadBannerExpressAd onNativeExpressAdLoad ads:" + (ads == null ? null : ads.size()));
                // A null or empty list returns early, leaving the container empty (it was cleared
                // before the load) and the previous mBannerAd untouched.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The previous banner is destroyed before its field is overwritten.
                if (mBannerAd != null) {
                    mBannerAd.destroy();
                }
                // Starts at index 1 so only the extras are freed: with three ads returned, indices
                // 1 and 2 are destroyed and index 0 is kept.
                for (int i = 1; i < ads.size(); i++) {
                    ads.get(i).destroy();
                }
                mBannerAd = ads.get(0);
                // 轮播间隔 30s
                mBannerAd.setSlideIntervalTime(30 * 1000);
                // Only click and show events reach the caller; render failure and dismiss are
                // logged only.
                mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "mBannerAd onAdClicked: ");
                        if (callback != null) callback.onClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "mBannerAd onAdShow: ");
                        if (callback != null) callback.onDisplayed();
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // After a render failure the container stays empty, because it was cleared
                        // before loading.
                        Log.d(TAG, "mBannerAd onRenderFail: " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.d(TAG, "mBannerAd onRenderSuccess: ");
                        //返回view的宽高 单位 dp
                        bannerContainer.removeAllViews();
                        // The view is added only after rendering succeeds. addView without params
                        // gives it LinearLayout's default params, which is why the cast below
                        // holds.
                        bannerContainer.addView(view);
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                        // Mutates the params object the view already holds, so centering applies
                        // at the next layout pass.
                        lp.gravity = Gravity.CENTER;
                    }

                    @Override
                    public void onAdDismiss() {
                        Log.d(TAG, "mBannerAd onAdDismiss: ");
                    }
                });

                //调用render开始渲染广告
                mBannerAd.render();
            }
        });
    }

    /**
     * 插屏广告模式
     */
    @Override
    public void showInterstitialAd(String adId, int width, int height, AdCallback.InterstitialAdCallback callback) {
        Log.d(TAG, "showInterstitialAd adId:" + adId);

        // A held ad is shown and released without a new load, and no callback fires on this path.
        if (mInteractionAd != null) {
            mInteractionAd.showFullScreenVideoAd(mActivity);
            mInteractionAd = null;
            return;
        }

        // Requests a single ad, since the load callback shows exactly one.
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)//期望模板广告view的size,单位dp
                .setSupportDeepLink(true)
                .build();

        mTTAdNative.loadFullScreenVideoAd(mAdSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "loadInteractionExpressAd onError: " + msg);
                // Forwards the SDK's error code and message unchanged.
                if (callback != null) callback.onFail(code, msg);
            }

            //视频广告加载后，视频资源缓存到本地的回调
            @Override
            public void onFullScreenVideoCached() {
                Log.d(TAG, "loadInteractionExpressAd onFullScreenVideoCached: ");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                Log.d(TAG, "loadInteractionExpressAd onFullScreenVideoCached: ");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(TAG, "loadInteractionExpressAd onFullScreenVideoAdLoad: ");
                // onLoaded is reported before the ad is shown; show, close and completion events
                // below are only logged, not passed to the caller.
                if (callback != null) callback.onLoaded();

                mInteractionAd = ad;
                mInteractionAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "mInteractionAd onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "mInteractionAd onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "mInteractionAd onAdClose");
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "mInteractionAd onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "mInteractionAd onSkippedVideo");
                    }
                });

                // Shown immediately on load, then the field is nulled so this ad object is never
                // shown a second time.
                mInteractionAd.showFullScreenVideoAd(mActivity);
                mInteractionAd = null;
            }
        });
    }

    @Override
    public void showRewardedVideoAd(String adId, AdCallback.RewardedVideoAdCallback callback) {
        // Same held-ad shortcut as the interstitial path: show, clear and skip loading.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.showRewardVideoAd(mActivity);
            mRewardVideoAd = null;
            return;
        }

        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .build();

        mTTAdNative.loadRewardVideoAd(mAdSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // Unlike the interstitial path, the SDK's code and message are dropped and the
                // caller always receives -1 with a null message.
                if (callback != null) callback.onFail(-1, null);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                if (callback != null) callback.onLoaded();

                mRewardVideoAd = ad;
                mRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    //奖励校验回调
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The reward is granted only when the SDK confirms verification; amount,
                        // name and error details are ignored.
                        if (rewardVerify && callback != null)
                            callback.onRewarded();
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });

                // Shown right after the listener is attached, then the field is cleared so the ad
                // is used once.
                mRewardVideoAd.showRewardVideoAd(mActivity);
                mRewardVideoAd = null;
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }
        });
    }

    /**
     * @param splashContainer 承载开屏视图的容器
     * @param adId            开屏广告位id
     * @param timeout         开屏最大超时时间
     * @param callback        开屏广告事件回调
     */
    @Override
    public void showSplash(FrameLayout splashContainer, String adId, int timeout, final AdCallback.SplashAdCallback callback) {
        Log.d(TAG, "showSplash: mSplashContainer: " + splashContainer);
        Log.d(TAG, "showSplash: adId: " + adId);
        Log.d(TAG, "showSplash: timeout: " + timeout);
        Log.d(TAG, "showSplash: callback: " + callback);
        // Asks for splash images sized to the full screen width and height reported by ViewUtils.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight())
                .build();

        // The caller's timeout is passed as the last argument; when it expires, onTimeout reports
        // a failure.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                // A null ad returns silently, without any callback.
                if (ad == null) {
                    return;
                }

                mSplashAd = ad;
                View splashView = ad.getSplashView();
                // Both the view and the container are needed; if either is null the caller gets
                // onFail(-1, null), yet the interaction listener below is still attached.
                if (splashView != null && splashContainer != null) {
                    // The container is made visible and emptied so the splash view is its only
                    // child.
                    splashContainer.setVisibility(View.VISIBLE);
                    splashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splashContainer.addView(splashView);
                } else {
                    if (callback != null) callback.onFail(-1, null);
                }

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        // Skip and time-over are forwarded as separate callbacks; clicks and shows
                        // are only logged.
                        if (callback != null) callback.adSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        if (callback != null) callback.onTimeOver();
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                Log.d(TAG, "loadSplashAd onError code = " + code + " msg = " + msg);
                // Load errors pass the SDK's code and message through.
                if (callback != null) callback.onFail(code, msg);
            }

            @Override
            public void onTimeout() {
                Log.d(TAG, "loadSplashAd onTimeout ");
                // A timeout reuses onFail with -1 and the message "timeout", so the caller can
                // tell it apart only by the message text.
                if (callback != null) callback.onFail(-1, "timeout");
            }
        }, timeout);
    }
}
