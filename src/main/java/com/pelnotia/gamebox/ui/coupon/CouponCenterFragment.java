/*
 * Shows a paged list of coupon-center coupons of one type, taken from the fragment arguments.
 * SimpleListFragment calls sendRequest for each page with id 1364 and hands the reply to loadData,
 * which parses CouponInfo items. Rows are drawn by UsableCouponItem, which receives this
 * fragment's own HttpRequest. Tapping a row opens CouponDetailActivity for that coupon's id.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.os.Bundle;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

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

public class CouponCenterFragment extends SimpleListFragment<CouponInfo> {
    /**
     * The fragment's own request, separate from the one the base class passes to sendRequest. It
     * is given to the row adapter and cancelled when the view is destroyed.
     */
    private HttpRequest request;
    private int listType;

    public static CouponCenterFragment newInstance(int type) {
        CouponCenterFragment fragment = new CouponCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("listType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, listType stays 0 and that value is sent as the type.
            listType = getArguments().getInt("listType");
        }
        setPageSize(20);
        request = new HttpRequest();
        // Attaches the fragment's loading view to the request that the row adapter uses.
        request.setLoadingView(getLoadingView());
    }

    @Override
    protected List<CouponInfo> loadData(int totalCount, ApiResponse response, Call callback) {
        List<CouponInfo> couponInfos = response.parseList(CouponInfo.class);
        return couponInfos;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests started through the adapter's request, so no replies arrive after the
        // view is gone.
        request.cancelAll();
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CouponInfo item, int position) {
    }

    @Override
    public void onItemClick(View view, int position) {
        // adapter comes from the base class and holds the rows built by createAdapter.
        CouponDetailActivity.start(getContext(), adapter.getItem(position).id);
    }

    @Override
    protected BaseRecyclerAdapter<CouponInfo> createAdapter() {
        UsableCouponItem adapter = new UsableCouponItem(request);
        return adapter;
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("coupon/coupon_list");
        request.setRequestId(1364);
        request.addParam("type", listType);
        request.addParam("page", page);
        // The result of execute is passed back to the base list logic.
        return request.execute(this);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyImage(R.drawable.ic_coupon_empty);
        config.getRecyclerView().setPadding(0, ViewUtils.dpToPx(14.0F), 0, 0);
        // No item decoration is set, so rows are separated only by their own layout.
        config.setItemDecoration(null);
        // Turning off change animations lets notifyItemChanged redraw a row in place without a
        // cross-fade. The cast fails when the animator is not a SimpleItemAnimator or is null, and
        // that exception is only printed.
        try {
            ((SimpleItemAnimator) config.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_coupon;
    }
}
