/*
 * Paged list of coin records, where group headers and entries share one list and get different
 * layouts by type. loadData reads each page: it shows or hides the locked-coin section from the
 * locked balance, stores the server's has_more flag and returns the record list. isFullPage
 * returns that flag, so paging continues only while the server reports more. A VideoEvent with
 * what 4 reloads the list from the start, and the unlock button opens the unlock screen.
 */
package com.pelnotia.gamebox.ui.coin;

import okhttp3.Call;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.bean.CoinRecordInfo;
import com.pelnotia.gamebox.event.VideoEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 金币明细
 */
public class CoinRecordFragment extends SimpleListFragment<CoinRecordInfo> {

    private boolean hasMore;
    private int lockedBalance;

    @Override
    protected List<CoinRecordInfo> loadData(int requestId, ApiResponse response, Call callback) {
        // Locked balance is read from data.bgcg_balance; zero, negative or missing hides the whole
        // locked section with its divider.
        lockedBalance = response.optInt("data.bgcg_balance", 0);
        if (lockedBalance <= 0) {
            hideView(R.id.ll_lock_coin);
            hideView(R.id.v_lock_coin_line);
        } else {
            showView(R.id.ll_lock_coin);
            showView(R.id.v_lock_coin_line);
            setViewValue(R.id.tv_coin_count, String.valueOf(lockedBalance));
        }
        // Stored here for isFullPage; only a value of exactly 1 allows a next page.
        hasMore = response.optInt("data.has_more", 0) == 1;
        return response.parseList("data.record_list", CoinRecordInfo.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets 15 rows per page; sendRequest passes listPageSize as the row count.
        setPageSize(15);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_coin_record;
    }

    @Override
    protected int getItemViewType(CoinRecordInfo info) {
        return info.type;
    }

    @Override
    protected int getItemLayout(int viewType) {
        // Type 0 uses the group layout; every other type value, not only 1, uses the entry layout.
        return viewType == 0 ? R.layout.item_coin_record_group : R.layout.item_coin_record_child;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CoinRecordInfo item, int position) {
        // type 0: date group header, type 1: record entry
        switch (item.type) {
            case 0:
                holder.getViewWithTag(R.id.tv_title, item.time);
                holder.getViewWithTag(R.id.tv_pay, getString(R.string.pay_x, item.sub));
                holder.getViewWithTag(R.id.tv_earn, getString(R.string.earn_x, item.add));
                View topLine = holder.getView(R.id.v_top_line);
                // The first header has no top divider.
                topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                break;
            case 1:
                holder.getViewWithTag(R.id.iv_icon, item.icon);
                holder.getViewWithTag(R.id.tv_title, item.remark);
                holder.getViewWithTag(R.id.tv_time, item.time);
                holder.getViewWithTag(R.id.tv_result, item.num);

                View line = holder.getView(R.id.line);
                // An entry's divider is hidden when the next item starts a new group; the last
                // item keeps it. For items header, entry, entry, header, entry, the entry at
                // position 2 hides its line and the one at position 4 shows it.
                if (position < adapter.getDataCount() - 1 && adapter.getItem(position + 1).type == 0) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int sendRequest(int targetPage, HttpRequest request) {
        request.setAppPhpPath("coin/record_lists");
        request.setRequestId(1029);
        request.addParam("page", targetPage);
        request.addParam("row", listPageSize);
        request.setRequestType(0);
        request.execute(this);
        // The returned id matches the one set on the request.
        return 1029;
    }

    @Override
    protected boolean isFullPage(int size) {
        return hasMore;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserEvent(VideoEvent event) {
        if (4 == event.what) {
            // Reload restarts from the first page.
            refreshHelper.refresh();

        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        EventBusHelper.register(this);
        findViewAndClick(R.id.tv_unlocked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivityFromTop(RegularUnLockCoinActivity.class);
            }
        }) ;
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        // Pull-to-refresh and load-more are on, and an empty result shows the record-empty image
        // and text.
        config.setRefreshEnabled(true);
        config.setLoadMoreEnabled(true);
        config.setEmptyImage(R.drawable.ic_assets_empty);
        config.setEmptyText(R.string.tip_coin_record_empty);
    }

}
