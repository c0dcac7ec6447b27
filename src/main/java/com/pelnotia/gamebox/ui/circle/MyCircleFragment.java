/*
 * Shows a horizontal strip of recently visited circles above a paged feed of circle posts, with a
 * hot post pinned on page one. The list, paging and options popup come from
 * CircleDynamicListFragment. This class adds request 0x439 (circle/lists, type 4, ordered by
 * visit) for the strip and request 0x446 (CirclePublish/getQzPublish) for the feed.
 * Pull-to-refresh runs through a SpringView that calls onRefresh, while the base list's own
 * refresh is turned off in setupRecyclerView. The fragment registers with EventBus in onCreate, so
 * events from other screens can refetch the strip, refresh the feed or collapse the strip.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewAnimator;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.bean.CircleInfo;
import com.pelnotia.gamebox.ui.aigc.adapter.CircleInfoAdapter;
import com.pelnotia.gamebox.user.UserManager;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.Call;

/**
 * 功能：我的圈子
 */
public class MyCircleFragment extends CircleDynamicListFragment
        implements View.OnClickListener, SpringView.OnFreshListener {

    /**
     * Title of the strip. Its right drawable shows a down arrow while the strip is collapsed and
     * is cleared while it is expanded.
     */
    private TextView          visitedTitleView;
    private RelativeLayout    visitedListLayout;
    private RecyclerView recyclerView;
    private CircleInfoAdapter circleAdapter;
    private SpringView        springView;
    /**
     * The adapter is given this list, so refreshes clear and refill it in place and then notify
     * the adapter.
     */
    private List<CircleInfo> recentCircles = new ArrayList<>();

    private void openCircleHome(int circleId) {
        // When requireLogin() returns true, a not-logged-in toast is shown and no navigation
        // happens.
        if (UserManager.requireLogin()) {
            ToastUtils.showResText(R.string.tip_unlogin);
            return;
        }
        CircleHomePageActivity.start(circleId);
    }

    private void initRecyclerView() {
        recyclerView = findView(R.id.recyclerView);
        // A horizontal layout, so the recent circles scroll sideways.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        circleAdapter = new CircleInfoAdapter();
        circleAdapter.setData(recentCircles);
        circleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position that lies outside the list, which the list may have
                // shrunk below by the time of the click.
                if (position < recentCircles.size()) {
                    openCircleHome(recentCircles.get(position).id);
                }
            }
        });
        recyclerView.setAdapter(circleAdapter);
    }

    private void requestRecentCircles() {
        // 获取最近访问的圈子列表
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("circle/lists");
        request.setRequestId(0x439);
        request.addParam("type", 4);
        request.addParam("orderby", "visit");
        request.execute(this);
    }

    private void showRecentCircles(List<CircleInfo> list) {
        // Copies into the shared list rather than swapping references, so the adapter keeps seeing
        // the same list object.
        recentCircles.clear();
        recentCircles.addAll(list);
        circleAdapter.notifyDataSetChanged();
    }

    /**
     * 收起最近访问列表
     */
    private void collapseVisitedList() {
        // Shows the feed's empty state and empties the strip. The null check lets this run before
        // initRecyclerView has created the adapter.
        refreshHelper.showEmpty();
        if (null != circleAdapter) {
            recentCircles.clear();
            circleAdapter.notifyDataSetChanged();
        }

        visitedTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_arrow_down, 0);
        visitedListLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A user id of 0 means no one is logged in. The empty state is shown and the pull
        // animation is stopped, because no request will finish it.
        if (0 == UserManager.getUserId()) {// 未登录
            refreshHelper.showEmpty();
            springView.onFinishFreshAndLoad();
            return;
        }
        requestRecentCircles();
        // reload(false) restarts the feed from the base class. The strip is fetched here and again
        // by sendRequest on page 1.
        reload(false);
    }

    @Override
    protected List<CircleDynamicInfo> loadData(int requestId, ApiResponse response, Call callback) {
        final List<CircleDynamicInfo> list = response.parseList("data.data", CircleDynamicInfo.class);
        // 热点数据只在第一页添加
        if (1 == page) {
            CircleDynamicInfo hotInfo = response.parseData(CircleDynamicInfo.class, "data.hot_publish");
            if (hotInfo != null) {
                // bindOptions reads this flag to show the hot badge.
                hotInfo.isHot = true;
                list.add(0, hotInfo);
            }
        }
        return list;
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        // A failed strip request collapses the strip and also shows the feed's empty state through
        // collapseVisitedList.
        if (0x439 == requestId) {
            collapseVisitedList();
            return;
        }
        // A failed feed request shows the empty state and stops the pull animation. Other request
        // ids are ignored and super is not called.
        if (0x446 == requestId) {
            refreshHelper.showEmpty();
            springView.onFinishFreshAndLoad();
        }
    }

    @Override
    public void onCreate(Bundle param) {
        super.onCreate(param);
        // Registered here so that handleCircleEvent receives events.
        EventBusHelper.register(this);
    }

    @Override
    protected void bindOptions(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleDynamicInfo info, final int position) {
        // Both branches are needed: recycled rows would otherwise keep a previous item's hot
        // badge.
        if (info.isHot) {
            holder.getView(R.id.img_hot).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.img_hot).setVisibility(View.GONE);
        }

        final ImageView optionsIcon = holder.getView(R.id.img_options);
        optionsIcon.setVisibility(View.VISIBLE);
        // The position is stored as a tag and read back at click time. The item then comes from
        // the adapter's current data, not from the info bound here.
        optionsIcon.setTag(position);
        optionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickedPosition is a base-class field, presumably read when an option from the
                // popup is handled.
                clickedPosition = (Integer) view.getTag();
                CircleDynamicInfo info = (CircleDynamicInfo) adapter.getData().get(clickedPosition);
                showOptionsPopup(optionsIcon, info);
            }
        });
    }

    /**
     * 事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCircleEvent(EventMessage eventMessage) {
        // 4097, 4098, 4100, 4103 and 4104 refetch only the strip. 2, 4105 and 4110 start a full
        // pull-to-refresh. 3 collapses the strip. Other values, including 4099 from the intro
        // editor, are ignored.
        switch (eventMessage.what) {
            case 4097:
            case 4098:
            case 4100:
            case 4103:
            case 4104:
                requestRecentCircles();
                break;
            case 2:
            case 4105:
            case 4110:
                // Marks the list as loading before callFresh, which triggers onRefresh through the
                // SpringView listener.
                refreshHelper.setLoading(true);
                springView.callFresh();
                break;
            case 3:
                collapseVisitedList();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViewAndClick returns the view, so the title is stored and made clickable in one
        // step.
        visitedTitleView = findViewAndClick(R.id.tv_circle_recently_visited, this);
        visitedListLayout = findView(R.id.rl_visited_list);
        findViewAndClick(R.id.img_pack_up, this);

        initRecyclerView();

        springView = findView(R.id.springview);
        springView.setEnableHeader(true);
        // Pull header built with the default_loading and arrow drawables.
        com.liaoinstan.springview.container.DefaultHeader header = new com.liaoinstan.springview.container.DefaultHeader(getContext(), R.drawable.default_loading, R.drawable.arrow);
        springView.setHeader(header);
        springView.setListener(this);

        // The strip is also refetched by onRefresh() and by each page-1 request, so it can be requested
        // more than once on start.
        requestRecentCircles();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Collapses with a 500 ms slide-out animation and restores the down arrow.
            case R.id.img_pack_up:
                visitedTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gray_arrow_down, 0);
                ViewAnimator.hideAnimated(visitedListLayout, R.anim.slide_top_out, 500, null);
                break;
            case R.id.tv_circle_recently_visited:
                // Taps only expand the strip while it is GONE. Collapsing is done by img_pack_up.
                if (View.GONE == visitedListLayout.getVisibility()) {
                    if (UserManager.requireLogin()) {
                        ToastUtils.showResText(R.string.tip_unlogin);
                        return;
                    }
                    visitedTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ViewAnimator.showWithDuration(visitedListLayout, R.anim.slide_top_in, 500);
                }
                break;
            // Tap on the list's empty view, registered as the empty-click listener in
            // setupRecyclerView. After the login check it retries a full refresh.
            case R.id.box_empty:
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                onRefresh();
                break;
        }
    }

    @Override
    public void onLoadmore() {
    }

    protected void initHeader() {
    }

    /**
     * This feed spans every joined circle, so it takes no circleId argument.
     */
    @Override
    protected void readArguments() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_my_circle;
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        // Signed-out users send nothing, but 0x446 is still returned as the request id.
        if (UserManager.isLoggedIn()) {
            if (1 == page) {
                // Each first-page load also refreshes the strip.
                requestRecentCircles();
            }
            request.setAppPhpPath("CirclePublish/getQzPublish");
            request.setRequestId(0x446);
            request.addParam("page", page);
            request.setRequestType(0);
            request.execute(this);
        }
        return 0x446;
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (0x439 == requestId) {
            List<CircleInfo> list = response.parseList(CircleInfo.class);
            // A null or empty result hides the strip's list and shows its empty text, but leaves
            // the strip itself expanded.
            if (null == list || 0 == list.size()) {
                recyclerView.setVisibility(View.GONE);
                showView(R.id.tv_recently_visited_empty);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                hideView(R.id.tv_recently_visited_empty);
                showRecentCircles(list);
            }
            // Strip responses return early so the base list never handles them.
            return;
        }

        // The content view and the end of the pull animation are handled only for page 1. Later
        // pages go straight to the base class.
        if (1 == page) {
            refreshHelper.showContent();
            springView.onFinishFreshAndLoad();
        }
        super.onRequestSuccess(requestId, response, callback);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        // Pull-to-refresh is handled by springView and onRefresh, not by the base list.
        config.setRefreshEnabled(false);
        config.setEmptyClickListener(this);
    }
}
