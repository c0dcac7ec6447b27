/*
 * Checks the two tabs of the My games screen against download records saved straight through
 * DownloadManager, without starting the download service. Game 1 is saved with status 32, and its
 * package gets a launcher activity in Robolectric's package manager. It must appear on the
 * installed tab with "打开" and be absent from the downloading tab. Game 3, saved with status 2,
 * must appear only on the downloading tab, drawn as paused.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.ui.game.MyDownloadGameFragment;
import com.pelnotia.gamebox.ui.game.MyLocalGameFragment;
import com.pelnotia.gamebox.ui.user.MyGameActivity;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.view.DownloadButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyGamesTest extends GamesTestBase {

    /** A download record as the download service leaves it. */
    private static void record(int gameId, String name, int status) {
        // Every field is derived from the id. For id 3 the package is com.example.game3, the URL
        // ends in /files/game3.apk and the version is 1.3.0.
        DownloadInfo info = new DownloadInfo();
        info.gameId = gameId;
        info.name = name;
        info.packageName = "com.example.game" + gameId;
        info.downloadUrl = "http://127.0.0.1/files/game" + gameId + ".apk";
        info.versionName = "1." + gameId + ".0";
        info.status = status;
        DownloadManager.getInstance().saveDownload(info);
    }

    @Test
    public void installedAndDownloadingTabsListTheDownloadRecords() {
        // Registers a MAIN/LAUNCHER activity for com.example.game1 so the package manager reports
        // game 1 as launchable. Game 3 gets no such entry.
        ComponentName launcher = new ComponentName("com.example.game1", "com.example.game1.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        record(1, "星海远征", 32);
        record(3, "王者小队", 2);

        MyGameActivity activity = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        // The fragment view is measured and laid out at phone size so its list binds rows before
        // find() walks it.
        View installed = layout(fragment(activity, MyLocalGameFragment.class).getView());
        assertNotNull(find(installed, "星海远征"));
        assertNotNull(find(installed, "打开"));
        assertNull(find(installed, "王者小队"));

        ((ViewPager) activity.findViewById(R.id.vp_games)).setCurrentItem(1);
        // The downloading page is read after the pager moves to index 1.
        View downloading = layout(fragment(activity, MyDownloadGameFragment.class).getView());
        assertNull(find(downloading, "星海远征"));
        View row = row(downloading.findViewById(R.id.recycler_view), "王者小队");
        // an unfinished record that is not being downloaded now shows as paused (the ring)
        DownloadButton button = row.findViewById(R.id.dbtn_download);
        assertEquals(View.VISIBLE, button.getChildAt(0).getVisibility());
        assertEquals(View.GONE, button.getChildAt(1).getVisibility());
    }
}
