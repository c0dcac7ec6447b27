/*
 * Lists the gift packs for one game page by page and lets a signed-in user claim a pack's code.
 * Pages come from the base list fragment through sendRequest and loadData. bindItem shows each
 * gift with its remaining-stock percentage and either a claim button or the code with a copy
 * action. A claim stores the tapped button and gift in pendingButton and pendingGift, then sends
 * the claim request. onRequestSuccess marks the gift taken and updates the row in place if that
 * button is still in the list.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.GameGiftInfo;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ViewProvider;

import okhttp3.Call;

import java.util.List;

public class GameDetailGiftFragment extends SimpleListFragment<GameGiftInfo> implements View.OnClickListener, View.OnTouchListener, ViewProvider {
    private static final int ACTION_GET_GIFT = 1058;

    private int gameId;
    private Button pendingButton;
    private GameGiftInfo pendingGift;

    private void requestGiftCode(int giftId) {
        // A claim shows the loading view, and its result arrives in onRequestSuccess or
        // onRequestError under this request id.
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("gift/get_novice");
        request.setRequestId(ACTION_GET_GIFT);
        request.setLoadingView(getLoadingView());
        request.addParam("gift_id", giftId);
        request.execute(this);
    }

    public static GameDetailGiftFragment newInstance(int gameId) {
        final Bundle args = new Bundle();
        args.putInt("gameId", gameId);
        final GameDetailGiftFragment fragment = new GameDetailGiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<GameGiftInfo> loadData(int action, ApiResponse response, Call requester) {
        return response.parseList(GameGiftInfo.class);
    }

    @Override
    public void onRequestError(int action, ApiResponse response, Call requester, Exception error) {
        super.onRequestError(action, response, requester, error);
        // The base error handling runs for every request; a failed claim also shows the server's
        // message.
        if (action == ACTION_GET_GIFT) response.showMessageToast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) return;
        gameId = args.getInt("gameId");
    }

    @Override
    public void setupRecyclerView(ListConfig listConfig) {
        super.setupRecyclerView(listConfig);
        listConfig.setShowDivider(false);
        listConfig.setEmptyText(R.string.tip_empty_gift);
        listConfig.getRecyclerView();
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_game_gift;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final GameGiftInfo item, int position) {
        // A rebound row no longer belongs to the pending claim.
        if (holder.getView(R.id.btn_progress) == pendingButton) pendingButton = null;

        holder.getView(R.id.btn_progress).setOnClickListener(this);
        holder.getViewWithTag(R.id.tv_gift_title, item.giftbag_name);
        holder.getViewWithTag(R.id.tv_desc, item.desribe);
        holder.getViewWithTag(R.id.tv_gift_code, item.novice);
        // Copies the code of the item this row was bound with.
        holder.getView(R.id.tv_copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.copyToClipboard(item.novice);
            }
        });
        // Taken gifts get a gray button with no listener and show their code; untaken gifts hide
        // the code and get a claim listener.
        if (item.is_get) {
            holder.getViewWithTag(R.id.btn_progress, R.string.gift_is_get);
            holder.getView(R.id.btn_progress).setBackground(getResources().getDrawable(R.color.gray));
            holder.getView(R.id.btn_progress).setOnClickListener(null);
            holder.getView(R.id.re_gift_code).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.re_gift_code).setVisibility(View.GONE);
            holder.getViewWithTag(R.id.btn_progress, R.string.gift_not_get);
            holder.getView(R.id.btn_progress).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    // A gift with id 0 sends no request. The button and gift are stored before the
                    // request so the success callback knows which row and gift to update.
                    if (item.id != 0) {
                        pendingButton = (Button) v;
                        pendingGift = item;
                        requestGiftCode(item.id);
                    }
                }
            });
        }

        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.pb_progress);
        // The remaining share is computed in double to avoid integer division. Values above 50
        // round down and the rest round up: 1 of 3 left gives 33.3, shown as 34%; 2 of 3 left
        // gives 66.7, shown as 66%.
        double progress = ((double) item.novice_remain_num / item.novice_num) * 100;
        progress = ((progress > 50) ? Math.floor(progress) : Math.ceil(progress));
        progressBar.setSecondaryProgress((int) progress);
        holder.getViewWithTag(R.id.tv_progress, ((int) progress) + "%");
    }

    @Override
    public void onClick(View v) {
        // For the button id, this shows either a login prompt or a fixed toast; no request is sent
        // from here.
        switch (v.getId()) {
            case R.id.btn_progress:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                } else {
                    ToastUtils.showText("领取成功");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int sendRequest(int pageNo, HttpRequest request) {
        // Pages are fetched by game id, with pageNo passed as "p".
        request.setAppPhpPath("gift/get_gift_lists");
        request.setRequestId(1378);
        request.setRequestType(0);
        request.addParam("game_id", gameId);
        request.addParam("p", pageNo);
        return request.execute(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Never consumes touches.
        return false;
    }

    @Override
    public void onRequestSuccess(int action, ApiResponse response, Call requester) {
        // The base handler runs for every success, including claims.
        super.onRequestSuccess(action, response, requester);
        if (action == ACTION_GET_GIFT) {
            // The claimed gift keeps its taken state and code, so a rebound row shows them too.
            pendingGift.is_get = true;
            // The code from "data.novice" replaces the stored one when present; otherwise the old
            // value stays.
            pendingGift.novice = response.optString("data.novice", pendingGift.novice);
            // findContainingItemView returns null if the button is no longer inside the list, so
            // only a row still showing gets updated. bindItem nulls pendingButton when its row is
            // rebound.
            View itemView = pendingButton == null ? null
                    : refreshHelper.getRecyclerView().findContainingItemView(pendingButton);
            if (itemView != null) {
                pendingButton.setOnClickListener(null);
                pendingButton.setText(R.string.gift_is_get);
                pendingButton.setBackground(getResources().getDrawable(R.color.gray));

                ((TextView) itemView.findViewById(R.id.tv_gift_code)).setText(pendingGift.novice);
                itemView.findViewById(R.id.re_gift_code).setVisibility(View.VISIBLE);
            }
            // Cleared so a later rebind or claim starts fresh; the content view then replaces the
            // loading view.
            pendingButton = null;
            showContentView();
            response.showMessageToast();
        }
    }

    @Override
    public View getScrollableView() {
        // No scrollable view is exposed for this tab.
        return null;
    }
}
