/*
 * Runs a paged list screen: it builds a ListConfig and adapter when its view is created, requests
 * page 1, and feeds each response into the adapter. Subclasses send the request, turn a response
 * into items and bind them. reload and onLoadMore record the page and the id that sendRequest
 * returns. The response callbacks use both to choose between replacing the list, appending to it,
 * showing the empty or error view, and stopping load-more. DefaultListAdapter hands layout, type
 * and binding back to the fragment.
 */
package com.pelnotia.gamebox.base.common;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.List;

public abstract class SimpleListFragment<Data>
        extends BaseFragment
        implements ListConfig.RefreshListener,
        BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener {
    /**
     * The default page size; setPageSize changes listPageSize, this screen's own.
     */
    public static int pageSize = 10;

    /**
     * Copied from pageSize when the fragment is constructed, so later changes to the static value
     * reach only fragments created afterwards.
     */
    protected int listPageSize = pageSize;

    protected ListConfig refreshHelper;
    protected BaseRecyclerAdapter<Data> adapter;
    /**
     * Page numbers start at 1, and page 1 means the list is replaced rather than appended to.
     */
    protected int page = 1;
    protected int requestId;

    /**
     * Must return the id that comes back in onRequestSuccess/onRequestError. Responses carrying
     * any other id are ignored.
     */
    protected abstract int sendRequest(int page, HttpRequest refreshHelper);

    protected abstract List<Data> loadData(int requestId, ApiResponse response, Call callback);

    protected abstract int getItemLayout(int viewType);

    protected abstract void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, Data data, int position);

    protected View createHeaderView(ViewGroup parent) {
        return null;
    }

    protected int getItemViewType(Data data) {
        return 1000;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.simple_recycleview;
    }

    public void showContentView() {
        refreshHelper.showContent();
    }

    public void setRefreshing(boolean refresh) {
        if (refreshHelper != null) {
            refreshHelper.setRefreshing(refresh);
        }
    }

    /**
     * A page shorter than listPageSize means there is no more data. With listPageSize 10, a page
     * of 7 items stops load-more.
     */
    protected boolean isFullPage(int size) {
        return size >= listPageSize;
    }

    protected void finishLoading() {
        refreshHelper.showContent();
    }

    protected void showEmptyView() {
        refreshHelper.showEmpty();
    }

    protected void showLoadingView() {
        if (refreshHelper != null) {
            refreshHelper.showLoading();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        refreshHelper = new ListConfig(findView(R.id.simple_rcv_root));
        refreshHelper.setLayoutManager(createLayoutManager());
        adapter = createAdapter();
        View header = createHeaderView(refreshHelper.getRecyclerView());
        if (header != null) {
            // The header is set before setAdapter, so the first layout already counts it.
            adapter.setHeader(header);
        }
        refreshHelper.setAdapter(adapter);
        refreshHelper.setFooterLayout(R.layout.def_footer);
        refreshHelper.setRefreshEnabled(true);
        refreshHelper.setLoadMoreEnabled(true);
        refreshHelper.setRefreshListener(this);
        refreshHelper.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        refreshHelper.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh2();
            }
        });
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // Subclass hook that runs after the defaults, so it can change any of them, and before the
        // first request.
        setupRecyclerView(refreshHelper);

        reload(true);
    }

    @Override
    public boolean handleBackPress() {
        return refreshHelper.handleBackPress();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public void reload(boolean scrollTop) {
        // The flag only decides whether the loading view is shown; nothing is scrolled here, and
        // page resets to 1 either way.
        if (scrollTop) {
            showLoadingView();
        }
        page = 1;
        requestId = sendRequest(1, getRequestHelper());
    }

    public void setPageSize(int pageSize) {
        listPageSize = pageSize;
    }

    @Override
    public void onReload() {
        reload(true);
    }

    @Override
    public void onLoadMore(int page) {
        // page comes from ListConfig and is kept so that the response handlers know whether this
        // was the first page.
        this.page = page;
        requestId = sendRequest(page, getRequestHelper());
    }

    protected BaseRecyclerAdapter<Data> createAdapter() {
        return new DefaultListAdapter();
    }

    public void onRetry() {
        reload(true);
    }

    public void onRefresh2() {
        reload(true);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // Runs before the id check, so a stale response still ends the refresh indicator.
        setRefreshing(false);
        if (this.requestId != requestId) return;

        List<Data> items = loadData(requestId, response, callback);
        // An empty first page clears the list, shows the empty view and returns early, skipping
        // finishLoading and the page-size check.
        if (page == 1) {
            refreshHelper.resetLoadMore();
            // clear() does not notify. addAll then finds an empty list and calls
            // notifyDataSetChanged, which covers the removal.
            adapter.clear();
            if (CommonUtils.isEmpty(items)) {
                adapter.notifyDataSetChanged();
                showEmptyView();
                return;
            }
        }
        adapter.addAll(items);
        finishLoading();
        // 不足一页，没有更多数据
        if (!isFullPage(CommonUtils.sizeOf(items))) {
            // A short first page only turns off load-more; the no-more footer appears only when a
            // later page comes up short. With listPageSize 10, a reply of 4 items for page 3 does
            // both.
            if (page > 1) {
                refreshHelper.changeFooterLayout(R.layout.def_nomore_footer);
            }
            refreshHelper.setLoadMoreEnabled(false);
        }
    }


    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        setRefreshing(false);
        if (this.requestId != requestId) return;
        // 首页错误
        if (page == 1) {
            // 当前有数据则Toast，返回
            if (adapter.getDataCount() == 0) {
                showErrorView();
            } else {
                response.showErrorToast();
            }
            return;
        }
        response.showErrorToast();
        // 其它页错误，隐藏FooterView
        refreshHelper.changeFooterLayout(R.layout.def_nomore_footer);
        refreshHelper.setLoadMoreEnabled(false);
    }

    protected void showErrorView() {
        refreshHelper.showError();
    }


    protected class DefaultListAdapter extends BaseRecyclerAdapter<Data> {

        @Override
        public int getItemLayout(int viewType) {
            return SimpleListFragment.this.getItemLayout(viewType);
        }

        @Override
        public int getItemType(int pos) {
            // pos is already a data index, because BaseRecyclerAdapter removes the header shift
            // before calling getItemType.
            Data data = getItem(pos);
            return SimpleListFragment.this.getItemViewType(data);
        }

        @Override
        public void bindItem(BaseViewHolder2 holder, Data data, int position) {
            SimpleListFragment.this.bindItem(holder, data, position);
        }

    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    public void setupRecyclerView(ListConfig refreshHelper) {
    }

}
