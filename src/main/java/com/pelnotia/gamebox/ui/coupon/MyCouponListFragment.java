/*
 * Shows a paged list of the user's coupons with one status, taken from the fragment arguments.
 * SimpleListFragment calls sendRequest for each page with id 1363, and loadData parses each reply
 * into CouponInfo items. Rows are drawn by MyCouponItem on the item_mycoupon layout.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.CouponInfo;

import java.util.List;

import okhttp3.Call;

public class MyCouponListFragment extends SimpleListFragment<CouponInfo> {

    private int listType;

    public static MyCouponListFragment newInstance(int type) {
        MyCouponListFragment fragment = new MyCouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, listType stays 0 and that value is sent as the status.
            listType = getArguments().getInt("listType");
        }
        // Pages hold 20 items.
        setPageSize(20);
    }

    @Override
    protected List<CouponInfo> loadData(int totalCount, ApiResponse response, Call callback) {
        List<CouponInfo> couponInfos = response.parseList(CouponInfo.class);
        return couponInfos;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CouponInfo item, int position) {


    }

    @Override
    protected BaseRecyclerAdapter<CouponInfo> createAdapter() {
        // Row binding is done by this adapter.
        MyCouponItem adapter = new MyCouponItem(false);
        return adapter;
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("coupon/coupon_status");
        request.setRequestId(1363);
        // The tab index is sent as coupon_status: 1 unused, 2 used, 3 overdue, following the tab
        // order in MyCouponActivity.
        request.addParam("coupon_status", listType);
        request.addParam("page", page);
        return request.execute(this);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyImage(R.drawable.ic_coupon_empty);
        // Only the unused tab gets its own empty text; the other tabs keep the base default.
        if (listType == 1) {
            config.setEmptyText(R.string.tip_coupon_empty);
        }
        config.getRecyclerView().setPadding(0, ViewUtils.dpToPx(14.0F), 0, 0);
        // Turning off change animations redraws changed rows without a cross-fade. A failed cast
        // or a null animator is caught and printed.
        try {
            ((SimpleItemAnimator) config.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_mycoupon;
    }
}
