/*
 * Shows the download records kept by DownloadManager, filtered by accept, as a list whose rows
 * each carry a download button. onViewCreated builds the adapter, registers this fragment as a
 * download listener and loads the rows; loadGames prefers the live download entry over the stored
 * record for each URL. Each bound row's button is remembered by download URL so that
 * onDownloadChanged can update it, and the listener is removed in onDestroyView. Tapping a row
 * with a positive game id opens that game's detail.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.service.DownloadInfoCallback;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.view.DownloadButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的游戏 - 已安装：下载记录中已安装的游戏，按钮打开游戏。
 */
public class MyLocalGameFragment extends BaseFragment implements DownloadInfoCallback, BaseRecyclerAdapter.OnItemClickListener {
    protected BaseRecyclerAdapter<DownloadInfo> adapter;
    /**
     * Filled as rows are bound and keyed by download URL, so a download update reaches the button
     * last bound for that URL.
     */
    private final Map<String, DownloadButton> downloadButtons = new HashMap<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_my_game;
    }

    /**
     * 是否列在本页
     */
    protected boolean accept(DownloadInfo info) {
        // Subclasses override this to pick the rows; here only games whose package is installed
        // pass.
        return CommonUtils.isAppInstalled(getContext(), info.packageName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BaseRecyclerAdapter<DownloadInfo>() {
            @Override
            public void bindItem(BaseViewHolder2 holder, DownloadInfo info, int position) {
                holder.getViewWithTag(R.id.iv_icon, info.imgUrl);
                holder.getViewWithTag(R.id.tv_name, info.name);
                holder.getViewWithTag(R.id.tv_desc, info.versionName);
                DownloadButton button = holder.getView(R.id.dbtn_download);
                button.setInfo(info);
                // 未安装的显示下载状态，不在下载队列中的记录显示为暂停
                if (!CommonUtils.isAppInstalled(getContext(), info.packageName)) {
                    button.bindDownloadInfo(info, DownloadManager.getInstance().getDownload(info.downloadUrl) == null);
                }
                downloadButtons.put(info.downloadUrl, button);
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_my_game;
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Registered before the first load so that changes from then on reach the buttons; it is
        // removed again in onDestroyView.
        DownloadManager.getInstance().addListener(this);
        loadGames();
    }

    private void loadGames() {
        List<DownloadInfo> games = new ArrayList<>();
        for (DownloadInfo record : DownloadManager.getInstance().queryDownloads()) {
            // A live entry from the download queue carries current progress; the stored record is
            // used only when its URL is not in the queue.
            DownloadInfo info = DownloadManager.getInstance().getDownload(record.downloadUrl);
            if (info == null) info = record;
            if (accept(info)) games.add(info);
        }
        adapter.setData(games);
        adapter.notifyDataSetChanged();
        if (games.isEmpty()) {
            showView(R.id.tv_empty);
        } else {
            hideView(R.id.tv_empty);
        }
    }

    @Override
    public void onDestroyView() {
        DownloadManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDownloadChanged(DownloadInfo info) {
        DownloadButton button = downloadButtons.get(info.downloadUrl);
        if (button != null) {
            button.onDownloadChanged(info);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        DownloadInfo info = adapter.getItem(position);
        // A null item, or a row whose gameId is 0 or less, does nothing on tap.
        if (info != null && info.gameId > 0) {
            GameDetailActivity.start(info.gameId);
        }
    }
}
