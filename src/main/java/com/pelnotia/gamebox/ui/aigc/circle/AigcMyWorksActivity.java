/*
 * Shows the user's own generated works as a paged two-column staggered grid loaded from the works
 * list endpoint. Pull-to-refresh, the adapter's bottom load-more and both response handlers share
 * pageNum and totalPages: refresh resets to page 1, load-more advances only while below the
 * server's page count, and a success replaces or appends rows depending on whether the page is 1.
 * Tapping an item branches on its status: one still being made shows a toast, a failed one
 * triggers a delete request whose success removes that row, and any other opens its article or its
 * works detail. An event-bus subscriber also drops a row when the detail screen reports that work
 * removed.
 */
package com.pelnotia.gamebox.ui.aigc.circle;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.GridSpacingDecoration;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.aigc.Works;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.ui.aigc.adapter.WorksAdapter;
import com.pelnotia.gamebox.ui.aigc.view.AigcEmptyView;
import com.liaoinstan.springview.widget.SpringView;
import okhttp3.Call;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AigcMyWorksActivity extends TitleActivity {

    /**
     * Pull-to-refresh container; its callbacks set pageNum before calling loadWorks, and
     * onRequestSuccess and onRequestError close its animation.
     */
    private SpringView springView;
    private WorksAdapter worksAdapter;
    /**
     * One-based page number sent as "current"; callers advance it before a request, and
     * onRequestError rolls it back when a later page fails.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    /**
     * Page count from "data.pages"; it stays 0 until the first success, so both load-more guards
     * fail until then (1 < 0 is false).
     */
    private int totalPages = 0;

    public static void openMyWorks() {
        CommonUtils.startActivityFromTop(AigcMyWorksActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onArticleDelete receive AigcEvent posts on the main thread.
        EventBusHelper.register(this);
        setContentView(R.layout.act_aigc_my_works);
        getTitleBar().setTitle("我的作品");
        initViews();
        loadWorks();
    }

    private void initViews() {
        springView = (SpringView) findView(R.id.sv_works);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onRequestSuccess replace the list with setNewData
                // instead of appending.
                pageNum = 1;
                loadWorks();
            }

            @Override
            public void onLoadmore() {
                // With pageNum 3 and totalPages 3 nothing is requested, so the last page is never
                // fetched twice.
                if (pageNum < totalPages) {
                    pageNum++;
                    loadWorks();
                }
            }
        });
        springView.setEnable(true);
        springView.setHeader(new com.liaoinstan.springview.container.DefaultHeader(this, R.drawable.default_loading, R.drawable.arrow));

        RecyclerView recyclerView = (RecyclerView) findView(R.id.rv_my_works);
        worksAdapter = new WorksAdapter(this);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The manager no longer closes column gaps on its own; the scroll listener below forces
        // the re-layout instead.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(worksAdapter);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, ViewUtils.dpToPx(10.0F), false));
        // Without an item animator, removals and appended pages update the grid without animation.
        recyclerView.setItemAnimator(null);

        // 空状态布局
        FrameLayout emptyView = new AigcEmptyView(this, "暂无数据");
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reuses the current pageNum rather than resetting it.
                loadWorks();
            }
        });
        worksAdapter.setEmptyView(emptyView);

        // 触底加载更多
        worksAdapter.setEnableLoadMore(true);
        worksAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (pageNum < totalPages) {
                    pageNum++; // 页码自增
                    loadWorks(); // 加载下一页数据
                } else {
                    // With one page in total, the first bottom reach ends load-more at once.
                    worksAdapter.loadMoreEnd(); // 标记加载结束
                }
            }
        }, recyclerView);

        // item 点击事件
        worksAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Works item = worksAdapter.getItem(position);
                if (item == null) return;
                // Status is checked before articleId, so a failed work that has an article is
                // deleted rather than opened.
                if (item.getStatus() == 1) {
                    // 做图中，不能打开，请稍后查看
                    Toast.makeText(AigcMyWorksActivity.this, "图片生成中，请稍后查看", Toast.LENGTH_LONG).show();
                }
                // status = 2, 生成失败（删除记录，刷新列表）
                else if (item.getStatus() == 2) {
                    removeInvalidWork(item.getId());
                }
                // 有文章
                else if (item.getArticleId() > 0) {
                    AigcArticleDetailActivity.start(item.getArticleId());
                }
                // 作品详情
                else {
                    AigcWorksDetailActivity.openDetail(item.getId());
                }
            }
        });

        // 滚动停止且首个可见项位置为 1 时，重新整理瀑布流布局
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Two slots, one per span, matching the two columns set above.
                int[] firstVisibleItemPositions = new int[2];
                layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    // Only after scrolling stops and either column starts at position 1 are spans
                    // reassigned, which keeps the re-layout to this one case.
                    if (firstVisibleItemPositions[0] == 1 || firstVisibleItemPositions[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });
    }

    /**
     * Reads pageNum when called, so callers must set it first; request id 3003 routes the reply to
     * the list branch of the handlers.
     */
    private void loadWorks() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/works/list");
        request.setRequestId(3003); // 查询作品列表
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addParam("current", pageNum); // 当前页
        request.addParam("size", pageSize); // 每页个数
        request.setRequestType(0);
        request.execute(this);
    }

    /**
     * The success handler removes the row using the id the server returns, not this parameter.
     */
    void removeInvalidWork(int worksId) {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/works/deleteError");
        request.setRequestId(3019); // 删除作品
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.setRequestType(1);
        request.addParam("id", worksId); // 作品ID
        request.execute(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleDelete(AigcEvent event) {
        int what = event.what;
        if (1 == what) {
            // The event object must be an Integer works id; the cast unboxes it.
            int worksId = (int) event.getObj();
            for (int i = 0; i < worksAdapter.getData().size(); i++) {
                if (worksAdapter.getData().get(i).getId() == worksId) {
                    worksAdapter.remove(i);
                    // Only the first row with that id is removed.
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        super.onRequestSuccess(requestId, response, callback);
        if (3003 == requestId) {
            // Rows and page count are read from the "data" object; a missing page count becomes 0.
            List<Works> worksList = response.parseList("data.records", Works.class);
            totalPages = response.optInt("data.pages", 0); // 总页数
            if (pageNum == 1) {
                worksAdapter.setNewData(worksList);
            } else {
                worksAdapter.addData(worksList);
            }
            // Resetting the footer lets the next bottom reach fire onLoadMoreRequested again.
            worksAdapter.loadMoreComplete(); // 加载完成
            springView.onFinishFreshAndLoad();
        } else if (3019 == requestId) {
            // parseInt throws unless the response data is a decimal integer.
            int worksId = Integer.parseInt(response.getDataString());
            Toast.makeText(this, "图片不合法，请重新创作", Toast.LENGTH_LONG).show();
            List<Works> list = worksAdapter.getData();
            // The search runs from the end and stops at the first match.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getId() == worksId) {
                    worksAdapter.remove(i);
                    break;
                }
            }
        }
        // The loading view is hidden after either request id succeeds.
        setLoadingVisible(false);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
        super.onRequestError(requestId, response, callback, error);
        if (3003 == requestId) {
            // If page 3 fails, pageNum goes back to 2 and the footer shows a failure, so the next
            // load-more asks for page 3 again; a failed page 1 leaves pageNum at 1.
            if (pageNum > 1) {
                pageNum--;
                worksAdapter.loadMoreFail();
            }
            Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
        } else if (3019 == requestId) {
            Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
        }
        // Any failed request ends the refresh or load-more animation.
        springView.onFinishFreshAndLoad();
    }
}
