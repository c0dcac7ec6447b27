package com.pelnotia.gamebox.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.ad.AdCallback;
import com.pelnotia.gamebox.ad.AdSdk;
import com.pelnotia.gamebox.ad.internal.impl.PangleAd;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.SplashActivity;
import com.pelnotia.gamebox.ui.coin.AwardAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Ads: every call reaches the Pangle stand-in, which has no ad, and the caller's fallback runs. */
public class AdTest extends GameBoxTestBase {

    /** Starts the splash screen and agrees to the privacy terms, with the permissions granted. */
    static SplashActivity startSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        return splash;
    }

    static List<String> adLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PangleAd.class.getName())) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void theSplashGoesOnToMainWhenNoAdComes() {
        SplashActivity splash = startSplash();
        // the splash fetched the ad config (user/getAdConfig) and keeps it for the ad screens
        waitFor(() -> !TextUtils.isEmpty(AppCache.getAppCache().getAdConfigInfo()));

        // the splash shows its ad when about_us names welcome type 1 (the stand-in's seed says 2)
        splash.showSplashAd();
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(adLogs().contains("loadSplashAd onError code = 20001 msg = no ad for code id 887000001"));
    }

    @Test
    public void theSplashGoesOnToMainWhenTheConfigNamesAnotherAdPlatform() {
        SplashActivity splash = startSplash();
        waitFor(() -> !TextUtils.isEmpty(AppCache.getAppCache().getAdConfigInfo()));
        // an entry for a platform the app has no ad code for gets no ad object
        AppCache.getAppCache().setAdConfigInfo(AppCache.getAppCache().getAdConfigInfo().replace("pangle", "gdt"));

        splash.showSplashAd();
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedInterstitialAndBannerFailQuietly() {
        startSplash();
        waitFor(() -> !TextUtils.isEmpty(AppCache.getAppCache().getAdConfigInfo()));

        // the mineral power page opens the rewarded video screen: with no ad it just closes
        Activity award = Robolectric.buildActivity(AwardAdActivity.class).setup().get();
        waitFor(award::isFinishing);

        List<String> failed = new ArrayList<>();
        AdSdk.getInstance(award).showInterstitialAd(new AdCallback.InterstitialAdCallback() {
            @Override
            public void onLoaded() {
                failed.add("loaded");
            }

            @Override
            public void onOpen() {
                failed.add("open");
            }

            @Override
            public void onFail(int errorCode, String msg) {
                failed.add(errorCode + " " + msg);
            }
        });
        waitFor(() -> !failed.isEmpty());
        assertEquals("[20001 no ad for code id 945000002]", failed.toString());

        // the banner goes in a bar at the bottom of the screen the ads were set up on (the rewarded
        // video screen here); it stays empty
        AdSdk.getInstance(award).showBannerAd(null);
        waitFor(() -> adLogs().contains("loadBannerExpressAd onError"));
        ViewGroup content = award.findViewById(android.R.id.content);
        LinearLayout bar = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(0, bar.getChildCount());
    }
}
