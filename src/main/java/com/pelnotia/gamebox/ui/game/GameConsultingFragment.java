/*
 * Shows a paged list of articles for one game, whose id comes from the fragment arguments. Paging
 * goes from onReload or onLoadMore through loadPage, then back into onRequestSuccess or
 * onRequestError under request id 1374. Those callbacks read pageNum to tell a first page from a
 * later one. The dataLoaded flag lets repeated onRefresh calls skip the network once content is
 * shown, and onDestroyView clears the flag so a rebuilt view loads again.
 */
package com.pelnotia.gamebox.ui.game;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.TopLineInfo;
import com.pelnotia.gamebox.ui.topline.TopLineAdapter;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;

import java.util.List;

public class GameConsultingFragment extends BaseFragment implements ListConfig.RefreshListener, View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {

    protected TopLineAdapter adapter;
    protected ListConfig recyclerHelper;

    /**
     * Last page requested; the request callbacks compare it with 1 to decide between replacing the
     * list and appending to it.
     */
    protected int pageNum;
    /**
     * Set only after a non-empty first page or any later page arrives; an empty first page leaves
     * it false, so the next onRefresh tries again.
     */
    private boolean dataLoaded;

    private int gameId;

    /**
     * The game id travels in the arguments Bundle rather than a constructor, so it is still there
     * when the system recreates the fragment; onViewCreated reads it back.
     */
    public static GameConsultingFragment newInstance(int gameId) {
        GameConsultingFragment fragment = new GameConsultingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gameId", gameId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.simple_recycleview;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the next onRefresh after the view is rebuilt reloads into the new, empty
        // adapter.
        dataLoaded = false;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments gameId stays 0 and is still sent as the request parameter.
            gameId = args.getInt("gameId");
        }

        recyclerHelper = new ListConfig(findView(R.id.simple_rcv_root));
        recyclerHelper.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new TopLineAdapter(getContext());
        adapter.setOnItemClickListener(this);
        recyclerHelper.setAdapter(adapter);
        recyclerHelper.setFooterLayout(R.layout.def_footer);
        recyclerHelper.setRefreshEnabled(true);
        recyclerHelper.setLoadMoreEnabled(true);
        recyclerHelper.setRefreshListener(this);
        recyclerHelper.setEmptyClickListener(this);
        recyclerHelper.setErrorClickListener(this);
        // The loading state stays up until the first page's response calls setLoading(false) or an
        // error view replaces it.
        recyclerHelper.showLoading();

        initExtra();

        onReload();
    }

    protected void initExtra() {

    }

    @Override
    public void onLoadMore(int page) {
        loadPage(page);
    }

    /**
     * The host activity calls this each time this page is selected; once data has loaded it
     * returns early, so switching tabs does not refetch.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (dataLoaded) {
            return;
        }
        onReload();
    }

    @Override
    public void onReload() {
        // Reloading always restarts from page 1 with an emptied adapter, whether it comes from
        // onRefresh or from a retry click.
        adapter.clear();
        loadPage(1);
    }

    protected void loadPage(int page) {
        this.pageNum = page;
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("headline/getGameArticleList");
        // The same id 1374 is matched in onRequestError; changing it in one place only would stop
        // errors from being handled.
        request.setRequestId(1374);
        request.addParam("gameId", gameId);
        request.addParam("page", page);
        request.execute(this);
    }

    @Override
    public void onRequestSuccess(int rid, ApiResponse response, Call callback) {
        super.onRequestSuccess(rid, response, callback);

        List<TopLineInfo> lst = response.parseList(TopLineInfo.class);
        // Page 1 replaces the list, so load-more is enabled and reset again, since an earlier
        // short page may have switched it off.
        if (pageNum == 1) {
            recyclerHelper.setLoading(false);
            if (CommonUtils.isEmpty(lst)) {
                // Returns before dataLoaded is set and before refreshing is turned off.
                recyclerHelper.showEmpty();
                return;
            }
            adapter.clear();
            recyclerHelper.setLoadMoreEnabled(true);
            recyclerHelper.resetLoadMore();
        }
        dataLoaded = true;
        adapter.addAll(lst);
        recyclerHelper.showContent();
        recyclerHelper.setRefreshing(false);

        // A page shorter than the page size is treated as the last one; for example 7 items when a
        // page holds more than 7 turns off load-more.
        if (CommonUtils.sizeOf(lst) < SimpleListFragment.pageSize) {
            recyclerHelper.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void onRequestError(int rid, ApiResponse response, Call callback, Exception e) {
        switch (rid) {
            case 1374 : {
                recyclerHelper.setRefreshing(false);
                // On page 1, the full error view appears only when nothing is shown yet; with
                // existing items a toast keeps them visible. A failed later page just stops
                // load-more.
                if (pageNum == 1) {
                    if (adapter.getDataCount() == 0) {
                        recyclerHelper.showError();
                    } else {
                        response.showErrorToast();
                    }
                } else {
                    recyclerHelper.setLoadMoreEnabled(false);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The empty box, error box and retry button all restart loading from page 1.
        switch (v.getId()) {
            case R.id.box_empty:
            case R.id.box_error:
            case R.id.btn_error_retry:
                recyclerHelper.showLoading();
                onReload();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        TopLineInfo item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (CommonUtils.isNotEmpty(item.article_cover_image)) {
            String[] split = item.article_cover_image.split(",");
            // The cover field is a comma-separated list and the first entry is used; "a.jpg,b.jpg"
            // gives "a.jpg", while "," splits into an empty array, so an empty cover is passed
            // instead.
            if (split.length == 0) {
                split = new String[]{""};
            }
            TopLineDetailActivity.launchWithArticle(item.url,item.share_url, item.id, item.article_title,item.article_content,split[0]);
        } else {
            TopLineDetailActivity.launchWithArticle(item.url,item.share_url, item.id, item.article_title,item.article_content, "");
        }
    }
}
