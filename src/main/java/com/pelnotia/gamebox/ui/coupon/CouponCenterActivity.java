/*
 * Coupon center screen. It shows three tabs of CouponCenterFragment with list types 1, 2 and 3,
 * above a header for coupon group 1. Request 1371 loads the group, and bindData fills the header
 * and a horizontal coupon list from it. The receive button sends request 1372 to buy the group.
 * When that succeeds, a message is shown and the group is reloaded, so the button, the count and
 * the list reflect the purchase.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CouponInfoList;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CouponCenterActivity extends TitleActivity {
    /**
     * The last parsed group. It stays null until request 1371 succeeds, and bindData depends on
     * it.
     */
    private CouponInfoList couponInfoList;
    private NoviceCouponItem moduleAdapter;

    private void bindData() {
        Log.d("bindData", "bindData: " + couponInfoList);
        // A positive can_buy_count wires the button to buy. Zero or less disables it and shows the
        // already-received label.
        if (couponInfoList.can_buy_count > 0) {
            setViewValue(R.id.btn_to_receive, "收入囊中");
            findView(R.id.btn_to_receive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyCouponGroup(1);
                }
            });
        } else {
            findView(R.id.btn_to_receive).setEnabled(false);
            setViewValue(R.id.btn_to_receive, "已领取");
        }
        // The novice coupon section is hidden when the group contains no coupons.
        findView(R.id.novice_coupon).setVisibility(couponInfoList.coupon.size() == 0 ? View.GONE : View.VISIBLE);
        setViewValue(R.id.tv_draw_text, couponInfoList.title);
        setViewValue(R.id.tv_description, couponInfoList.description);
        setViewValue(R.id.tv_people_num, couponInfoList.times + "人已领取");
        RecyclerView recyclerView = findView(R.id.rv_coupon_module);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A new adapter is created on every bind, so the reload after a purchase replaces the
        // whole horizontal list.
        moduleAdapter = new NoviceCouponItem();
        moduleAdapter.setData(couponInfoList.coupon);
        recyclerView.setAdapter(moduleAdapter);
    }


    /**
     * Id 1371 routes the reply to the first case of onRequestSuccess.
     */
    private void loadGroupDetail(int id) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("coupon_group/detail");
        request.setRequestId(1371);
        request.addParam("id", id);
        request.execute(this);

    }


    private void initTabs() {
        SmartTabLayout tabLayout = findView(R.id.tab);
        ViewPager viewPager = findView(R.id.vp_content);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.selected));
        titles.add(getString(R.string.com_coupon));
        titles.add(getString(R.string.ex_coupon));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CouponCenterFragment.newInstance(1));
        fragments.add(CouponCenterFragment.newInstance(2));
        fragments.add(CouponCenterFragment.newInstance(3));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every tab's fragment alive once the pager has
        // created it.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Id 1372 routes the reply to the second case of onRequestSuccess. A loading view is shown
     * while the request runs.
     */
    private void buyCouponGroup(int id) {
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("coupon_group/buy_coupon_group");
        request.setRequestId(1372);
        request.setLoadingView(showLoading());
        request.addParam("id", id);
        request.execute(this);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception exception) {
        super.onRequestError(requestId, response, callback, exception);
    }

    /**
     * Opens the user's own coupon list.
     */
    public void onClick(View view) {
        CommonUtils.startActivityFromTop(MyCouponActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as MyCouponActivity, so this screen has the same tab and pager ids
        // that initTabs looks up.
        setContentView(R.layout.act_mycoupon);
        titleBar.setTitle(R.string.coupon_center);
        setViewValue(R.id.btn_get_coupon, R.string.my_coupon);
        initTabs();
        // Group id 1 is fixed here, in the purchase call and in the reload after a purchase.
        loadGroupDetail(1);
    }


    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        switch (requestId) {
            case 1371: {
                couponInfoList = response.parseData(CouponInfoList.class);
                // A reply that fails to parse shows the data-error tip and closes the screen
                // instead of binding a null group.
                if (couponInfoList == null) {
                    ToastUtils.showResText(R.string.tip_data_error);
                    finish();
                    return;
                }
                bindData();
                break;
            }
            case 1372: {
                response.showMessageToast();
                // Reloads the group so the header reflects the new can_buy_count and times.
                loadGroupDetail(1);
                break;
            }
        }
    }
}
