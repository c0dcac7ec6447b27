/*
 * One-method listener that receives the DownloadInfo whose state changed.
 */
package com.pelnotia.gamebox.service;

import com.pelnotia.gamebox.bean.DownloadInfo;

/**
 * 下载状态变化回调
 */
public interface DownloadInfoCallback {

    void onDownloadChanged(DownloadInfo info);
}
