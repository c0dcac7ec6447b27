/*
 * Runs the splash and guide screens against the test backend to check the first start and later
 * starts of the app. A first start shows the privacy dialog, stores the agreement in the "config"
 * prefs, asks for permissions, goes to the guide, and caches the ad config and the splash info in
 * AppCache. Later starts preset the agreement, the last version and the permissions, skip the
 * dialog and reach MainActivity whether or not splash info arrives. A full disk stops at its tip
 * dialog. The guide's pages decide which button shows and lead on to MainActivity.
 */
package com.pelnotia.gamebox.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.ui.GuideActivity;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.SplashActivity;
import com.pelnotia.gamebox.user.StoragePaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Splash, privacy dialog, guide pages: the first and later starts of the app. */
public class SplashTest extends GameBoxTestBase {

    /**
     * peekNextStartedActivity leaves the intent in place, so the wait does not consume it.
     * getNextStartedActivity then takes it, which means each call returns the next started screen
     * in order.
     */
    private static String nextActivity(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Grants exactly the permissions the splash asked for, then reports them with request code 0.
     * A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission reads as
     * granted.
     */
    private static void grantAskedPermissions(Activity splash) {
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(0, asked, new int[asked.length]);
    }

    @Test
    public void firstStartAsksPrivacyThenConfigPermissionsAndGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Agreeing is what writes agreePrivacy=true into the "config" prefs.
        privacy.findViewById(R.id.tv_agree).performClick();
        assertTrue(splash.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("agreePrivacy", false));

        grantAskedPermissions(splash);
        // On a first start the permissions lead to the guide, not to MainActivity.
        assertEquals(GuideActivity.class.getName(), nextActivity(splash));
        // the ad config and the splash info (welcome type, splash image) were fetched and kept
        waitFor(() -> AppCache.getAppCache().getAdConfigInfo().contains("pangle")
                && AppCache.getAppCache().getSplashImg().length() > 0);
        // The welcome type 2 comes from the fetched splash info.
        assertEquals(2, AppCache.getAppCache().getWelcomeType());
    }

    @Test
    public void laterStartSkipsDialogShowsCachedSplashThenMain() throws Exception {
        // Downloads splash.png from the backend named by the gamebox.backend property into the
        // image cache dir. The cached splash path then points at a real image.
        File image = new File(StoragePaths.getImageCacheDir(), "splash");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new URL(System.getProperty("gamebox.backend") + "/files/splash.png").openStream().readAllBytes());
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("agreePrivacy", true).commit();
        // 271200 is the value the guide stores, as checked in guidePagesSwipeSkipOrStartToMain, so
        // this start counts as a later one and the guide is skipped.
        AppCache.getAppCache().setLastVersion(271200);
        AppCache.getAppCache().setWelcomeType(2);
        AppCache.getAppCache().setSplashImg(image.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement is already stored, so no privacy dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        ImageView background = splash.findViewById(R.id.iv_bg);
        // The cached file must be decoded into a BitmapDrawable on iv_bg before the test moves on.
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void laterStartWithoutASplashAdGoesOnToMain() {
        // the splash info is never answered: the welcome type stays unknown
        BackendServer.stop();
        // With the backend stopped, the same preset state as the cached-splash test must still
        // reach MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("agreePrivacy", true).commit();
        AppCache.getAppCache().setLastVersion(271200);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextActivity(splash));
    }

    @Test
    public void fullDiskShowsItsDialogAndGoesNoFurther() {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("agreePrivacy", true).commit();
        // Registers 100000 blocks of which 1000 are free and 1000 available (1%) for the data
        // directory.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 1000, 1000);
        FragmentActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        TextView content = splash.getSupportFragmentManager().findFragmentByTag("TipDialog").getView().findViewById(R.id.tv_content);
        assertEquals(splash.getString(R.string.tip_disk_is_full), content.getText().toString());
        // Waits 1.5 seconds of real time so that any delayed start or permission request would
        // have happened before the two null checks.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void guidePagesSwipeSkipOrStartToMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Opening the guide stores 271200 as the last version.
        assertEquals(271200, AppCache.getAppCache().getLastVersion());
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        // There are four pages, and the start button stays hidden until the last one.
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(android.view.View.GONE, guide.findViewById(R.id.btn_start).getVisibility());
        pages.setCurrentItem(3);
        // On page 3 (the last) start shows and ignore hides.
        assertEquals(android.view.View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
        assertEquals(android.view.View.GONE, guide.findViewById(R.id.btn_ignore).getVisibility());
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity(guide));
        // Starting also finishes the guide, so back does not return to it.
        assertTrue(guide.isFinishing());
    }
}
