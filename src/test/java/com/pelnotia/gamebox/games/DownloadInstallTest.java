/*
 * Follows a game download from the detail button through DownloadService to install and launch,
 * and checks the play checks that can block it. Android does not start the service in these tests.
 * nextDownloadStart yields the Intent the app sent, and runService hands it to one shared
 * ServiceController, which it creates on first use. Each button press triggers a play check shown
 * by the loading view, and tap waits for that view to hide before the test reads the next Intent.
 * label reads the button's second child, which holds the text the tests compare.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.service.InstalledReceiver;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.game.TagGameListFragment;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.view.DownloadButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DownloadInstallTest extends GamesTestBase {
    private static final String APK_URL_END = "/files/game1.apk";
    /**
     * Shared so that the pause and resume commands reach the same service instance; it stays null
     * until the first runService call or the explicit build in the first test.
     */
    private ServiceController<DownloadService> service;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android starts the service the app asked for; here Robolectric plays that part. */
    private void runService(Intent intent) {
        // The service is created once; later Intents only go through startCommand, as Android does
        // for a service that is already running.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, intent).create();
        }
        // Every command uses flags 0 and start id 1; the commands differ only in their Intent.
        service.withIntent(intent).startCommand(0, 1);
    }

    private static String label(DownloadButton button) {
        // Child 1 holds the label text; child 0 is checked elsewhere for its visibility after a
        // pause.
        return ((TextView) button.getChildAt(1)).getText().toString();
    }

    /** Taps the button and waits until the play check is answered (the loading view hides). */
    private static void tap(GameDetailActivity activity, DownloadButton button) {
        button.performClick();
        // While the loading view is visible, the play check has not answered yet.
        waitFor(() -> activity.showLoading().getVisibility() == View.GONE);
    }

    @Test
    public void downloadPauseResumeInstallAndOpenAGame() {
        login();
        GameDetailActivity activity = openDetail(1);
        DownloadButton button = activity.findViewById(R.id.dbtn_download);
        assertEquals("下载", label(button));

        // start: the play check passes and the download service is asked to start
        tap(activity, button);
        Intent start = nextDownloadStart();
        // Action 0 asks to start a download; the pause Intent below carries action 1.
        assertEquals(0, start.getIntExtra("action", -1));
        String url = start.getStringExtra("url");
        // Only created, not given a command, so the download does not begin until runService
        // below.
        service = Robolectric.buildService(DownloadService.class, start).create();

        // pause while it runs: the check of the second tap is answered before the download goes on
        settle();
        button.performClick();
        long end = System.currentTimeMillis() + 10000;
        // Spins while the main looper is idle, so it exits once the second tap's answer is queued,
        // and gives up after ten seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // the service starts the download, then the answer (already queued) asks to pause it
        runService(start);
        Intent pause = nextDownloadStart();
        assertEquals(1, pause.getIntExtra("action", -1));
        runService(pause);
        // After the pause command, the saved record for this URL has status 4, and the button's
        // first child becomes visible.
        assertEquals(4, DownloadManager.getInstance().loadDownload(url).status);
        assertEquals(View.VISIBLE, button.getChildAt(0).getVisibility());

        // resume: the APK comes from the stand-in, the button offers to install it
        tap(activity, button);
        // The resume press sends a new start Intent to the same service.
        runService(nextDownloadStart());
        waitFor(() -> "安装".equals(label(button)));
        // the finished download earns its mineral power
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView().findViewById(R.id.tv_name) != null
                && "下载游戏".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_name)).getText().toString()));
        File apk = new File(DownloadManager.getInstance().loadDownload(url).filePath);
        // The stored total size must equal the bytes on disk, which shows the file was written
        // completely.
        assertEquals(apk.length(), DownloadManager.getInstance().loadDownload(url).totalSize);

        // install: the installer is started with the APK
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        tap(activity, button);
        Intent install = nextIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());

        // Android installs it and tells the app: the button opens the game
        ComponentName launcher = new ComponentName("com.example.game1", "com.example.game1.MainActivity");
        // Registering a launcher activity for the package gives the app something to open once the
        // receiver reports the package installed.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The receiver is called directly with a package-added broadcast for that package, after
        // which the button shows the open label.
        new InstalledReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game1")));
        assertEquals("打开", label(button));
        tap(activity, button);
        // Tapping open starts exactly the registered launcher component.
        assertEquals(launcher, nextIntent().getComponent());
    }

    @Test
    public void aGameRowShowsItsFinishedDownloadAsTheDetailDoes() {
        login();
        Bundle args = new Bundle();
        args.putString("tag", "策略");
        // The tag list is hosted in a FragmentHolderActivity with the tag passed as an argument.
        FragmentHolderActivity.builder(host()).setArgs(args).setFragment(TagGameListFragment.class).start();
        FragmentHolderActivity list = next(FragmentHolderActivity.class);
        waitFor(() -> shows(list, "星海远征"));
        DownloadButton button = row(list.findViewById(R.id.recycler_view), "星海远征").findViewById(R.id.dbtn_download);
        button.performClick();
        Intent[] start = new Intent[1];
        // The start Intent is sent only after the row's play check answers, so the test polls
        // until one is queued; the array lets the lambda store it.
        waitFor(() -> (start[0] = nextDownloadStart()) != null);
        runService(start[0]);
        waitFor(() -> "安装".equals(label(button)));
    }

    @Test
    public void minorGetsTheCantPlayDialog() {
        // This account gets the minor dialog, and no download Intent is sent at all.
        login("13800000008", "123456");
        GameDetailActivity activity = openDetail(1);
        activity.findViewById(R.id.dbtn_download).performClick();
        waitFor(() -> tipDialog(activity) != null);
        assertEquals(string(R.string.minor_cant_play), tipDialog(activity));
        assertNull(nextDownloadStart());
    }

    @Test
    public void userWithoutRealNameGetsTheRealNameDialogAndDownloadsOnceRealNamed() {
        // This account has no real name, so the first press shows the identity dialog instead of
        // downloading.
        login("13800000002", "654321");
        GameDetailActivity activity = openDetail(1);
        DownloadButton button = activity.findViewById(R.id.dbtn_download);
        button.performClick();
        waitFor(() -> tipDialog(activity) != null);
        assertEquals(string(R.string.need_identity), tipDialog(activity));
        assertNull(nextDownloadStart());

        // The dialog's right button leads to the real-name screen; submitting it and waiting for
        // it to close lets the next press download.
        activity.getSupportFragmentManager().findFragmentByTag("TipDialog").getView().findViewById(R.id.btn_right).performClick();
        RealnameRecognizeActivity realname = next(RealnameRecognizeActivity.class);
        ((EditText) realname.findViewById(R.id.edt_real_name)).setText("王五");
        ((EditText) realname.findViewById(R.id.edt_idcard)).setText("110101199001011234");
        realname.findViewById(R.id.btn_commit).performClick();
        waitFor(realname::isFinishing);
        tap(activity, button);
        assertNotNull(nextDownloadStart());
    }
}
