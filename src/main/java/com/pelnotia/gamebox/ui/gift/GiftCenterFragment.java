/*
 * Pages through the gift list and lets the user claim a gift from its row. Each row shows the gift
 * code with a copy button, a remaining-percentage bar, and a claim button that is disabled once
 * is_get is true. Tapping claim stores the row's item in pendingGift and sends a request under its
 * own id; the success and error callbacks pick out that id, and on success mark the pending item
 * as claimed and redraw, while every other id goes to the parent's handling.
 */
package com.pelnotia.gamebox.ui.gift;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.bean.GiftCenterInfo;

import java.util.List;

import okhttp3.Call;

/**
 * 礼包中心：所有游戏的礼包，领取后显示并可复制卡号。
 */
public class GiftCenterFragment extends SimpleListFragment<GiftCenterInfo> {
    /**
     * Request id of the claim call, distinct from the list page's 1377, so the callbacks can tell
     * the two apart.
     */
    private static final int ACTION_GET_GIFT = 1379;

    /**
     * Holds the item of the latest claim tap; the success handler marks this one, so the last tap
     * before a reply decides which row turns claimed.
     */
    private GiftCenterInfo pendingGift;

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("gift/get_gift_lists");
        request.setRequestId(1377);
        request.setRequestType(0);
        request.addParam("p", page);
        return request.execute(this);
    }

    @Override
    protected List<GiftCenterInfo> loadData(int requestId, ApiResponse response, Call callback) {
        return response.parseList(GiftCenterInfo.class);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_gift_center;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final GiftCenterInfo item, int position) {
        holder.getViewWithTag(R.id.iv_icon, item.icon);
        holder.getViewWithTag(R.id.tv_game_name, item.game_name);
        holder.getViewWithTag(R.id.tv_gift_title, item.giftbag_name);
        holder.getViewWithTag(R.id.tv_desc, item.desribe);
        holder.getViewWithTag(R.id.tv_gift_code, item.novice);
        holder.getView(R.id.tv_copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.copyToClipboard(item.novice);
            }
        });

        // 剩余比例，与游戏详情礼包一致
        double progress = ((double) item.novice_remain_num / item.novice_num) * 100;
        // Values above 50 round down and the rest round up: 3 left of 7 is 42.86 and shows 43, 6
        // of 7 is 85.71 and shows 85, so the bar reads full or empty only at exactly 100 or 0.
        progress = ((progress > 50) ? Math.floor(progress) : Math.ceil(progress));
        ((ProgressBar) holder.getView(R.id.pb_progress)).setSecondaryProgress((int) progress);
        holder.getViewWithTag(R.id.tv_progress, ((int) progress) + "%");

        Button btnGet = holder.getView(R.id.btn_progress);
        // Rows are recycled, so both branches set the code area's visibility and the button's
        // state, text and listener.
        if (item.is_get) {
            holder.getView(R.id.re_gift_code).setVisibility(View.VISIBLE);
            btnGet.setEnabled(false);
            btnGet.setText(R.string.gift_is_get);
            btnGet.setOnClickListener(null);
        } else {
            holder.getView(R.id.re_gift_code).setVisibility(View.GONE);
            btnGet.setEnabled(true);
            btnGet.setText(R.string.gift_not_get);
            btnGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved before sending so that the success callback knows which item to mark.
                    pendingGift = item;
                    HttpRequest request = getRequestHelper();
                    request.setAppPhpPath("gift/get_novice");
                    request.setRequestId(ACTION_GET_GIFT);
                    request.setLoadingView(getLoadingView());
                    request.addParam("gift_id", item.gift_id);
                    request.execute(GiftCenterFragment.this);
                }
            });
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (requestId != ACTION_GET_GIFT) {
            super.onRequestSuccess(requestId, response, callback);
            return;
        }
        // The item is changed in place and the whole list is redrawn, instead of reloading the
        // page.
        pendingGift.is_get = true;
        adapter.notifyDataSetChanged();
        response.showMessageToast();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        if (requestId != ACTION_GET_GIFT) {
            super.onRequestError(requestId, response, callback, e);
            return;
        }
        // On failure the item stays unclaimed and only the server's message is shown.
        response.showMessageToast();
    }
}
