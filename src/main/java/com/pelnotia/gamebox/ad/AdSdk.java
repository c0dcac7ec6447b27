/*
 * Single shared entry point for ads. It reads ad platform entries from the JSON config saved in
 * AppCache. init then creates a wrapper for each entry whose platform it supports. Show requests
 * go to a randomly chosen entry that has a wrapper, and to a randomly chosen slot within that
 * entry. Callers get the instance with getInstance and must call init with an activity before any
 * show call. Until then getActiveAd finds nothing: interstitial, rewarded and splash requests
 * report onFail(-1, null), and banner requests do nothing.
 */
package com.pelnotia.gamebox.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.ad.internal.config.AdConfig;
import com.pelnotia.gamebox.ad.internal.config.AdData;
import com.pelnotia.gamebox.ad.internal.config.BannerAdConfig;
import com.pelnotia.gamebox.ad.internal.config.SplashAdConfig;
import com.pelnotia.gamebox.ad.internal.impl.PangleAd;
import com.pelnotia.gamebox.ad.util.JSONUtil;
import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class AdSdk {
    private String TAG = AdSdk.class.getName();
    /**
     * Created on the first getInstance call, which also loads the config.
     */
    private static AdSdk instance = null;

    /**
     * Parsed config entries, or null if the stored JSON failed to parse. init attaches an ad
     * wrapper to each entry it supports.
     */
    private List<AdData> adDataList;

    /**
     * The entry last used for a banner, kept so removeBannerAd reaches the same wrapper.
     */
    private AdData bannerAd;

    /**
     * Guards init so the wrappers are created only once for this instance.
     */
    private boolean inited = false;

    /**
     * Reparses the stored config only when the list is null or empty, then picks a random entry on
     * every call among entries that have an ad object. Returns null when there is no such entry.
     */
    private AdData getActiveAd() {
        String adConfigJsonStr = AppCache.getAppCache().getAdConfigInfo();
        if (!CommonUtils.isNotEmpty(adDataList)) {
            try {
                adDataList = JSONUtil.toList(new JSONArray(adConfigJsonStr), AdData.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only entries that init gave a wrapper are counted, so entries with unsupported platforms
        // are never chosen.
        List<AdData> ready = new ArrayList<>();
        if (adDataList != null) {
            for (AdData ad : adDataList) {
                if (ad.getAd() != null) {
                    ready.add(ad);
                }
            }
        }
        if (ready.isEmpty()) {
            return null;
        }
        // For example, if two of three entries are ready, nextInt(2) picks each of them with equal
        // chance.
        int index = new Random().nextInt(ready.size());
        return ready.get(index);
    }

    public static AdSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AdSdk();
            // loadAdConfig does not use the context. Later calls with a different context still
            // return this first instance.
            instance.loadAdConfig(context);
        }
        return instance;
    }

    private void loadAdConfig(Context context) {
        String adConfigJsonStr = AppCache.getAppCache().getAdConfigInfo();
        try {
            // On bad JSON the exception is printed and adDataList stays null, which makes init log
            // an error and return.
            adDataList = JSONUtil.toList(new JSONArray(adConfigJsonStr), AdData.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void init(Activity activity, boolean debug) {
        if (adDataList == null) {
            Log.e(TAG, "init fail config load error");
            return;
        }
        if (inited) {
            Log.e(TAG, "init fail: already inited");
            return;
        }
        for (AdData ad : adDataList) {
            // Only the "pangle" platform gets a wrapper; every other entry is left without one.
            switch (ad.getPlatform()) {

                case "pangle":
                    PangleAd pangleAd = new PangleAd();
                    // Each entry's own app id initializes its wrapper, and the debug flag is
                    // passed through.
                    pangleAd.init(activity, ad.getAppId(), debug);
                    ad.setAd(pangleAd);
                    break;
                default:
                    break;
            }
        }
        // Set even when no entry matched, so any second call to init is refused.
        inited = true;
    }

    public void removeBannerAd() {
        if (bannerAd != null) {
            bannerAd.getAd().removeBannerAd();
        }
    }

    public void showBannerAd(AdCallback.BannerAdCallback callback) {
        AdData ad = getActiveAd();
        if (ad == null) {
            return;
        }
        bannerAd = ad;
        // Picks a random banner slot in the chosen entry. The cast expects the list to hold
        // BannerAdConfig objects so their width and height can be read.
        int index = new Random().nextInt(ad.getBannerAdList().size());
        BannerAdConfig config = (BannerAdConfig) ad.getBannerAdList().get(index);
        ad.getAd().showBannerAd(config.getAdId(), config.getWidth(), config.getHeight(), callback);
    }

    public void showInterstitialAd(AdCallback.InterstitialAdCallback callback) {
        AdData ad = getActiveAd();
        if (ad == null) {
            // When no entry is ready, the callback gets failure code -1 with a null message, if a
            // callback was given.
            if (callback != null) callback.onFail(-1, null);
            return;
        }
        int index = new Random().nextInt(ad.getInterstitialAdList().size());
        AdConfig config = ad.getInterstitialAdList().get(index);
        // Both size arguments are passed as a fixed 300, not read from the slot config.
        ad.getAd().showInterstitialAd(config.getAdId(), 300, 300, callback);
    }

    public void showRewardedVideoAd(AdCallback.RewardedVideoAdCallback callback) {
        AdData ad = getActiveAd();
        if (ad == null) {
            if (callback != null) callback.onFail(-1, null);
            return;
        }
        int index = new Random().nextInt(ad.getRewardedVideoAdList().size());
        AdConfig config = ad.getRewardedVideoAdList().get(index);
        ad.getAd().showRewardedVideoAd(config.getAdId(), callback);
    }

    public void showSplash(FrameLayout container, AdCallback.SplashAdCallback callback) {
        AdData ad = getActiveAd();
        if (ad == null) {
            if (callback != null) callback.onFail(-1, null);
            return;
        }
        // Splash uses the entry's single splash config, including its timeout, instead of a random
        // pick from a list.
        SplashAdConfig config = ad.getSplashAdConfig();
        ad.getAd().showSplash(container, config.getAdId(), config.getTimeout(), callback);
    }
}
