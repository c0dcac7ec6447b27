/*
 * Holds the listener interfaces that callers pass to AdSdk, one per ad format. Each reports load,
 * display or interaction events, and every format except banners also reports failure as an error
 * code and a message.
 */
package com.pelnotia.gamebox.ad;

public class AdCallback {


    public interface BannerAdCallback {
        void onClicked();
        void onDisplayed();
    }

    public interface InterstitialAdCallback {
        void onLoaded();
        void onOpen();
        void onFail(int errorCode, String msg);
    }

    public interface RewardedVideoAdCallback {
        void onLoaded();
        void onOpen();
        void onRewarded();
        void onFail(int errorCode, String msg);
    }

    public interface SplashAdCallback {
        void onLoaded();
        void onTimeOver();
        void adSkip();
        void onFail(int errorCode, String msg);
    }
}
