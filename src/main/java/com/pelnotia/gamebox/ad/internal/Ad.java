package com.pelnotia.gamebox.ad.internal;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.ad.AdCallback;

/**
 * 超平台广告接口
 */
public interface Ad {

    /**
     * 初始化广告
     */
    void init(Activity activity, String appId, boolean debug);

    /**
     * 显示插屏广告
     */
    void showInterstitialAd(String adId, int width, int height, final AdCallback.InterstitialAdCallback callback);

    /**
     * 显示启动广告
     */
    void showSplash(FrameLayout container, String adId, int timeout, AdCallback.SplashAdCallback callback);

    /**
     * 显示banner广告
     */
    void showBannerAd(String adId, int width, int height, final AdCallback.BannerAdCallback callback);

    /**
     * 移除banner广告
     */
    void removeBannerAd();

    /**
     * 显示激励视频广告
     */
    void showRewardedVideoAd(String adId, final AdCallback.RewardedVideoAdCallback callback);
}
