/*
 * Paged list of game servers from the server-list endpoint with current_date set to 0. sendRequest
 * issues the request for a page. loadData parses the response into GameServerInfo items, and
 * bindItem fills one row per item. Each row shows the icon, game name, server name, a score and
 * player-count line, opening time and features. Tapping the row's info area or its icon opens that
 * game's detail screen.
 */
package com.pelnotia.gamebox.ui.server;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.bean.GameServerInfo;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import okhttp3.Call;

import java.text.DecimalFormat;
import java.util.List;

public class ServerTodayFragment extends SimpleListFragment<GameServerInfo> {
    /**
     * Keeps at most two decimals and drops trailing zeros, so 2.50 prints as 2.5 and 3.00 as 3.
     */
    private DecimalFormat numberFormat = new DecimalFormat("#.##");

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        // A fresh request from getRequestHelper carries the parameters; the returned 1375 is the
        // same id set on it below.
        HttpRequest request1 = getRequestHelper();
        request1.setAppPhpPath("server/get_server_lists");
        request1.setRequestId(1375);
        request1.addParam("p", page);
        // This tab sends current_date 0 where some other server tabs send a date_range; that
        // filter is the only parameter that differs among them.
        request1.addParam("current_date", 0);
        request1.execute(this);
        return 1375;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_server_game;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected List<GameServerInfo> loadData(int requestId, ApiResponse response, Call callback) {
        // Every response is parsed the same way, whatever requestId it carries.
        return response.parseList(GameServerInfo.class);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyText(R.string.tip_list_empty);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
    }

    /**
     * Returns game_score alone when dow_num is zero or negative. Otherwise it abbreviates dow_num
     * and fills both values into the game_player_num_x template. Counts below 10000 are shown as
     * they are, for example 9999.
     */
    protected String formatPlayerCount(GameServerInfo info) {
        if (info.dow_num <= 0) {
            return info.game_score;
        }
        String num;
        if (info.dow_num < 10000) {
            num = String.valueOf(info.dow_num);
        } else if (info.dow_num < 100000000) {
            // From 10000 the count is shown in units of 10000 with unit_w: 25000 gives 2.5.
            // Because of rounding, 99999999 gives 9999.9999, which prints as 10000.
            num = numberFormat.format(info.dow_num / 10000d) + ResourceUtils.getString(R.string.unit_w);
        } else {
            // From 100000000 the count is shown in units of 100000000 with unit_y: 150000000 gives
            // 1.5.
            num = numberFormat.format(info.dow_num / 100000000d) + ResourceUtils.getString(R.string.unit_y);
        }
        return ResourceUtils.getFormattedString(R.string.game_player_num_x, info.game_score, num);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, GameServerInfo item, int position) {
        holder.getViewWithTag(R.id.iv_icon, item.icon);
        holder.getViewWithTag(R.id.tv_game_name, item.game_name);
        holder.getViewWithTag(R.id.server_name, item.server_name);
        holder.getViewWithTag(R.id.tv_scores, formatPlayerCount(item));
        holder.getViewWithTag(R.id.tv_open_time, item.format_start_time);
        holder.getViewWithTag(R.id.tv_desc, item.features);

        // Listeners are replaced on every bind, so a recycled row always opens the game it
        // currently shows.
        LinearLayout serverInfo = holder.getView(R.id.server_info);
        serverInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDetailActivity.start(item.game_id);
            }
        });

        ImageView ivIcon = holder.getView(R.id.iv_icon);
        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDetailActivity.start(item.game_id);
            }
        });
    }
}
