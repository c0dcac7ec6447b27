/*
 * Discover tab built on the inherited circle list, adding a banner header, a sort popup and
 * pull-to-refresh. reload resets to page 1, fetches the banner if needed and sends the list
 * request through the inherited sendRequest. Replies go to the superclass first, and only the
 * banner reply (request 1117) is handled here. Choosing a sort sets the inherited orderBy to
 * "time", "post" or "people" and reloads. Header buttons open circle creation (login required) and
 * QR scanning.
 */
package com.pelnotia.gamebox.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.BannerInfo;
import com.pelnotia.gamebox.helper.QrCodeHelper;
import com.pelnotia.gamebox.third.UmengEvents;
import com.pelnotia.gamebox.ui.dialog.TransparentPopupWindow;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.Banner;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import okhttp3.Call;

import java.util.List;

public class DiscoverCircleFragment extends CircleListFragment implements View.OnClickListener, SpringView.OnFreshListener {

    private Banner banner;
    private TextView tvReorder;

    private TextView tvNewest;
    private TextView tvDynamicNumber;
    private TextView tvMemberNumber;

    /**
     * Created on the first tap of tv_reorder. tvNewest, tvDynamicNumber and tvMemberNumber exist
     * only after that, so updateSortIcons must not run before it.
     */
    private PopupWindow reorderPopup;

    /**
     * Fetches only while the banner reports itself empty, so refreshes after banners are shown do
     * not ask again. It is called both when the header is built and on each reload.
     */
    private void loadBanner() {
        if (banner.isEmpty()) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("circle/banner");
            request.setRequestId(1117);
            request.execute(this);
        }
    }

    /**
     * Puts the checkmark on the option matching orderBy and clears it from the other two. Any
     * other orderBy value leaves the icons as they are.
     */
    private void updateSortIcons() {
        switch (orderBy) {
            case "post":
                tvDynamicNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chose, 0);
                tvNewest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMemberNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case "people":
                tvMemberNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chose, 0);
                tvDynamicNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvNewest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;

            case "time":
                tvNewest.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chose, 0);
                tvDynamicNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMemberNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
    }

    /**
     * 显示 banner
     */
    private void showBanner(List<BannerInfo> data) {
        banner.setVisibility(View.VISIBLE);
        // 不显示标题
        banner.setIsShowTitle(false);
        banner.setFixedSide(0);
        // 3:1 比例
        banner.setRatio(0.34f);
        // 指示器距离底部的距离
        banner.setDotBottomMargin(ViewUtils.dpToPx(8.0f));
        // 指示器之间的距离
        banner.setDotSpaceWidth(ViewUtils.dpToPx(4.0f));
        // 显示 banner
        banner.showBanners(data, null);
    }

    /**
     * Built once. updateSortIcons at build time reflects the current orderBy; later changes are
     * redrawn by the click handlers.
     */
    private void showReorderPopup() {
        if (reorderPopup == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_circle_list_reorder, null, false);
            tvNewest = contentView.findViewById(R.id.tv_newest);
            tvNewest.setOnClickListener(this);
            tvDynamicNumber = contentView.findViewById(R.id.tv_dynamic_number);
            tvDynamicNumber.setOnClickListener(this);
            tvMemberNumber = contentView.findViewById(R.id.tv_member_number);
            tvMemberNumber.setOnClickListener(this);

            updateSortIcons();
            reorderPopup = new TransparentPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        reorderPopup.showAsDropDown(tvReorder);
    }

    private SpringView springView;

    @Override
    public void reload(boolean clearData) {
        page = 1;
        loadBanner();
        requestId = sendRequest(page, getRequestHelper());
    }

    @Override
    public void onLoadmore() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_discover_circle;
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_discover_circle_banner, parent, false);
        banner = view.findViewById(R.id.circle_banner);

        tvReorder = view.findViewById(R.id.tv_reorder);
        tvReorder.setOnClickListener(this);
        loadBanner();

        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        findViewAndClick(R.id.tv_create_circle, this);
        findViewAndClick(R.id.tv_scan, this);
        findViewAndClick(R.id.tv_circle_rank, this);

        // Pull-to-refresh is handled by this SpringView, whose onRefresh reloads; the list's own
        // refresh is switched off in setupRecyclerView.
        springView = (SpringView) findView(R.id.springview);
        springView.setEnableHeader(true);
        DefaultHeader header = new DefaultHeader(getContext(), R.drawable.default_loading, R.drawable.arrow);
        springView.setHeader(header);
        springView.setListener(this);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setRefreshEnabled(false);
        // Taps on the empty view arrive in onClick as R.id.box_empty.
        config.setEmptyClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.box_empty:
                // When requireLogin() returns true, only the not-logged-in toast is shown and
                // nothing is reloaded.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                // 重新加载数据
                onReload();
                break;
            case R.id.tv_create_circle:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                CreateCircleActivity.launch(1);
                break;

            case R.id.tv_scan:
                // 扫码
                QrCodeHelper.startScanFromFragment(this);
                UmengEvents.reportQrScan("发现圈子-扫一扫");
                break;

            case R.id.tv_reorder:
                // The sort popup is not offered while the list is empty.
                if (adapter.getItemCount() == 0) {
                    return;
                }
                showReorderPopup();
                break;

            case R.id.tv_newest:
                // Picking the order that is already active only closes the popup, with no reload;
                // the popup is sure to exist because these views live inside it.
                if (!"time".equals(orderBy)) {
                    orderBy = "time";
                    updateSortIcons();
                    onReload();
                }
                reorderPopup.dismiss();
                break;

            case R.id.tv_dynamic_number:
                if (!"post".equals(orderBy)) {
                    orderBy = "post";
                    updateSortIcons();
                    onReload();
                }
                reorderPopup.dismiss();
                break;

            case R.id.tv_member_number:
                if (!"people".equals(orderBy)) {
                    orderBy = "people";
                    updateSortIcons();
                    onReload();
                }
                reorderPopup.dismiss();
                break;
        }

    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse respInfo, Call respGetter) {
        // super runs first so the list handles its own replies; here a non-empty banner list is
        // shown and an empty one hides the banner.
        super.onRequestSuccess(requestId, respInfo, respGetter);
        switch (requestId) {
            case 1117:
                List<BannerInfo> banners = respInfo.parseList(BannerInfo.class);
                if (CommonUtils.isNotEmpty(banners)) {
                    showBanner(banners);
                } else {
                    banner.setVisibility(View.GONE);
                }
                break;

        }
        // Stops the pull-refresh animation on any reply while page is 1, including the banner
        // reply, so either reply can end it.
        if (1 == page) springView.onFinishFreshAndLoad();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse respInfo, Call respGetter, Exception e) {
        super.onRequestError(requestId, respInfo, respGetter, e);
        if (1 == page) springView.onFinishFreshAndLoad();
    }

    @Override
    public void onRefresh() {
        onReload();
    }

    @Override
    public void onLoadMore(int page) {
        // Ignores the parameter and advances the fragment's own counter: with page at 1, it
        // becomes 2 and super loads page 2.
        super.onLoadMore(++this.page);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is passed to QrCodeHelper, and super is not called.
        QrCodeHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
