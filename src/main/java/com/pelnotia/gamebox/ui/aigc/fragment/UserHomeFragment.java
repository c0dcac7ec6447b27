/*
 * Shows one user's profile and a two-column grid of their articles, for the id passed in the
 * "userId" argument. onViewCreated binds the header views, builds the grid, and then sends the
 * user detail request and the first article page request. Replies come back to onRequestSuccess or
 * onRequestError, which tell them apart by request id: 3033 for detail, 3001 for articles and 3014
 * for follow. A like toggle handles its reply in its own callback. pageIndex and totalPages are
 * shared by pull-to-refresh, both load-more paths and the reply handlers, while article deletions
 * and like changes posted as EventBus events are applied to the loaded rows.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import okhttp3.Call;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.GridSpacingDecoration;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.Article;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.bean.aigc.UserDetail;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.pelnotia.gamebox.ui.aigc.adapter.ArticleAdapter;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcFollowActivity;
import com.pelnotia.gamebox.ui.aigc.view.AigcEmptyView;
import com.pelnotia.gamebox.ui.user.UserInfoSettingActivity;
import com.liaoinstan.springview.container.DefaultHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The profile owner, read from the "userId" argument. It is 0 when no argument is given.
     */
    private int userId;

    /**
     * Null until the detail request (3033) succeeds, which is why the click handlers check it
     * before using it.
     */
    private UserDetail userDetail;
    private VImageView avatarView;
    private TextView nicknameView;
    private TextView titleView;
    private TextView idView;
    private TextView followView;
    private TextView fansView;
    private TextView addressView;
    private TextView listTitleView;
    private TextView editFollowView;
    private RecyclerView articleList;
    private ArticleAdapter articleAdapter;
    private SpringView springView;
    /**
     * The page last requested, starting at 1. Refresh resets it to 1, load-more raises it by one,
     * and a failed later page lowers it again.
     */
    private int pageIndex = 1;
    /**
     * The page count from the last article reply's data.pages. It is 0 until the first reply, so
     * before then pageIndex 1 < 0 fails and load-more sends nothing.
     */
    private int totalPages = 0;

    /**
     * The like request's reply is handled in the callback below, so it never reaches
     * onRequestSuccess.
     */
    private void toggleLike(final int articleId) {
        HttpRequest helper = getRequestHelper();
        helper.setApiPath("/app/api/article/like");
        helper.setRequestId(3012);
        helper.setRequestType(1);
        helper.setShowLoading(true);
        helper.addParam("id", articleId);

        helper.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse respone, Call callback, Exception e) {
                Toast.makeText(getContext(), respone.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse respone, Call callback) {
                // The reply data is the article's new like count. The liked flag is flipped from
                // its local value rather than read from the reply.
                long data = Long.parseLong(respone.getDataString());
                List<Article> articles = articleAdapter.getData();
                int size = articles.size();
                // Only the first row with a matching id is updated and redrawn. If that article is
                // not in the loaded list, no row changes.
                for (int i = 0; i < size; i++) {
                    Article article = articles.get(i);
                    if (articleId == article.getId()) {
                        if (article.isLiked()) {
                            article.setLiked(false);
                            article.setLike(data);
                            Toast.makeText(getContext(), "取消点赞成功", Toast.LENGTH_SHORT).show();
                        } else {
                            article.setLiked(true);
                            article.setLike(data);
                            Toast.makeText(getContext(), "点赞成功", Toast.LENGTH_SHORT).show();
                        }
                        articleAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Requests page pageIndex of this user's articles, 20 per page. The reply reaches
     * onRequestSuccess as 3001, where page 1 replaces the list and later pages are appended.
     */
    private void loadArticles() {
        HttpRequest helper = getRequestHelper();
        helper.setApiPath("/app/api/article/list");
        helper.setRequestId(3001);
        helper.setRequestType(0);
        helper.addParam("current", pageIndex);
        helper.addParam("size", 20);
        helper.addParam("type", 3);
        helper.addParam("userId", userId);
        helper.execute(this);

    }

    /**
     * 加载用户信息
     */
    private void loadUserDetail() {
        HttpRequest helper = getRequestHelper();
        helper.setApiPath("/app/api/user/detail");
        helper.setRequestId(3033);
        helper.setRequestType(0);
        helper.addParam("userId", userId);
        helper.execute(this);
    }


    /**
     * 初始化文章列表
     */
    private void initArticleList() {
        springView = findView(R.id.sv_works);
        springView.setListener(new SpringView.OnFreshListener() {
            // pull to refresh
            @Override
            public void onRefresh() {
                // Refresh starts again from page 1 so that the reply replaces the list instead of
                // being appended.
                pageIndex = 1;
                loadArticles();
            }

            // pull up to load the next page
            @Override
            public void onLoadmore() {
                // This is the same guard as the adapter's load-more below. With totalPages 3,
                // pages 2 and 3 are loaded; after that pageIndex 3 < 3 fails and nothing is sent.
                if (pageIndex < totalPages) {
                    pageIndex++;
                    loadArticles();
                }
            }
        });
        springView.setEnable(true);
        springView.setHeader(new DefaultHeader(this.getContext(), R.drawable.default_loading, R.drawable.arrow));


        articleList = findView(R.id.rv_article);
        articleAdapter = new ArticleAdapter(getContext());
        // Two vertical columns. Gap handling is off, so columns are re-laid out by hand in the
        // scroll listener below.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        articleList.setItemAnimator(null);
        articleList.setLayoutManager(layoutManager);
        articleList.setAdapter(articleAdapter);
        articleList.addItemDecoration(new GridSpacingDecoration(2, ViewUtils.dpToPx(10.0F), false));
        articleAdapter.setEnableLoadMore(true);
        AigcEmptyView emptyView = new AigcEmptyView(getContext(), "暂无数据");
        // Tapping the empty view requests the current pageIndex again without changing it.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticles();
            }
        });
        articleAdapter.setEmptyView(emptyView);
        articleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // realign the staggered columns once scrolling stops near the top
                int[] spanCounts = new int[2];
                // The array receives the first visible position of each column, so its length must
                // match the span count of 2.
                layoutManager.findFirstVisibleItemPositions(spanCounts);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This acts only after scrolling stops and when either column's first visible
                    // item is position 1. invalidateSpanAssignments then makes the layout manager
                    // work out again which column each item goes to.
                    if (spanCounts[0] == 1 || spanCounts[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });
        articleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Article article = articleAdapter.getItem(position);
                // The null check skips positions that have no article.
                if (article != null)
                    AigcArticleDetailActivity.start(article.id);
            }
        });
        articleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Article item = articleAdapter.getItem(position);
                // The like area is the only child view handled here, and it toggles the like for
                // that row's article.
                if (view.getId() == R.id.circle_like_layout) {
                    toggleLike(item.getId());
                }
            }
        });

        articleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // When the last page is already loaded, loadMoreEnd marks the list as finished.
                // Otherwise the next page is requested, and onRequestSuccess later calls
                // loadMoreComplete.
                if (pageIndex < totalPages) {
                    pageIndex++;
                    loadArticles();
                } else {
                    articleAdapter.loadMoreEnd();
                }
            }
        }, articleList);

    }

    /**
     * Must run before any reply arrives, because showUserDetail and the follow reply write to
     * these views. Every click target registered here is handled in onClick below.
     */
    private void bindViews() {
        avatarView = findView(R.id.img_user_avatar);
        nicknameView = findView(R.id.tv_nickname);
        titleView = findView(R.id.tv_title);
        idView = findView(R.id.tv_id);
        followView = findView(R.id.tv_follow);
        fansView = findView(R.id.tv_fans);
        addressView = findView(R.id.tv_address);
        listTitleView = findView(R.id.tv_list_title);
        editFollowView = findView(R.id.tv_edit_follow);
        findView(R.id.iv_copy_id).setOnClickListener(this);
        findView(R.id.tv_edit_follow).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.ll_follow).setOnClickListener(this);
        findView(R.id.ll_fans).setOnClickListener(this);
    }

    /**
     * Requires userDetail to be set. On the user's own profile the button reads as edit; on anyone
     * else's it shows whether the viewer already follows them. The title view is hidden every
     * time.
     */
    private void showUserDetail() {
        avatarView.load(StringFormatter.getResourceUrl(userDetail.getAvatar()));
        nicknameView.setText(userDetail.getNickname());
        titleView.setVisibility(View.GONE);
        // The id and the counts are turned into text, e.g. id 1024 shows as ID:1024.
        idView.setText("ID:" + userDetail.getId());
        followView.setText(userDetail.getFollowTotal() + "");
        fansView.setText(userDetail.getFansTotal() + "");
        addressView.setText("IP归属地:" + userDetail.getIpAddress());

        if (userDetail.isMine()) {
            listTitleView.setText("我的帖子");
            editFollowView.setText("编辑");
        } else {
            listTitleView.setText("TA的帖子");
            if (userDetail.isFollowed()) {
                editFollowView.setText("已关注");
            } else {
                editFollowView.setText("关注");
            }
        }
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        setLoadingVisible(false);
        Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
        // A failed later page steps pageIndex back so the next load-more asks for the same page.
        // If page 3 fails, pageIndex drops to 2 and the retry raises it to 3 again, while a failed
        // first page leaves pageIndex at 1.
        if (3001 == requestId && pageIndex > 1) {
            pageIndex--;
            articleAdapter.loadMoreFail();
        }
        // Stops any refresh or load animation, whichever request failed.
        springView.onFinishFreshAndLoad();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets onArticleDelete receive AigcEvent posts on the main thread.
        EventBusHelper.register(this);
        if (getArguments() != null) {
            userId = getArguments().getInt("userId", 0);
        }

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_aigc_user_home;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views and the adapter are set up before the two requests go out, because both reply
        // handlers use springView, articleAdapter and the header views.
        bindViews();
        initArticleList();
        loadUserDetail();
        loadArticles();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleDelete(AigcEvent event) {
        // what 3 carries the id of an article to drop from the grid. what 10 carries an
        // ArticleDetail whose like count and liked flag are copied to the matching row. Both cases
        // stop at the first match.
        if (3 == event.what) {
            // The object is cast to int, so a what 3 event must carry an Integer.
            int articleId = (int) event.getObj();
            for (int i = 0; i < articleAdapter.getData().size(); i++) {
                Article article = articleAdapter.getData().get(i);
                if (article.getId() == articleId) {
                    articleAdapter.remove(i);
                    return;
                }
            }
        } else if (10 == event.what) {
            ArticleDetail articleDetail = (ArticleDetail) event.getObj();
            for (int i = 0; i < articleAdapter.getData().size(); i++) {
                Article article = articleAdapter.getData().get(i);
                if (article.getId() == articleDetail.getId()) {
                    article.setLike(articleDetail.getLike());
                    article.setLiked(articleDetail.getLiked());
                    articleAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_copy_id:
                ClipboardManager cmb = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                // Needs both the clipboard service and the loaded detail. Before the detail
                // arrives, the tap does nothing.
                if (cmb != null && userDetail != null) {
                    cmb.setPrimaryClip(ClipData.newPlainText("copy", userDetail.getId() + ""));
                    ToastUtils.showText("复制成功");
                }
                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_edit_follow:
                if (userDetail == null) {
                    break;
                }
                // On the user's own profile the button opens profile settings. On anyone else's
                // profile it sends a follow request.
                if (userDetail.isMine()) {
                    CommonUtils.startActivityFromTop(UserInfoSettingActivity.class);

                } else {
                    followUser(userDetail.getId());
                }
                break;
            case R.id.ll_follow:
                if (userDetail != null) {
                    // The two entries differ only in the last argument: false from the follow
                    // count and true from the fans count.
                    AigcFollowActivity.start(userDetail.isMine(), userDetail.getId(), false);
                }
                break;
            case R.id.ll_fans:
                if (userDetail != null) {
                    AigcFollowActivity.start(userDetail.isMine(), userDetail.getId(), true);
                }
                break;
        }
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (3033 == requestId) {
            // The detail reply fills userDetail and redraws the header.
            userDetail = response.parseData(UserDetail.class);
            showUserDetail();
        } else if (3001 == requestId) {
            List<Article> dataList = response.parseList("data.records", Article.class);
            // totalPages is refreshed from every article reply and falls back to 0 when data.pages
            // is missing.
            totalPages = response.optInt("data.pages", 0);
            // Page 1, from the first load or a refresh, replaces the list. Any later page is
            // appended.
            if (pageIndex == 1) {
                articleAdapter.setNewData(dataList);
            } else {
                articleAdapter.addData(dataList);
            }
            articleAdapter.loadMoreComplete();
        } else if (3014 == requestId) {
            // The follow reply is treated as a toggle. The followed flag is flipped from its local
            // value, and the button text then follows the new flag.
            if (userDetail.isFollowed()) {
                userDetail.setFollowed(false);
                Toast.makeText(getContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
            } else {
                userDetail.setFollowed(true);
                Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();
            }
            if (userDetail.isFollowed()) {
                editFollowView.setText("已关注");
            } else {
                editFollowView.setText("关注");
            }
        }
        // Runs for every request id handled here. It ends any pull-to-refresh or load animation
        // and hides the loading indicator.
        springView.onFinishFreshAndLoad();
        setLoadingVisible(false);
    }

    /**
     * One endpoint serves both follow and unfollow. onRequestSuccess decides which happened from
     * the followed flag held before the reply.
     */
    protected void followUser(int userId) {
        HttpRequest helper = getRequestHelper();
        helper.setApiPath("/app/api/userFollow/follow");
        helper.setRequestId(3014);
        helper.setRequestType(1);
        helper.setShowLoading(true);
        helper.addParam("userId", userId);
        helper.execute(this);
    }
}
