/*
 * Walks through the settings and about screens reached from the mine tab, against a backend whose
 * values the tests set with backendSet. The first test writes a 4096-byte file into the image
 * cache. It then checks that the settings screen shows a non-zero size and the version dot, cleans
 * the cache, copies the support contact, and logs out through a confirm dialog. The second test
 * opens the about screen's update dialog and runs DownloadService by hand until the package file
 * is downloaded and non-empty.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.FileUtils;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.ui.common.AboutUsActivity;
import com.pelnotia.gamebox.ui.common.SettingActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.dialog.UpdateDialog;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.user.StoragePaths;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SettingsAndAboutTest extends NewsTestBase {

    /**
     * Reads the text of a TextView by id. It throws ClassCastException if the id names another
     * kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsCacheContactUpdateDotAndLogout() throws Exception {
        login();
        File cached = new File(StoragePaths.getImageCacheDir(), "a.jpg");
        // Any non-empty file will do. Its 4096 bytes only have to make the shown size differ from
        // formatFileSize(0).
        Files.write(cached.toPath(), new byte[4096]);
        Activity mine = mineTab();
        // The backend version is set before the settings screen opens, since the dot's visibility
        // is awaited after opening.
        backendSet("about_us", "version", 271300);
        mine.findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = startNext(SettingActivity.class);
        // The size text starts empty, so the comparison waits until some text is there.
        waitFor(() -> text(setting, R.id.tv_cache_size).length() > 0);
        assertNotEquals(FileUtils.formatFileSize(0), text(setting, R.id.tv_cache_size));
        waitFor(() -> setting.findViewById(R.id.iv_version_dot).getVisibility() == View.VISIBLE);

        setting.findViewById(R.id.tv_clean_cache).performClick();
        // Cleaning gets a second of looper time before the size must read as zero and the file
        // must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> text(setting, R.id.tv_cache_size).equals(FileUtils.formatFileSize(0)));
        assertFalse(cached.exists());

        setting.findViewById(R.id.tv_contact_us).performClick();
        ClipboardManager clipboard = (ClipboardManager) setting.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_support_1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        setting.findViewById(R.id.btn_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout first asks for confirmation in a TipDialog, and its right button confirms. Only
        // then are the user logged out and the screen finishing.
        TipDialog confirm = (TipDialog) setting.getSupportFragmentManager().findFragmentByTag("TipDialog");
        confirm.getView().findViewById(R.id.btn_right).performClick();
        assertFalse(UserManager.isLoggedIn());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aboutUsOffersANewerVersionAndDownloadsIt() throws Exception {
        Activity mine = mineTab();
        backendSet("about_us", "version", 271300);
        backendSet("about_us", "version_name", "2.7.1.1300");
        mine.findViewById(R.id.tv_about_us).performClick();
        AboutUsActivity about = startNext(AboutUsActivity.class);
        // The label shows the installed version, which is below the version_name set on the
        // backend.
        assertEquals("版本号：2.7.0.1200", text(about, R.id.tv_version));
        // the version is asked on opening; the row offers the update once it has arrived
        waitFor(() -> {
            // The tap sits inside the waited condition, so it repeats on each check until one tap
            // produces the dialog.
            about.findViewById(R.id.box_check_update).performClick();
            return about.getSupportFragmentManager().findFragmentByTag("UpdateDialog") != null;
        });
        UpdateDialog dialog = (UpdateDialog) about.getSupportFragmentManager().findFragmentByTag("UpdateDialog");
        assertEquals("发现新版本 V2.7.1.1300", ((TextView) dialog.getView().findViewById(R.id.tv_upadte_title)).getText().toString());

        dialog.getView().findViewById(R.id.btn_update).performClick();
        Intent start;
        // Started services are taken one at a time until the DownloadService intent comes up. If
        // none is left, getNextStartedService returns null and the loop stops with a
        // NullPointerException.
        do {
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DownloadService.class.getName().equals(start.getComponent().getClassName()));
        // Robolectric only records startService calls, so the service is created and given its
        // start command here.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        String url = System.getProperty("gamebox.backend") + "/files/gamebox.apk";
        waitFor(() -> DownloadManager.getInstance().getDownload(url) != null
                && DownloadManager.getInstance().getDownload(url).status == 16);
        assertNotEquals(0, new File(DownloadManager.getInstance().getDownload(url).filePath).length());
    }
}
