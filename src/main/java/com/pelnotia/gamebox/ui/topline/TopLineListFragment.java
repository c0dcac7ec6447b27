/*
 * Pages headline lists for one channel into a RecyclerView, with a banner header on the recommend
 * channel. Its index and channel arrive in the arguments bundle from newInstance. The first
 * channel loads when its view is created, the others on their first onRefresh. loadPage picks the
 * endpoint, and onRequestSuccess treats every response except the banner one as a list page,
 * replacing rows on page 1 and appending otherwise. onRequestError turns list failures into the
 * error view, a toast or the end of paging, and tapping a row opens the detail screen.
 */
package com.pelnotia.gamebox.ui.topline;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.BannerInfo;
import com.pelnotia.gamebox.bean.ChannelTabInfo;
import com.pelnotia.gamebox.bean.TopLineInfo;
import okhttp3.Call;
import com.pelnotia.gamebox.view.Banner;

import java.util.List;

/**
 * <b>功能描述：</b>热点资讯列表
 */
public class TopLineListFragment extends BaseFragment implements ListConfig.RefreshListener, View
        .OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    protected ListConfig listHelper;
    protected TopLineAdapter adapter;
    private Banner banner;
    private ChannelTabInfo channel;
    protected int page;
    /**
     * True once a page has been shown; onRefresh loads only while it is false, and it resets with
     * the view.
     */
    private boolean loaded;
    private int channelIndex;
    /**
     * Request id of this channel's list call, set in loadPage and compared in onRequestError.
     */
    private int requestId;

    @Override
    protected int getLayoutRes() {
        return R.layout.simple_recycleview;
    }

    public static TopLineListFragment newInstance(int index, ChannelTabInfo channel) {
        TopLineListFragment fragment = new TopLineListFragment();
        Bundle data = new Bundle();
        data.putInt("index", index);
        // The key "channelBean" is also read by ChannelPagerAdapter.getItemPosition to match pages
        // to channels.
        data.putParcelable("channelBean", channel);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        if (arg != null) {
            channel = arg.getParcelable("channelBean");
            channelIndex = arg.getInt("index");
        }

        listHelper = new ListConfig(findView(R.id.simple_rcv_root));
        listHelper.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TopLineAdapter(getContext());
        adapter.setOnItemClickListener(this);
        listHelper.setAdapter(adapter);
        listHelper.setFooterLayout(R.layout.def_footer);
        listHelper.setRefreshEnabled(true);
        listHelper.setLoadMoreEnabled(true);
        listHelper.setRefreshListener(this);
        listHelper.setErrorClickListener(this);
        listHelper.setEmptyClickListener(this);
        listHelper.showLoading();
        // Lets subclasses set the empty-list text before the first load.
        onListEmpty();

        // Only the first page loads here; other channels wait for TopLineFragment to call
        // onRefresh when they are selected.
        if (channelIndex == 0) {
            onReload();
        }
    }

    /**
     * 列表为空时提醒文案
     */
    protected void onListEmpty() {
    }

    @Override
    public void onReload() {
        loadPage(1);
    }

    @Override
    public void onLoadMore(int page) {
        loadPage(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_error_retry:
            case R.id.box_error:
            case R.id.box_empty:
                listHelper.showLoading();
                onReload();
                break;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (!loaded && channel != null) {
            onReload();
        }
    }

    protected void loadPage(int page) {
        this.page = page;
        // The recommend channel is recognised by its name matching the recommend string resource,
        // the same string TopLineFragment gives its local tab.
        if (channel != null && getString(R.string.recommend).equals(channel.name)) {
            // Banners are fetched only together with the first page.
            if (1 == this.page) {
                loadBanners();
            }

            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("headline/recommandArticle");
            request.setRequestId(1112);
            request.addParam("page", page);
            request.execute(this);
        } else {
            // 每个频道使用各自的请求编号
            requestId = 1250 + channelIndex;

            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("headline/getArticleList");
            request.setRequestId(requestId);
            request.addParam("cateId", channel.id);
            request.addParam("page", page);
            request.execute(this);
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callCtx) {
        super.onRequestSuccess(requestId, response, callCtx);
        // Every id other than the banner request 1066 is handled as a list page, including 1111
        // and 1112.
        if (requestId != 1066) {
            List<TopLineInfo> data = response.parseList(TopLineInfo.class);
            if (page == 1) {
                listHelper.setRefreshing(false);
                // An empty first page shows the empty view and leaves loaded false, so the next
                // onRefresh tries again.
                if (CommonUtils.isEmpty(data)) {
                    listHelper.showEmpty();
                    return;
                }
                // Page 1 replaces the rows and restarts load-more.
                adapter.clear();
                listHelper.setLoadMoreEnabled(true);
                listHelper.resetLoadMore();
            }
            loaded = true;

            adapter.addAll(data);

            listHelper.showContent();
            listHelper.setLoading(false);

            // A page shorter than SimpleListFragment.pageSize is treated as the last one.
            if (CommonUtils.sizeOf(data) < SimpleListFragment.pageSize) {
                listHelper.setLoadMoreEnabled(false);
            }
        } else {
            List<BannerInfo> banners = response.parseList(BannerInfo.class);
            if (CommonUtils.isNotEmpty(banners)) {
                showBanners(banners);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A rebuilt view starts empty and must load again; the old banner belonged to the
        // destroyed view.
        loaded = false;
        banner = null;
    }

    private void loadBanners() {
        // Skipped when a banner with content already exists, so a refresh does not fetch it again.
        if (banner == null || banner.isEmpty()) {
            HttpRequest request = getRequestHelper();
            request.setAppPhpPath("headline/getCoverImage");
            request.setRequestId(1066);
            request.execute(this);
        }
    }

    /**
     * A new Banner replaces any earlier one as the adapter header; once a header is present, the
     * adapter keeps the first row's divider.
     */
    private void showBanners(List<BannerInfo> banners) {
        banner = new Banner(getActivity());
        banner.setFixedSide(0);
        banner.setRatio(0.5f);
        banner.setDotBottomMargin(ViewUtils.dpToPx(8.0f));
        banner.setDotSpaceWidth(ViewUtils.dpToPx(4.0f));
        banner.setIsHot(true);
        banner.showBanners(banners, null);

        adapter.setHeader(banner);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callCtx, Exception error) {
        // Only list requests are handled here; a failed banner request changes nothing.
        if (requestId == this.requestId || requestId == 1069 || requestId == 1111 || requestId == 1112) {
            listHelper.setLoading(false);
            if (page == 1) {
                listHelper.setRefreshing(false);
                // With no rows shown, the error view replaces the list; otherwise the existing
                // rows stay and a toast reports the failure.
                if (adapter.getDataCount() == 0) {
                    listHelper.showError();
                } else {
                    response.showErrorToast();
                }
            } else {
                // A failed later page stops further load-more attempts.
                listHelper.setLoadMoreEnabled(false);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        TopLineInfo topLineItem = adapter.getItem(position);
        if (topLineItem == null) {
            return;
        }

        // The first comma-separated cover path is passed as the share image, so "a.jpg,b.jpg"
        // gives "a.jpg"; without a cover, an empty image string is sent.
        if (CommonUtils.isNotEmpty(topLineItem.article_cover_image)) {
            String[] paths = topLineItem.article_cover_image.split(",");
            if (paths.length != 0) {
                TopLineDetailActivity.launchWithArticle(topLineItem.url, topLineItem.share_url, topLineItem.id,
                        topLineItem.article_title, topLineItem.article_content, paths[0]);
            }
        } else {
            TopLineDetailActivity.launchWithArticle(topLineItem.url, topLineItem.share_url, topLineItem.id,
                    topLineItem.article_title, topLineItem.article_content, "");
        }
    }
}
