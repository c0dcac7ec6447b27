/*
 * Shows one circle's articles in a two-column staggered grid and pages them from the article list
 * endpoint, 20 per page. loadArticles sends a request with id 3001 plus the tab index. This
 * fragment's own onRequestSuccess and onRequestError match that id: page 1 replaces the adapter
 * data and later pages are appended. Pull-to-refresh resets currentPage to 1, while the spring
 * view's load-more gesture and the adapter's load-more listener advance it only while it is below
 * totalPages. Like taps use a separate request with its own callback, and EventBus events
 * registered in onCreate keep the grid in step with deletions, circle moves and like changes made
 * elsewhere.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import okhttp3.Call;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.GridSpacingDecoration;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.bean.aigc.Article;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.bean.aigc.Circle;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.ui.aigc.adapter.ArticleAdapter;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.ui.aigc.view.AigcEmptyView;
import com.pelnotia.gamebox.user.UserManager;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AigcArticleListFragment extends BaseFragment {


    /**
     * Read from the arguments; its type and id go into every list request, and its id decides how
     * circle-change events apply, so it must be non-null before loadArticles runs.
     */
    private Circle circle;
    /**
     * Tab position; the list request id is 3001 + index, and responses are matched against that
     * id.
     */
    private int index;

    private RecyclerView recyclerView;
    private ArticleAdapter articleAdapter;
    private SpringView springView;
    /**
     * 1-based page to request next; totalPages comes from the last response's data.pages and stays
     * 0 until then, so no load-more request is sent before the first page arrives.
     */
    private int currentPage = 1;
    private int totalPages = 0;

    /**
     * Stores position and circle in the argument bundle so onCreate can read them back; Circle
     * travels as a Serializable.
     */
    public static AigcArticleListFragment newInstance(int position, Circle circle) {
        Bundle args = new Bundle();
        args.putInt("index", position);
        args.putSerializable("circle", circle);
        AigcArticleListFragment fragment = new AigcArticleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this fragment so onArticleDelete receives AigcEvent posts on the main thread.
        EventBusHelper.register(this);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
            circle = (Circle) getArguments().getSerializable("circle");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // The first load runs only after initViews, because the response handlers use
        // articleAdapter and springView.
        loadArticles();
    }

    private void initViews() {
        springView = (SpringView) findView(R.id.sv_article);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onRequestSuccess replace the list instead of appending
                // to it.
                currentPage = 1;
                loadArticles();
            }

            @Override
            public void onLoadmore() {
                // Sends a request only while pages remain; at the last page the gesture requests
                // nothing.
                if (currentPage < totalPages) {
                    currentPage++;
                    loadArticles();
                }
            }
        });
        springView.setEnable(true);
        springView.setHeader(new DefaultHeader(getContext(), R.drawable.default_loading, R.drawable.arrow));


        recyclerView = (RecyclerView) findView(R.id.rv_article);
        articleAdapter = new ArticleAdapter(getContext());

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager never rebalances spans by itself; the scroll
        // listener below triggers that by hand.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        recyclerView.setItemAnimator(null); // 禁用默认的 item 动画
        recyclerView.setLayoutManager(layoutManager);
        // 使用 GridSpacingDecoration
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, ViewUtils.dpToPx(10), false));
        articleAdapter.setEnableLoadMore(true);
        // Tapping the empty view retries the list request for the current page.
        AigcEmptyView bindingView = new AigcEmptyView(getContext(), "暂无数据");
        bindingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticles();
            }
        });
        articleAdapter.setEmptyView(bindingView);
        recyclerView.setAdapter(articleAdapter);

        // 为 RecyclerView 添加滚动监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止且首个可见位置为 1 时，强制重新布局
                    int[] firstVisibleItemPositions = new int[2];
                    layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
                    if (firstVisibleItemPositions[0] == 1 || firstVisibleItemPositions[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });

        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Article item = articleAdapter.getItem(position);
                if (item != null) {
                    AigcArticleDetailActivity.start(item.id);
                }
            }
        });

        articleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Article item = articleAdapter.getItem(position);

                int id = view.getId();
                // The like layout sends a like request; the author layout first requires login and
                // otherwise redirects to login and stops.
                if (id == R.id.circle_like_layout) {
                    likeArticle(item.getId());

                } else if (id == R.id.ll_author) {
                    if (!UserManager.isLoggedIn()) {
                        UserManager.toLogin();
                        return;
                    }
                    // Opens UserHomeFragment in a holder activity without a title, passing the
                    // author's userId as its argument.
                    Bundle args = new Bundle();
                    args.putInt("userId", item.userId);
                    FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                    builder.setShowTitle(false);
                    builder.setArgs(args);
                    builder.setFragment(UserHomeFragment.class);
                    builder.start();
                }

            }
        });

        articleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Shares currentPage with the spring view's load-more; once the last page is
                // reached it calls loadMoreEnd so the adapter stops asking.
                if (currentPage < totalPages) {
                    currentPage++;
                    loadArticles();
                } else {
                    articleAdapter.loadMoreEnd();
                }

            }
        }, recyclerView);
    }

    /**
     * Sends request 3012 with its own callback, so the fragment-level handlers never see it. On
     * success the response data is the new like count; the matching row's liked flag is flipped
     * from its current value, its count set, and only that row redrawn. Example: a liked article
     * with 12 likes and a response of "11" becomes unliked with 11.
     */
    private void likeArticle(final int articleId) {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/article/like");
        request.setRequestId(3012);
        request.setRequestType(1);
        request.setShowLoading(true);
        request.addParam("id", articleId);
        request.execute(new HttpRequest.Callback() {

            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                // The data string must be a decimal number; Long.parseLong throws
                // NumberFormatException otherwise.
                long like = Long.parseLong(response.getDataString());
                List<Article> articles = articleAdapter.getData();
                for (int i = 0; i < articles.size(); i++) {
                    Article article = articles.get(i);
                    if (articleId == article.getId()) {
                        if (article.isLiked()) {

                            article.setLiked(false);
                            article.setLike(like);
                            Toast.makeText(getContext(), "取消点赞成功", Toast.LENGTH_SHORT).show();
                        } else {
                            article.setLiked(true);
                            article.setLike(like);
                            Toast.makeText(getContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                        }

                        articleAdapter.notifyItemChanged(i);
                        break;
                    }

                }

            }
        });

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_aigc_article_list;
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        setLoadingVisible(false);
        // 3001 is this fragment's list request id only when index is 0, so only that tab shows the
        // error message.
        if (3001 == requestId) {
            Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
        }
        // A failed later page rolls the counter back so the next load-more retries it: if page 3
        // fails, currentPage returns to 2 and the next attempt asks for 3 again.
        if (index + 3001 == requestId && currentPage > 1) {
            currentPage--;
            articleAdapter.loadMoreFail();
        }
        // Runs for every request id, so the spring view's refresh or load animation always stops.
        springView.onFinishFreshAndLoad();
    }


    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {

        int i = index + 3001;
        // Only this tab's list response is parsed; other ids just stop the spring view and hide
        // loading.
        if (i == requestId) {

            List list = response.parseList("data.records", Article.class);
            // A missing data.pages gives 0, which makes currentPage >= totalPages below and ends
            // load-more.
            totalPages = response.optInt("data.pages", 0);
            if (currentPage == 1) {
                articleAdapter.setNewData(list);
            } else {
                articleAdapter.addData(list);
            }
            articleAdapter.loadMoreComplete();
            // Example: with 3 pages, after page 3 loads, loadMoreEnd stops further load-more
            // requests.
            if (currentPage >= totalPages) {
                articleAdapter.loadMoreEnd(); // 结束加载更多
            }

        }
        springView.onFinishFreshAndLoad();
        setLoadingVisible(false);
    }

    /**
     * Requests page currentPage with size 20, filtered by the circle's type and id; results come
     * back to this fragment's callbacks. Callers set currentPage first and get the request id
     * back.
     */
    protected int loadArticles() {
        int requestId = 3001 + index;
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/article/list");
        request.setRequestId(requestId);
        request.addParam("type", circle.getType());
        request.addParam("circleId", circle.getId());
        request.addParam("current", currentPage);
        request.addParam("size", 20);
        request.setRequestType(0);
        request.execute(this);
        return requestId;
    }


    /**
     * Code 3 carries an Integer article id and removes the first matching row. Code 6 carries a
     * circle-change param: the source circle removes the article, the destination circle reloads
     * from page 1. Code 10 carries an ArticleDetail whose like count and liked flag are copied
     * onto the matching row. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleDelete(AigcEvent event) {
        if (3 == event.what) {
            int articleId = (Integer) event.getObj();
            List<Article> articles = articleAdapter.getData();
            for (int i = 0; i < articles.size(); i++) {
                Article article = articles.get(i);
                if (article.getId() == articleId) {
                    articleAdapter.remove(i);
                    break;
                }

            }

        } else if (6 == event.what) {


            AigcEvent.ArticleCircleChangeParam param = (AigcEvent.ArticleCircleChangeParam) event.getObj();
            // The source check runs first, so a fragment matching both circle ids only removes the
            // article.
            if (circle.getId() == param.getFromCircleId()) {
                List<Article> articles = articleAdapter.getData();
                for (int i = 0; i < articles.size(); i++) {
                    Article article = articles.get(i);
                    if (article.getId() == param.getArticleId()) {
                        articleAdapter.remove(i);

                        break;
                    }

                }
            } else if (circle.getId() == param.getToCircleId()) {
                currentPage = 1;
                loadArticles();
            }


        } else if (10 == event.what) {

           ArticleDetail articleDetail = (ArticleDetail) event.getObj();
            List<Article> articles = articleAdapter.getData();
            for (int i = 0; i < articles.size(); i++) {
                Article article = articles.get(i);
                if (article.getId() == articleDetail.getId()) {
                    article.setLike(articleDetail.getLike());
                    article.setLiked(articleDetail.getLiked());
                    articleAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
