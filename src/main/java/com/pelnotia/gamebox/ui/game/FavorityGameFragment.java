/*
 * Lists the games the user has collected and opens game details when a row is clicked. Each page
 * is loaded from game/my_collect_game, with the page number sent as "p". Each row's button shows
 * the collected label; tapping it asks for confirmation in a TipDialog. Confirming sends
 * game/collect_game with status 0 for that game. When that request succeeds the game's row is
 * removed locally, and the empty view appears once no rows remain.
 */
package com.pelnotia.gamebox.ui.game;

import okhttp3.Call;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.GameInfo;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import java.util.List;

public class FavorityGameFragment extends SimpleListFragment<GameInfo> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) return;

        getArguments().getInt("listType");
    }

    @Override
    protected int getItemLayout(int itemType) {
        return R.layout.item_game;
    }

    @Override
    public void onItemClick(View v, int position) {
        GameInfo item = adapter.getItem(position);
        if (item != null) GameDetailActivity.start(item.id);
    }

    @Override
    protected List<GameInfo> loadData(int page, ApiResponse response, Call callback) {
        // The response is parsed directly as a list of GameInfo, without a nested path.
        return response.parseList(GameInfo.class);
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("game/my_collect_game");
        request.setRequestId(requestId);
        request.addParam("p", page);
        request.execute(this);
        return requestId;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, GameInfo item, int viewType) {
        holder.getViewWithTag(R.id.iv_icon, item.icon);
        holder.getViewWithTag(R.id.tv_name, item.game_name);
        holder.getViewWithTag(R.id.tv_scores, String.valueOf(item.game_score));
        Button button = (Button) holder.getView(R.id.btn_open);
        button.setText(R.string.collected);
        // The holder is stored on the button so the click can find the row's current data
        // position, which may differ from the one at bind time after earlier removals.
        button.setTag(holder);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消收藏游戏
                final int position = adapter.getDataPosition((BaseRecyclerAdapter.BaseViewHolder2) v.getTag());
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setContentRes(R.string.tip_cancel_collection);
                builder.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is looked up again when the user confirms; if that position no
                        // longer holds data, nothing is sent.
                        final GameInfo item = adapter.getItem(position);
                        if (item == null) return;
                        HttpRequest request = getRequestHelper();
                        request.setAppPhpPath("game/collect_game");
                        request.setRequestId(1023);
                        request.addParam("game_id", item.id);
                        request.addParam("status", 0);
                        request.execute(new HttpRequest.Callback() {
                            @Override
                            public void onRequestError(int taskId, ApiResponse response, Call callback, Exception e) {
                                // The row stays in place on failure; only a toast reports it.
                                ToastUtils.showResText(R.string.tip_operation_fail);
                            }

                            @Override
                            public void onRequestSuccess(int taskId, ApiResponse response, Call callback) {
                                // Removes the row that still holds this game. When the last row
                                // goes, the empty view appears.
                                for (int i = 0; i < adapter.getDataCount(); i++) {
                                    // Matched by reference rather than by the saved position,
                                    // because the list may have changed while the request was in
                                    // flight.
                                    if (adapter.getItem(i) == item) {
                                        adapter.removeItem(i);
                                        break;
                                    }
                                }
                                if (adapter.getDataCount() == 0) showEmptyView();
                            }
                        });
                    }
                });
                builder.show();
            }
        });
    }


    @Override
    public void setupRecyclerView(ListConfig conf) {
        super.setupRecyclerView(conf);
        // Text for the empty view, which also appears after the last collected game is removed.
        conf.setEmptyText(R.string.tip_collect_empty);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.simple_recycleview;
    }
}
