/*
 * Base for screens that list games from paged API responses, with each page parsed into GameInfo
 * rows. Each row shows either an open button for sdk_version 3 games or a download button. The
 * fragment registers with the DownloadManager singleton in onCreate and unregisters in onDestroy.
 * downloadButtons maps game id to the row's currently bound DownloadButton, so onDownloadChanged
 * events reach only rows that are bound. Clicking a row opens GameDetailActivity for that game.
 */
package com.pelnotia.gamebox.ui.game;

import okhttp3.Call;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.DownloadInfo;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.service.DownloadInfoCallback;
import com.pelnotia.gamebox.ui.little_game.SmallGameActivity;
import com.pelnotia.gamebox.user.DownloadManager;
import com.pelnotia.gamebox.view.DownloadButton;

import java.text.DecimalFormat;
import java.util.List;

public abstract class GameListFragment extends SimpleListFragment<GameInfo> implements DownloadInfoCallback {
    /**
     * Maps a game id to the button currently bound for it. Because rows are recycled, bindItem
     * removes a button's old entry before reuse, so each button appears under only one id.
     */
    protected SparseArray<DownloadButton> downloadButtons = new SparseArray<>();
    protected DownloadManager downloadManager = DownloadManager.getInstance();

    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    protected List<GameInfo> loadData(int page, ApiResponse response, Call callback) {
        return response.parseList(GameInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener added here is removed in onDestroy(); keep the two paired.
        downloadManager.addListener(this);
    }

    @Override
    protected int getItemLayout(int i) {
        return R.layout.item_game;
    }

    /**
     * A download count of 0 or less returns the score alone. Below 10000 the raw count is used;
     * below 100000000 it is divided by 10000 and given the unit_w suffix; beyond that it is
     * divided by 100000000 and given the unit_y suffix. The "#.##" format keeps at most two
     * decimals: 123456 gives 12.35 with unit_w, and 250000000 gives 2.5 with unit_y.
     */
    protected String formatPlayerNum(GameInfo info) {
        if (info.dow_num <= 0) {
            return info.game_score;
        }
        String num;
        if (info.dow_num < 10000) {
            num = String.valueOf(info.dow_num);
        } else if (info.dow_num < 100000000) {
            num = decimalFormat.format(info.dow_num / 10000.0) + ResourceUtils.getString(R.string.unit_w);
        } else {
            num = decimalFormat.format(info.dow_num / 100000000.0) + ResourceUtils.getString(R.string.unit_y);
        }
        return ResourceUtils.getFormattedString(R.string.game_player_num_x, info.game_score, num);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, GameInfo game, int position) {
        holder.getViewWithTag(R.id.iv_icon, game.icon);
        holder.getViewWithTag(R.id.tv_name, game.game_name);
        holder.getViewWithTag(R.id.tv_scores, formatPlayerNum(game));
        holder.getViewWithTag(R.id.tv_desc, game.features);

        // For version 3 games the download button is hidden but stays in the layout, and its old
        // id entry is dropped so download events for the game it last showed no longer reach it.
        if (game.sdk_version == 3) {
            Button btnOpen = (Button) holder.getView(R.id.btn_open);
            btnOpen.setVisibility(View.VISIBLE);
            DownloadButton recycledButton = (DownloadButton) holder.getView(R.id.dbtn_download);
            recycledButton.setVisibility(View.INVISIBLE);
            int staleIndex = downloadButtons.indexOfValue(recycledButton);
            if (staleIndex >= 0) {
                downloadButtons.removeAt(staleIndex);
            }
            btnOpen.setText(R.string.toPlay);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null game_url makes the open button do nothing.
                    if (game.game_url != null) {
                        SmallGameActivity.start(game.id, game.game_url);
                    }
                }
            });
        } else {
            holder.getView(R.id.btn_open).setVisibility(View.INVISIBLE);
            DownloadButton btnDownload = (DownloadButton) holder.getView(R.id.dbtn_download);
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setStatusText(ResourceUtils.getString(R.string.download));
            int staleIndex = downloadButtons.indexOfValue(btnDownload);
            if (staleIndex >= 0) {
                downloadButtons.removeAt(staleIndex);
            }
            downloadButtons.put(game.id, btnDownload);

            // The manager's current download state is checked first. If present it is applied,
            // status 2 shows progress, and the resulting info is replayed through
            // onDownloadChanged so the label matches the current status. Otherwise loadDownload is
            // tried and bound; failing both, the button is set up from the game itself.
            DownloadInfo info = downloadManager.getDownload(game.down_url);
            if (info != null) {
                btnDownload.setInfo(info);
                if (info.status == 2)
                    btnDownload.showProgress();
                onDownloadChanged(btnDownload.getDownloadInfo());
            } else {
                info = downloadManager.loadDownload(game.down_url);
                if (info != null) {
                    btnDownload.bindDownloadInfo(info, true);
                } else {
                    btnDownload.setInfo(game);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        downloadManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item for the clicked position is ignored.
        GameInfo info = adapter.getItem(position);
        if (info != null) {
            GameDetailActivity.start(info.id);
        }
    }

    @Override
    public void onDownloadChanged(DownloadInfo info) {
        // Events for games with no bound button, such as rows never bound or games shown with the
        // open button, are dropped.
        DownloadButton btn = downloadButtons.get(info.gameId);
        if (btn != null) {
            // Status 64 resets the button to the plain download label instead of forwarding the
            // event.
            if (info.status == 64) {
                btn.setStatusText(ResourceUtils.getString(R.string.download));
            } else {
                btn.onDownloadChanged(info);
            }
        }
    }
}
