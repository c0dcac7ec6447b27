/*
 * Runs DownloadManager against DownloadService with Robolectric standing in for the system. Each
 * manager call queues a service start, and deliverServiceStart hands that start to the service.
 * The record that loadDownload returns for a URL is what each test checks: its status, file path,
 * sizes and progress. Statuses are compared as raw numbers: 4 after a pause, 16 once the file is
 * complete, and 8 for the URL the server lacks.
 */
package com.pelnotia.gamebox.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.user.DownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

public class DownloadTest extends GameBoxTestBase {
    /**
     * One controller serves the whole test, so later commands reach the service instance that the
     * first start created.
     */
    private ServiceController<DownloadService> service;

    /** Android starts the service the app asked for; here Robolectric plays that part. */
    private void deliverServiceStart() {
        Intent intent;
        // Starts of other services are read and dropped until a DownloadService start turns up.
        // One must be queued: with none, the null intent ends the loop with a
        // NullPointerException.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(DownloadService.class.getName()));
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, intent).create();
        }
        // startCommand(0, 1) passes no flags and start id 1 on every delivery.
        service.withIntent(intent).startCommand(0, 1);
    }

    private static DownloadInfo game(int gameId, String downloadUrl) {
        DownloadInfo info = new DownloadInfo();
        info.gameId = gameId;
        info.name = "Game " + gameId;
        info.downloadUrl = downloadUrl;
        return info;
    }

    @Test
    public void downloadPausesResumesAndItsRecordFollows() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        DownloadManager manager = DownloadManager.getInstance();
        DownloadInfo info = game(7, "https://download.example/files/game7.apk");

        manager.startDownload(info);
        // Each manager call is followed by a delivery, because the service acts only on the
        // intents handed to it here.
        deliverServiceStart();
        manager.pauseDownload(info);
        deliverServiceStart();
        // Status 4 is asserted without waiting, so the pause must already be in the record when
        // the command returns.
        assertEquals(4, manager.loadDownload(info.downloadUrl).status);

        manager.resumeDownload(info);
        deliverServiceStart();
        waitFor(() -> manager.loadDownload(info.downloadUrl).status == 16);
        DownloadInfo record = manager.loadDownload(info.downloadUrl);
        File apk = new File(record.filePath);
        assertTrue(apk.length() > 0);
        // A complete file has a length on disk equal to the recorded total, and its progress is
        // 100.
        assertEquals(apk.length(), record.totalSize);
        assertEquals(100, record.progress);
    }

    @Test
    public void aDownloadTheServerDoesNotHaveFails() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        DownloadManager manager = DownloadManager.getInstance();
        DownloadInfo info = game(8, "https://download.example/files/game8.zip");

        manager.startDownload(info);
        deliverServiceStart();
        // The wait stops at either end status, so if the download completes the assertion fails at
        // once instead of the wait running on.
        waitFor(() -> manager.loadDownload(info.downloadUrl).status == 8 || manager.loadDownload(info.downloadUrl).status == 16);
        assertEquals(8, manager.loadDownload(info.downloadUrl).status);
    }

    @Test
    public void aCancelledDownloadLeavesNoRecord() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        DownloadManager manager = DownloadManager.getInstance();
        DownloadInfo info = game(7, "https://download.example/files/game7.apk");

        manager.startDownload(info);
        deliverServiceStart();
        manager.cancelDownload(info);
        deliverServiceStart();
        // Cancel removes the record itself, so loadDownload returns null rather than a record with
        // some status.
        assertNull(manager.loadDownload(info.downloadUrl));
    }
}
