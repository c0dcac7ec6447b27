package com.pelnotia.gamebox.user;

import com.pelnotia.gamebox.base.http.upload.UploadData;
import com.pelnotia.gamebox.base.http.upload.UploadInterceptor;
import com.pelnotia.gamebox.base.http.upload.UploadListener;
import com.pelnotia.gamebox.base.http.upload.UploadTask;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.util.AlbumManager;
import com.pelnotia.gamebox.base.util.BitmapUtils;
import com.pelnotia.gamebox.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uploads album images as "post_img" multipart fields, one UploadTask per file path. The manager
 * is both the tasks' listener and their interceptor. As listener, it drops finished tasks from its
 * map and forwards progress, failure and success to its own registered listeners. As interceptor,
 * it compresses each image into the image cache before sending.
 */
public class UploadManager implements UploadListener, UploadInterceptor {

    private static volatile UploadManager instance;
    /**
     * A LinkedHashSet keeps registration order and ignores repeated registrations of the same
     * listener.
     */
    private Set<UploadListener> listeners = new LinkedHashSet<>();
    /**
     * Tasks are keyed by file path. A path present here is still uploading and will not be started
     * again.
     */
    private Map<String, UploadTask> uploadTasks = new HashMap<>();
    private List<PhotoInfo> photos;

    private UploadManager() {
        photos = new ArrayList<>();
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public Map<String, UploadTask> getUploadTasks() {
        return uploadTasks;
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public void removePhoto(String filePath) {
        // Only the first PhotoInfo with a matching filePath is removed.
        for (Iterator<PhotoInfo> it = photos.iterator(); it.hasNext(); ) {
            PhotoInfo pic = it.next();
            if (pic.filePath.equals(filePath)) {
                it.remove();
                break;
            }
        }
    }

    public void startUploads(List<AlbumManager.ImageItem> paths) {
        if (paths == null) return;

        Map<String, String> params = new HashMap<>();
        // The token is read once per call, and the same params map is shared by every task created
        // in this batch.
        params.put("token", UserManager.getToken());

        for (AlbumManager.ImageItem item : paths) {
            // Failed and finished uploads are removed from the map, so the same path can be
            // started again later.
            if (uploadTasks.get(item.path) != null) continue;

            UploadData data = new UploadData();
            data.filePath = item.path;
            data.fieldName = "post_img";
            data.params = params;
            data.url = "https://upload.example/app.php/CirclePublish/upload";

            UploadTask task = new UploadTask(data, this);
            // The interceptor is set before start so that compression can apply to the upload.
            task.setInterceptor(this);
            task.start();
            uploadTasks.put(item.path, task);
        }
    }


    @Override
    public void onProgress(String filePath, long current, long total) {
        if (listeners.size() > 0) {
            for (UploadListener listener : listeners) {
                listener.onProgress(filePath, current, total);
            }
        }
    }

    @Override
    public void onFail(String filePath, int errorCode, Exception e) {
        // Removing the task on failure is what allows a retry through startUploads.
        uploadTasks.remove(filePath);
        if (listeners.size() > 0) {
            for (UploadListener listener : listeners) {
                listener.onFail(filePath, errorCode, e);
            }
        }
    }

    @Override
    public void onSuccess(String filePath, ApiResponse response) {
        uploadTasks.remove(filePath);
        // A success also drops the matching PhotoInfo, which a failure does not.
        removePhoto(filePath);
        if (listeners.size() > 0) {
            for (UploadListener listener : listeners) {
                listener.onSuccess(filePath, response);
            }
        }
    }

    @Override
    public UploadData intercept(UploadData uploadData, int flag) {
        if (flag == 0) {
            // The name joins the thread id and the current millis with no separator. For example,
            // thread 12 at millis 1000 gives "121000.jpg" in the image cache directory.
            String imgCachePath = StoragePaths.getImageCacheDir() + Thread.currentThread().getId() + System.currentTimeMillis() + ".jpg";
            boolean success = BitmapUtils.compressFile(uploadData.filePath, imgCachePath);
            if (success) {
                // If compression fails, altFilePath is left unchanged. Flags other than 0 return
                // the data untouched.
                uploadData.altFilePath = imgCachePath;
            }
        }
        return uploadData;
    }
}
