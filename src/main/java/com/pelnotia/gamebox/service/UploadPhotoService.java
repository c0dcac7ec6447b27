/*
 * Starts uploads of the album's selected images through UploadManager and listens to it. After
 * each upload succeeds or fails, the service checks whether UploadManager's task list is empty and
 * stops itself if it is.
 */
package com.pelnotia.gamebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.util.AlbumManager;
import com.pelnotia.gamebox.user.UploadManager;

/**
 * 动态图片上传服务。intent 参数 action：1 上传相册中已选的图片。
 * 上传结果由 UploadManager 分发给各监听者，全部结束后服务自行停止。
 */
public class UploadPhotoService extends Service implements UploadListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("action", 0) == 1) {
            UploadManager.getInstance().addListener(this);
            UploadManager.getInstance().startUploads(AlbumManager.getInstance().getSelected());
        }
        // Runs on every start, so an intent without action 1 stops the service at once when
        // nothing is uploading.
        stopWhenDone();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the listener here means UploadManager keeps no reference to a destroyed
        // service.
        UploadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void stopWhenDone() {
        if (UploadManager.getInstance().getUploadTasks().isEmpty()) {
            stopSelf();
        }
    }

    /**
     * Progress is ignored; only the end of an upload can empty the task list.
     */
    @Override
    public void onProgress(String path, long length, long total) {
    }

    @Override
    public void onSuccess(String path, ApiResponse response) {
        stopWhenDone();
    }

    @Override
    public void onFail(String path, int failCode, Exception e) {
        stopWhenDone();
    }
}
