/*
 * Callbacks of one upload, posted to the main thread by UploadTask; a task delivers at most one of
 * onSuccess and onFail.
 */
package com.pelnotia.gamebox.base.http.upload;

import com.pelnotia.gamebox.base.http.ApiResponse;

/**
 * 文件上传监听
 *
 */
public interface UploadListener {

    void onProgress(String path, long length, long total);

    void onSuccess(String path, ApiResponse response);

    void onFail(String path, int failCode, Exception e);
}
