/*
 * Takes the package name from the intent's data URI and updates every stored download record for
 * that package.
 */
package com.pelnotia.gamebox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.user.DownloadManager;

/**
 * 应用安装/卸载广播：已下载的游戏安装后状态改为 32（打开），卸载后改为 64（重新下载），并通知监听者。
 */
public class InstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) return;
        String packageName = intent.getData().getSchemeSpecificPart();
        // Every action other than ACTION_PACKAGE_ADDED is treated as removal and sets 64.
        int status = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? 32 : 64;
        DownloadManager manager = DownloadManager.getInstance();
        for (DownloadInfo record : manager.queryDownloads()) {
            if (!packageName.equals(record.packageName)) continue;
            // 内存中的下载任务与按钮持有同一对象
            DownloadInfo info = manager.getDownload(record.downloadUrl);
            // Records with no in-memory copy are updated from the query result itself.
            if (info == null) info = record;
            info.status = status;
            manager.saveDownload(info);
            manager.notifyListeners(info);
        }
    }
}
