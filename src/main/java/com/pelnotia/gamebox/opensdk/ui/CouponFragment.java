/*
 * Paged list of coupons for one game and list price. create packs the game id, the price in fen
 * and the current coupon id as arguments, which createAdapter and sendRequest read back. Tapping a
 * usable coupon passes it to the SelPayTypeFragment in R.id.content and removes this list.
 */
package com.pelnotia.gamebox.opensdk.ui;

import android.os.Bundle;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.CouponInfo;
import com.pelnotia.gamebox.ui.coupon.MyCouponItem;

import java.util.List;

import okhttp3.Call;

/**
 * 支付页的代金券选择：列出本次支付可用的代金券，选中的交回支付方式页
 */
public class CouponFragment extends SimpleListFragment<CouponInfo> {

    public static CouponFragment create(String gameId, int listPriceFen, int couponId) {
        Bundle args = new Bundle();
        args.putString("gameId", gameId);
        args.putInt("listPrice", listPriceFen);
        args.putInt("couponId", couponId);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter<CouponInfo> createAdapter() {
        MyCouponItem couponAdapter = new MyCouponItem(true);
        // Giving the adapter the current coupon id lets it show which coupon is applied.
        // getArguments is only filled when the fragment comes from create.
        couponAdapter.selectedId = getArguments().getInt("couponId");
        return couponAdapter;
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("pay/coupon_list");
        request.setRequestId(1142);
        request.addParam("game_id", getArguments().getString("gameId"));
        // pay_amount is the list price in fen, as passed to create.
        request.addParam("pay_amount", getArguments().getInt("listPrice"));
        request.addParam("page", page);
        return request.execute(this);
    }

    @Override
    protected List<CouponInfo> loadData(int requestId, ApiResponse response, Call callback) {
        return response.parseList(CouponInfo.class);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_mycoupon;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CouponInfo couponInfo, int position) {
    }

    @Override
    public void onItemClick(View v, int position) {
        CouponInfo couponInfo = adapter.getItem(position);
        // 只有可用状态的券能选
        if (couponInfo.status != 1) return;
        // The cast requires the fragment found in R.id.content to be a SelPayTypeFragment, or a
        // ClassCastException is thrown.
        SelPayTypeFragment payTypeFragment = (SelPayTypeFragment) getFragmentManager().findFragmentById(R.id.content);
        payTypeFragment.applyCoupon(couponInfo.id, couponInfo);
        // Removing itself after applying the coupon shows the pay-type page again; commit is
        // asynchronous, so the removal runs after this method returns.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
