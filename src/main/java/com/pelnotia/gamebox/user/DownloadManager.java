/*
 * Tracks downloads for the app. Start, pause, resume and cancel requests are sent to
 * DownloadService as a Bundle carrying the URL and an action number (0, 1, 2 and 4). Meanwhile, an
 * in-memory map keyed by URL records which downloads are tracked. DownloadInfo rows are stored
 * separately through the DAO, and each DAO method reads or writes only that store. Listeners
 * registered here are told of changes through notifyListeners.
 */
package com.pelnotia.gamebox.user;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.lifecycle.ActivityLifecycleTracker;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.db.DaoManager;
import com.pelnotia.gamebox.db.DownloadInfoDao;
import com.pelnotia.gamebox.service.DownloadInfoCallback;
import com.pelnotia.gamebox.service.DownloadService;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tracks downloads in memory, keyed by download URL in insertion order, and persists DownloadInfo
 * through the DAO separately.
 */
public class DownloadManager {
    /**
     * This field is volatile so that the double-checked locking in getInstance never hands out a
     * partly built manager.
     */
    private static volatile DownloadManager instance;
    private Map<String, DownloadInfo> downloads;
    private DownloadInfoDao downloadInfoDao;
    private List<DownloadInfoCallback> listeners;

    private DownloadManager() {
        // Listeners are kept in a synchronized list, and notifyListeners iterates over a copy of
        // it. A listener that removes itself inside onDownloadChanged therefore does not disturb
        // the loop.
        listeners = Collections.synchronizedList(new LinkedList<DownloadInfoCallback>());
        // The synchronized LinkedHashMap keeps insertion order, so getAllDownloads returns entries
        // in the order they were first put. Re-putting an existing URL keeps that URL's original
        // position.
        downloads = Collections.synchronizedMap(new LinkedHashMap<String, DownloadInfo>());
        downloadInfoDao = DaoManager.ins().getDaoSession().getDownloadInfoDao();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empties only the in-memory map. Stored records remain in the database, and nothing happens
     * if the singleton was never created.
     */
    public static void clearAll() {
        if (instance != null) {
            instance.downloads.clear();
        }
    }

    /**
     * Duplicates are judged by equals, so registering the same callback twice still notifies it
     * only once.
     */
    public void addListener(DownloadInfoCallback callback) {
        if (listeners.contains(callback)) {
            return;
        }
        listeners.add(callback);
    }

    /**
     * In the foreground the cancel goes through DownloadService with action 4 and the entry stays
     * tracked. Otherwise the service is not started: the entry and its stored record are dropped,
     * its status set to 32, listeners are told directly, and the notification tagged by URL with
     * gameId as its id is cleared.
     */
    public void cancelDownload(DownloadInfo info) {
        if (ActivityLifecycleTracker.isInForeground()) {
            // The entry stays tracked under its URL, which is the same key sent in the bundle.
            downloads.put(info.downloadUrl, info);
            Bundle data = new Bundle();
            data.putString("url", info.downloadUrl);
            data.putInt("action", 4);
            CommonUtils.startServiceFromTop(DownloadService.class, data);
        } else { // 不在前台：直接通知监听器并取消通知栏
            forgetDownload(info.downloadUrl);
            deleteDownload(info.downloadUrl);
            info.status = 32;
            notifyListeners(info);

            NotificationManager manager = (NotificationManager) AppContext.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(info.downloadUrl, info.gameId);
            }
        }
    }

    /**
     * In cancelDownload the key passed here is the download URL, so rows are keyed by URL.
     */
    public void deleteDownload(String key) {
        downloadInfoDao.deleteByKey(key);
    }

    public void forgetDownload(String url) {
        downloads.remove(url);
    }

    public Collection<DownloadInfo> getAllDownloads() {
        // This returns a live view of the synchronized map, not a copy. Callers that iterate it
        // while other threads modify the map must synchronize on the map.
        return downloads.values();
    }

    public DownloadInfo getDownload(String key) {
        return downloads.get(key);
    }

    public boolean hasActiveDownloads() {
        // This is true whenever any URL is tracked, whatever that entry's status field says.
        return !downloads.isEmpty();
    }

    public DownloadInfo loadDownload(String key) {
        // Reads the database, not the in-memory map, so the result can differ from getDownload for
        // the same key.
        return downloadInfoDao.load(key);
    }

    public void notifyListeners(DownloadInfo info) {
        for (DownloadInfoCallback listener : new LinkedList<DownloadInfoCallback>(listeners)) {
            if (listener != null) {
                listener.onDownloadChanged(info);
            }
        }
    }

    /**
     * Pausing sends action 1 and leaves the in-memory map unchanged.
     */
    public void pauseDownload(DownloadInfo info) {
        Bundle data = new Bundle();
        data.putString("url", info.downloadUrl);
        data.putInt("action", 1);
        CommonUtils.startServiceFromTop(DownloadService.class, data);
    }

    public List<DownloadInfo> queryDownloads() {
        QueryBuilder<DownloadInfo> qb = downloadInfoDao.queryBuilder();
        // Rows are ordered by StartTime descending, so the most recently started download comes
        // first.
        qb.orderDesc(DownloadInfoDao.Properties.StartTime);
        return qb.list();
    }

    public void removeListener(DownloadInfoCallback callback) {
        listeners.remove(callback);
    }

    public void resumeDownload(DownloadInfo info) {
        downloads.put(info.downloadUrl, info);
        Bundle data = new Bundle();
        data.putString("url", info.downloadUrl);
        data.putInt("action", 2);
        CommonUtils.startServiceFromTop(DownloadService.class, data);
    }

    public void saveDownload(DownloadInfo info) {
        // Records whose gameId is -1024 are skipped and never written.
        if (info.gameId == -1024) return;

        // A row with the same key is overwritten rather than duplicated.
        downloadInfoDao.insertOrReplace(info);
    }

    public void startDownload(DownloadInfo info) {
        downloads.put(info.downloadUrl, info);
        // The file name is derived only from the URL's md5, so a given URL always maps to the same
        // file in the download directory.
        info.filePath = StoragePaths.getDownloadDir() + StringUtils.md5(info.downloadUrl) + ".apk";
        Bundle data = new Bundle();
        data.putString("url", info.downloadUrl);
        data.putInt("action", 0);
        CommonUtils.startServiceFromTop(DownloadService.class, data);
    }

    /**
     * The service is stopped directly, whatever downloads are still tracked in the map.
     */
    public void stopService(Activity context) {
        Intent service = new Intent(context, DownloadService.class);
        context.stopService(service);
    }

}
