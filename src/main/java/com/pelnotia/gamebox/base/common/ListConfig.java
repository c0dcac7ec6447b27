package com.pelnotia.gamebox.base.common;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.ViewUtils;

/**
 * Drives a simple_recycleview layout: the RecyclerView under a SwipeRefreshLayout, the loading,
 * empty and error views over it, the footer row and the page count for load-more.
 */
public class ListConfig {
    /**
     * States of showState: the list, the loading view, the empty view, the error view.
     */
    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;

    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private ImageView emptyImage;
    private TextView emptyText;

    private BaseRecyclerAdapter adapter;
    private RefreshListener refreshListener;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * loadingFooter is the row shown while more pages can load; footerView is the row in use, which
     * changeFooterLayout may replace.
     */
    private View loadingFooter;
    private View footerView;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private boolean emptyViewEnabled = true;
    private int page = 1;

    public ListConfig(View contentView) {
        this.contentView = contentView;
        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        loadingView = contentView.findViewById(R.id.box_loading);
        emptyView = contentView.findViewById(R.id.box_empty);
        errorView = contentView.findViewById(R.id.box_error);
        emptyImage = contentView.findViewById(R.id.iv_empty);
        emptyText = contentView.findViewById(R.id.tv_empty);
    }

    public View getContentView() {
        return contentView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * A vertical or horizontal LinearLayoutManager gets a 1px divider between items unless a
     * decoration was set before; grids get none.
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        if (itemDecoration == null && layoutManager instanceof LinearLayoutManager
                && !(layoutManager instanceof GridLayoutManager)) {
            setItemDecoration(new DividerDecoration(new ColorDrawable(Color.parseColor("#eeeeee")), 1, false, false));
        }
    }

    public void setAdapter(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the current decoration; null leaves the list without one.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = decoration;
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void setShowDivider(boolean show) {
        if (show) {
            setItemDecoration(new DividerDecoration(new ColorDrawable(Color.parseColor("#eeeeee")), 1, false, false));
        } else {
            setItemDecoration(null);
        }
    }

    public void setDivider(Drawable divider, int dividerSize, boolean drawFirst, boolean drawLast) {
        setItemDecoration(new DividerDecoration(divider, dividerSize, drawFirst, drawLast));
    }

    /**
     * Even gaps of spacing dp between items of any layout, half on each side of every item.
     */
    public void setSpacing(int spacing) {
        final int half = ViewUtils.dpToPx(spacing) / 2;
        setItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(half, half, half, half);
            }
        });
    }

    /**
     * The pull-to-refresh gesture calls onReload, and reaching the end of the list calls onLoadMore
     * with the next page number.
     */
    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListener.onReload();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    /**
     * Loads the next page once the list can scroll no further, while load-more is on, no page is
     * loading, the list has data and no refresh runs.
     */
    private void checkLoadMore() {
        if (!loadMoreEnabled || loadingMore || adapter == null || adapter.getDataCount() == 0
                || refreshLayout.isRefreshing() || recyclerView.canScrollVertically(1)) {
            return;
        }
        loadingMore = true;
        page++;
        refreshListener.onLoadMore(page);
    }

    /**
     * Shows the refresh indicator and reloads through the listener, as a pull would.
     */
    public void refresh() {
        refreshLayout.setRefreshing(true);
        refreshListener.onReload();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadingMore = false;
        updateFooter();
    }

    /**
     * The footer row shown while more pages can load.
     */
    public void setFooterLayout(int layoutRes) {
        loadingFooter = LayoutInflater.from(contentView.getContext()).inflate(layoutRes, recyclerView, false);
        footerView = loadingFooter;
        updateFooter();
    }

    /**
     * Puts another row in the footer, e.g. the no-more row, shown whether or not load-more is on.
     */
    public void changeFooterLayout(int layoutRes) {
        footerView = LayoutInflater.from(contentView.getContext()).inflate(layoutRes, recyclerView, false);
        updateFooter();
    }

    /**
     * Back to page 1 with the loading footer.
     */
    public void resetLoadMore() {
        page = 1;
        loadingMore = false;
        footerView = loadingFooter;
        updateFooter();
    }

    /**
     * The loading footer shows only while load-more is on; a changed footer always shows.
     */
    private void updateFooter() {
        View footer = (loadMoreEnabled || footerView != loadingFooter) ? footerView : null;
        if (adapter.footerView != footer) {
            adapter.setFooter(footer);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends loading: the list shows and the next page may load.
     */
    public void showContent() {
        loadingMore = false;
        showState(STATE_CONTENT);
    }

    /**
     * The loading view covers only an empty list; over data the refresh indicator or the footer
     * tells of loading.
     */
    public void showLoading() {
        if (adapter.getDataCount() == 0) {
            showState(STATE_LOADING);
        }
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            showContent();
        }
    }

    /**
     * With the empty view turned off, the (empty) list shows instead.
     */
    public void showEmpty() {
        showState(emptyViewEnabled ? STATE_EMPTY : STATE_CONTENT);
    }

    public void showError() {
        showState(STATE_ERROR);
    }

    public void showState(int state) {
        refreshLayout.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.INVISIBLE);
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
    }

    public void setEmptyViewEnabled(boolean enabled) {
        emptyViewEnabled = enabled;
    }

    public void setEmptyText(int textRes) {
        emptyText.setText(textRes);
    }

    public void setEmptyImage(int imageRes) {
        emptyImage.setImageResource(imageRes);
    }

    public void setEmptyClickListener(View.OnClickListener listener) {
        emptyView.setOnClickListener(listener);
    }

    /**
     * Both the error view and its retry button report the click.
     */
    public void setErrorClickListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
        errorView.findViewById(R.id.btn_error_retry).setOnClickListener(listener);
    }

    /**
     * A back press while the refresh indicator spins only stops the indicator.
     */
    public boolean handleBackPress() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            return true;
        }
        return false;
    }

    public interface RefreshListener {
        void onReload();

        void onLoadMore(int page);
    }
}
