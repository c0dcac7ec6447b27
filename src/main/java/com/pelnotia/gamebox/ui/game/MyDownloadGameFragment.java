/*
 * Reuses the installed-games list with its filter inverted, so the rows are download records whose
 * package is not installed.
 */
package com.pelnotia.gamebox.ui.game;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;

/**
 * 我的游戏 - 下载中：尚未安装的下载记录，按钮暂停、继续或安装。
 */
public class MyDownloadGameFragment extends MyLocalGameFragment {

    @Override
    protected boolean accept(DownloadInfo info) {
        return !CommonUtils.isAppInstalled(getContext(), info.packageName);
    }
}
