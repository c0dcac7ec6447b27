/*
 * Shows the user's pledge records and lets them redeem. Each page request also returns VIP
 * records, and on the first page these become swipeable header cards above the list. The parent
 * BorrowRecordFragment handles the list, with loadData reading the redeem records from the same
 * response. The redeem button opens a RedeemDialog for the header card currently in view, and a
 * finished redemption reloads the screen. A failed load, or a first page with no VIP records,
 * closes the hosting activity.
 */
package com.pelnotia.gamebox.ui.user;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.ViewPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.BorrowRecordInfo;
import com.pelnotia.gamebox.bean.VipRecordInfo;
import com.pelnotia.gamebox.ui.dialog.RedeemDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ScalePageTransformer;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>Desc：我的抵押
 */
public class MyPledgeFragment extends BorrowRecordFragment implements View.OnClickListener, RedeemDialog.OnRedeemListener {
    /**
     * Reassigned on every successful page, but the header pager is built from it only on page 1.
     * onClick indexes it by the pager's current page.
     */
    private List<VipRecordInfo> vipRecords;
    private ViewPager viewPager;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_my_pledge;
    }

    @Override
    protected boolean isLoanMode() {
        // Returns false so the parent BorrowRecordFragment runs in its non-loan mode.
        return false;
    }

    @Override
    protected void showErrorView() {
        super.showErrorView();
        // An error closes the hosting activity as well as showing the error view.
        finishActivity();
    }

    @Override
    protected List<BorrowRecordInfo> loadData(int action, ApiResponse response, Call callback) {
        // Reads only the redeem record list at data.redeem_record. The VIP records in the same
        // response are handled in onRequestSuccess.
        return response.parseList("data.redeem_record", BorrowRecordInfo.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewAndClick(R.id.btn_redeem_now, this);
        refreshHelper.showState(0);
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("dia_vip/getRedeemHomepageV2");
        request.setRequestId(1361);
        request.setRequestType(0);
        // page is the parent's page counter, so the first request sends page 1.
        request.addParam("page", page);
        return request.execute(this);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        vipRecords = response.parseList("data.vip_record", VipRecordInfo.class);
        // Only the first page closes the screen when there are no VIP records. Later pages with
        // none still go on to the parent.
        if (CommonUtils.isEmpty(vipRecords) && page == 1) {
            ToastUtils.showResText(R.string.tip_data_error);
            finishActivity();
            return;
        }
        if (page == 1) {
            // Header cards come from the first page alone. Later pages leave the pager as it is.
            setupHeaderPager();
        }
        // Parent handling runs last, so it is reached only when the page was not rejected above.
        super.onRequestSuccess(requestId, response, callback);
    }

    private void setupHeaderPager() {
        viewPager = findView(R.id.vp_dvip);

        List<View> views = new ArrayList<View>();
        for (int i = 0, size = vipRecords.size(); i < size; i++) {
            VipRecordInfo info = vipRecords.get(i);
            // The pager is passed as parent with attachToRoot false. This gives the card the
            // pager's layout params, and ViewPagerAdapter attaches it later.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mypledge_header, viewPager, false);
            TextView tv_borrow_sum = view.findViewById(R.id.tv_pledge);
            TextView tv_redeem_sum = view.findViewById(R.id.tv_ransom);
            TextView tv_redeem_quota = view.findViewById(R.id.tv_can_redeem);
            TextView tv_expires = view.findViewById(R.id.tv_expires);
            TextView tv_vip_level = view.findViewById(R.id.tv_dvip_lv);

            tv_borrow_sum.setText(String.valueOf(info.loan_sum));
            tv_redeem_sum.setText(String.valueOf(info.redeem_sum));
            // redeem_quota is formatted into the tip_can_redeem_ string template rather than shown
            // raw.
            tv_redeem_quota.setText(getString(R.string.tip_can_redeem_, info.redeem_quota));
            tv_expires.setText(info.dia_vip_expires);
            tv_vip_level.setText(info.vip_level);
            views.add(view);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // false keeps the normal page drawing order. The transformer is applied to every page as
        // it scrolls.
        viewPager.setPageTransformer(false, new ScalePageTransformer(.9f));
        SmartTabLayout indicator = findView(R.id.indicator);
        indicator.setViewPager(viewPager);
        // A single VIP record gives a single page, so the indicator is hidden.
        if (vipRecords.size() == 1) indicator.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
        // RedeemDialog callback after a redemption. Reloads so the header cards and record list
        // show the new amounts.
        reload(true);
    }

    @Override
    public void onClick(View v) {
        // A user whose is_dia_vip is 0 gets a toast and no dialog.
        if (UserManager.getUser().is_dia_vip == 0) {
            ToastUtils.showResText(R.string.tip_dvip_outdate);
            return;
        }
        // viewPager stays null until a first page has succeeded, so a tap before that does
        // nothing.
        if (viewPager != null && !CommonUtils.isEmpty(vipRecords)) {
            int currentItem = viewPager.getCurrentItem();
            // Pages were built in list order, so the visible card maps straight to a record. For
            // example, the second card is vipRecords.get(1).
            VipRecordInfo vipRecord = vipRecords.get(currentItem);
            RedeemDialog redeemDialog = RedeemDialog.newInstance(vipRecord.redeem_quota, vipRecord.expires_in);
            redeemDialog.setOnRedeemListener(this);
            redeemDialog.showSelf();
        }
    }
}
