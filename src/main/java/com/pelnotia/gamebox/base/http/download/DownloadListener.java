/*
 * Callback contract for a download: start with the total size, periodic progress, then either
 * success with the file or an error with a code.
 */
package com.pelnotia.gamebox.base.http.download;

import java.io.File;

/**
 * http下载监听
 */
public interface DownloadListener {
    void onStart(Object tag, long total);

    void onSuccess(Object tag, File file);

    void onError(Object tag, int code, Exception e);

    void onProgress(Object tag, long finished, long total);
}
