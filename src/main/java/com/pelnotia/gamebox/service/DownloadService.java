/*
 * Runs downloads keyed by URL. onStartCommand looks up the record DownloadManager holds, and on
 * start or resume it replaces any running Downloader with a new Task. The Task's callbacks update
 * that record, save it, notify listeners and drive a progress notification. A Task acts only while
 * the shared downloaders map still holds its own Downloader, so callbacks from a stopped or
 * replaced download are dropped.
 */
package com.pelnotia.gamebox.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.http.download.DownloadListener;
import com.pelnotia.gamebox.base.http.download.Downloader;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.helper.MineralPowerRepository;
import com.pelnotia.gamebox.user.DownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * 游戏下载服务。intent 参数 url 为下载地址，action：0 开始，1 暂停，2 继续，4 取消。
 * 状态：0 等待，2 下载中，4 暂停，8 失败，16 完成，32 取消。
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "download";
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Downloader> downloaders = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without a url, or with a url DownloadManager has no record for, is ignored, so
        // the record must exist before the service is started.
        String url = intent == null ? null : intent.getStringExtra("url");
        DownloadInfo info = url == null ? null : DownloadManager.getInstance().getDownload(url);
        if (info == null) {
            return START_NOT_STICKY;
        }
        // A missing action reads as 0 (start); any other value, such as 3, matches no case and
        // does nothing.
        switch (intent.getIntExtra("action", 0)) {
            case 0:
                // Case 0 has no break: it stamps the start time and falls into case 2, so start
                // and resume share one path.
                info.startTime = System.currentTimeMillis();
            case 2:
                // Stopping first keeps at most one live Downloader per URL; removing the old entry
                // makes its Task ignore later callbacks.
                stop(url);
                info.status = 0;
                changed(info);
                Task task = new Task(url);
                // The map entry is set before download starts, so the first callback already
                // passes the active() check.
                downloaders.put(url, task.downloader);
                task.downloader.download(HttpRequest.resolveUrl(url), info.filePath);
                break;
            case 1:
                stop(url);
                info.status = 4;
                changed(info);
                break;
            case 4:
                stop(url);
                // Status 32 is sent to listeners without calling changed, so the record just
                // removed is not saved again.
                DownloadManager.getInstance().forgetDownload(url);
                DownloadManager.getInstance().deleteDownload(url);
                info.status = 32;
                DownloadManager.getInstance().notifyListeners(info);
                getNotificationManager().cancel(url, info.gameId);
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (Downloader downloader : downloaders.values()) {
            downloader.cancel();
        }
        downloaders.clear();
        super.onDestroy();
    }

    private void stop(String url) {
        // remove, not get: after stop, the old Task finds a different entry or none and drops its
        // callbacks.
        Downloader downloader = downloaders.remove(url);
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * 保存记录并通知监听者
     */
    private void changed(DownloadInfo info) {
        DownloadManager.getInstance().saveDownload(info);
        DownloadManager.getInstance().notifyListeners(info);
    }

    /**
     * 一次下载：暂停、取消或重新开始后，旧下载器的回调不再处理
     */
    private class Task implements DownloadListener {
        private final String url;
        private final Downloader downloader = new Downloader(client).setListener(this);

        Task(String url) {
            this.url = url;
        }

        private DownloadInfo active() {
            // Returns the live record only while url still maps to this Task's Downloader;
            // otherwise null, and the callback returns early.
            return downloaders.get(url) == downloader ? DownloadManager.getInstance().getDownload(url) : null;
        }

        @Override
        public void onStart(Object tag, long total) {
            DownloadInfo info = active();
            if (info == null) return;
            info.totalSize = total;
            info.status = 2;
            changed(info);
        }

        @Override
        public void onProgress(Object tag, long finished, long total) {
            DownloadInfo info = active();
            if (info == null) return;
            info.hasRead = finished;
            info.totalSize = total;
            // Integer percent: 512 of 2048 bytes gives 25, and a zero or unknown total gives 0.
            info.progress = total > 0 ? (int) (finished * 100 / total) : 0;
            info.status = 2;
            // Progress only notifies listeners; saveDownload runs on status changes, so the saved
            // hasRead lags until then.
            DownloadManager.getInstance().notifyListeners(info);
            notifyProgress(info);
        }

        @Override
        public void onSuccess(Object tag, File file) {
            DownloadInfo info = active();
            if (info == null) return;
            // The finished Downloader leaves the map, so onDestroy does not cancel it and a later
            // start finds no old entry.
            downloaders.remove(url);
            info.hasRead = file.length();
            info.totalSize = file.length();
            info.progress = 100;
            info.status = 16;
            changed(info);
            notifyProgress(info);
            MineralPowerRepository.getInstance().requestDownloadGame(info.gameId);
        }

        @Override
        public void onError(Object tag, int code, Exception e) {
            DownloadInfo info = active();
            if (info == null) return;
            downloaders.remove(url);
            info.status = 8;
            changed(info);
            // The progress notification goes away, but the record stays at status 8, so action 2
            // can start it again.
            getNotificationManager().cancel(info.downloadUrl, info.gameId);
        }
    }

    private NotificationManager getNotificationManager() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel must exist before notify; creating it again with the same
            // id does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    /**
     * 通知栏进度，tag 为下载地址，id 为游戏ID
     */
    private void notifyProgress(DownloadInfo info) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setContentTitle(info.name)
                .setProgress(100, info.progress, false)
                .setOnlyAlertOnce(true);
        getNotificationManager().notify(info.downloadUrl, info.gameId, builder.build());
    }
}
