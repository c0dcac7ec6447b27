package com.pelnotia.gamebox.ui.aigc.circle;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.bean.aigc.ArticleComment;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.bean.aigc.Circle;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.helper.DateUtils;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.aigc.adapter.CommentAdapter;
import com.pelnotia.gamebox.ui.aigc.dialog.ArticleImageDialog;
import com.pelnotia.gamebox.ui.aigc.dialog.CommentInputDialog;
import com.pelnotia.gamebox.ui.aigc.view.AigcEmptyView;
import com.pelnotia.gamebox.ui.aigc.view.AigcRewardView;
import com.pelnotia.gamebox.ui.aigc.view.ArticleActionView;
import com.pelnotia.gamebox.ui.aigc.view.AuthorView;
import com.pelnotia.gamebox.ui.aigc.view.BannerImageView;
import com.pelnotia.gamebox.ui.aigc.view.CircleView;

import java.util.List;

import okhttp3.Call;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AigcArticleDetailActivity extends TitleActivity implements View.OnClickListener, CommentInputDialog.OnSendListener {

    private int articleId;
    private ArticleDetail articleDetail;

    private CommentAdapter commentAdapter;
    private List<ArticleComment> comments;

    private int pageNo = 1;
    private int pageSize = 20;
    private int totalPages = 0;

    private BannerImageView bannerImageView;
    private AuthorView authorView;
    private ArticleActionView actionView;
    private CircleView circleView;

    private ImageView likeIcon;
    private TextView likeCountView;
    private TextView commentTotalView;

    private RecyclerView commentRecycler;
    private TextView commentCountView;
    private AigcRewardView rewardView;

    private CommentInputDialog commentDialog;

    private void likeArticle() {
        if (!UserManager.isLoggedIn()) {
            UserManager.toLogin();
            return;
        }
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/article/like");
        request.setRequestId(3012);
        request.setRequestType(1);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addParam("id", articleDetail.getId());
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                Toast.makeText(AigcArticleDetailActivity.this, response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                // the server answers with the new like count
                String count = response.getDataString();
                long like = Long.parseLong(count);
                if (articleDetail.getLiked()) {
                    articleDetail.setLiked(false);
                    articleDetail.setLike(like);
                } else {
                    articleDetail.setLiked(true);
                    articleDetail.setLike(like);
                }
                AigcEvent event = new AigcEvent();
                event.setWhat(10);
                event.setObj(articleDetail);
                event.post();

                refreshLikeState();
            }
        });
    }

    private void moveToCircle(Circle circle) {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/circleAdmin/updateCircle");
        request.setRequestId(3030);
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addParam("id", articleDetail.getId());
        request.addParam("circleId", circle.getId());
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
                Toast.makeText(AigcArticleDetailActivity.this, response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
                if (circleView != null) {
                    circleView.setCircle(circle);
                }
                AigcEvent event = new AigcEvent();
                event.setWhat(6);
                AigcEvent.ArticleCircleChangeParam param = new AigcEvent.ArticleCircleChangeParam();
                param.setFromCircleId(articleDetail.getCircleId());
                param.setToCircleId(circle.getId());
                param.setArticleId(articleId);
                event.setObj(param);
                event.post();
                articleDetail.setCircleId(circle.getId());
                articleDetail.setCircleName(circle.getName());
                Toast.makeText(AigcArticleDetailActivity.this, "帖子移动到" + circle.getName() + "成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadComments() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/comment/list");
        request.setRequestId(3005);
        request.setRequestType(0);
        request.addParam("articleId", articleId);
        request.addParam("current", pageNo);
        request.addParam("size", pageSize);
        request.execute(this);
    }

    private void loadArticle() {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/article/detail");
        request.setRequestId(3002);
        request.setRequestType(0);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addParam("id", articleId);
        request.execute(this);
    }

    private void fillArticleData() {
        commentAdapter.setArticleDetail(articleDetail);
        bannerImageView.setBannerImageViewListener(new BannerImageView.BannerListener() {
            @Override
            public void onItemLongClick(int position) {
                super.onItemLongClick(position);
                String url = bannerImageView.getImageUrl(position);
                new ArticleImageDialog(AigcArticleDetailActivity.this, articleDetail.getWorksInfo(), url).show();
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        Circle circle = new Circle();
        circle.setId(articleDetail.getCircleId())
                .setName(articleDetail.getCircleName());
        // title bar views are created once and rebound on reload
        if (circleView == null) {
            circleView = new CircleView(this, circle);
            titleBar.addCenterView(circleView);
        } else {
            circleView.setCircle(circle);
        }
        if (authorView == null) {
            authorView = new AuthorView(this, articleDetail.getUserId());
            authorView.bindAuthor(articleDetail.getUsername(), articleDetail.getAvatar(), articleDetail.getTitleInfo());
            titleBar.addLeftView(authorView);
        } else {
            authorView.bindAuthor(articleDetail.getUsername(), articleDetail.getAvatar(), articleDetail.getTitleInfo());
        }
        if (actionView == null) {
            actionView = new ArticleActionView(this, articleDetail);
            titleBar.addRightView(actionView);
        } else {
            actionView.setArticleDetail(articleDetail);
        }

        TextView articleTitle = findView(R.id.tv_article_title);
        TextView articleContent = findView(R.id.tv_article_content);
        TextView articleDate = findView(R.id.tv_article_date);
        articleTitle.setText(articleDetail.getTitle());
        articleContent.setText(articleDetail.getContent());
        articleDate.setText(DateUtils.formatRelativeTime(articleDetail.getReleaseTime()) + " " + articleDetail.getIpAddress());

        likeIcon = findView(R.id.iv_article_like);
        likeCountView = findView(R.id.tv_article_like);
        commentTotalView = findView(R.id.tv_article_comment);
        likeCountView.setText(articleDetail.getLike() + "");
        commentTotalView.setText(articleDetail.getCommentTotal() + "");

        refreshLikeState();
    }

    private void initCommentList() {
        commentRecycler = findView(R.id.rv_comment);
        commentCountView = findView(R.id.tv_comment_count);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        commentAdapter = new CommentAdapter(this);
        commentRecycler.setLayoutManager(layoutManager);

        AigcEmptyView emptyView = new AigcEmptyView(this, "暂无数据");
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = 1;
                loadComments();
            }
        });
        commentAdapter.setEmptyView(emptyView);
        commentRecycler.setAdapter(commentAdapter);

        commentAdapter.setEnableLoadMore(true);
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (pageNo < totalPages) {
                    pageNo += 1;
                    loadComments();
                } else {
                    commentAdapter.loadMoreEnd();
                }
            }
        }, commentRecycler);
    }

    private void bindClickListeners() {
        findView(R.id.tv_comment).setOnClickListener(this);
        findView(R.id.ll_article_comment).setOnClickListener(this);
        findView(R.id.ll_article_like).setOnClickListener(this);
    }

    private void initRewardView() {
        rewardView = findView(R.id.reward_view);
        rewardView.setRewardListener(new AigcRewardView.RewardListener() {
            @Override
            public void onRewarded(ArticleComment comment) {
                if (comment != null) {
                    commentAdapter.addData(0, comment);
                }
            }
        });
    }

    private void showCommentDialog() {
        if (!UserManager.isLoggedIn()) {
            UserManager.toLogin();
            return;
        }
        if (commentDialog == null) {
            commentDialog = new CommentInputDialog(this);
            commentDialog.setListener(this);
        }
        commentDialog.show();
    }

    public static void start(int articleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("articleId", articleId);
        CommonUtils.startActivityFromTop(AigcArticleDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aigc_article_detail);
        EventBusHelper.register(this);
        articleId = getIntent().getIntExtra("articleId", -1);
        bindClickListeners();
        bannerImageView = findView(R.id.biv_banner_image);
        ViewGroup indicator = findView(R.id.ll_indicator);
        bannerImageView.setIndicator(indicator);
        initRewardView();
        initCommentList();
        loadArticle();
        loadComments();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        if (3002 == requestId) {
            articleDetail = response.parseData(ArticleDetail.class);
            List<String> urls = articleDetail.getPictureList();
            fillArticleData();
            bannerImageView.setImageList(urls);
            rewardView.setArticleId(articleDetail.getId());
        } else if (3005 == requestId) {
            comments = response.parseList("data.records", ArticleComment.class);
            long count = response.optLong("data.total", 0);
            totalPages = response.optInt("data.pages", 0);
            // later pages are appended to the list already shown
            if (pageNo == 1) {
                commentAdapter.setNewData(comments);
            } else {
                if (comments != null) {
                    commentAdapter.addData(comments);
                }
                commentAdapter.loadMoreComplete();
            }
            commentCountView.setText("共" + count + "条评论");
        } else if (3006 == requestId) {
            Toast.makeText(this, "评论成功", Toast.LENGTH_LONG).show();
            ArticleComment comment = response.parseData(ArticleComment.class);
            commentAdapter.addData(0, comment);
            commentDialog.dismiss();
        }
        setLoadingVisible(false);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception e) {
        setLoadingVisible(false);
        if (3005 == requestId && pageNo > 1) {
            pageNo -= 1;
            commentAdapter.loadMoreFail();
        }
        Toast.makeText(this, response.message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSend(String content) {
        HttpRequest request = getRequestHelper();
        request.setApiPath("/app/api/comment/add");
        request.setRequestId(3006);
        request.setLoadingView(showLoading());
        request.setShowLoading(true);
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);
        request.addParam("articleId", articleId);
        request.addParam("commentId", 0);
        request.addParam("content", content);
        request.execute(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleDelete(AigcEvent event) {
        int what = event.what;
        if (3 == what) {
            int articleId = (int) event.getObj();
            if (articleId == this.articleId) {
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (4 == what) {
            int articleId = (int) event.getObj();
            if (articleId == this.articleId) {
                loadArticle();
            }
        } else if (5 == what && Integer.valueOf(articleId).equals(event.arg)) {
            Circle circle = (Circle) event.getObj();
            moveToCircle(circle);
        } else if (8 == what) {
            AigcEvent.CommentDeleteParam param = (AigcEvent.CommentDeleteParam) event.getObj();
            if (!param.isSubComment()) {
                commentAdapter.remove(param.getPosition());
            } else {
                commentAdapter.removeReply(param.getPosition(), param.getSubCommentPosition());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment:
            case R.id.ll_article_comment:
                showCommentDialog();
                break;
            case R.id.ll_article_like:
                likeArticle();
                break;
        }
    }

    private void refreshLikeState() {
        if (articleDetail.getLiked()) {
            likeIcon.setBackgroundResource(R.drawable.icon_aigc_article_like_on);
        } else {
            likeIcon.setBackgroundResource(R.drawable.icon_aigc_article_like);
        }
        likeCountView.setText(StringFormatter.formatCount(articleDetail.getLike()));
    }
}
