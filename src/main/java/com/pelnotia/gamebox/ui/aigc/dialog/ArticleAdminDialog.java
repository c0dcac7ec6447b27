/*
 * Bottom sheet of moderation actions for one article: follow or unfollow its author, pin or unpin
 * it, move it to another circle, or delete it. The caller builds it, calls bindArticle so the
 * follow and pin labels match the article's current state, may hide the follow row, then shows it.
 * Follow and pin send a request and, on success, flip the matching flag on the bound ArticleDetail
 * itself and close the sheet. Move and delete hand the article's ids to a follow-up dialog and
 * close at once. On a failed request the server message is toasted and the sheet stays open.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;

import okhttp3.Call;

public class ArticleAdminDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView followView;
    private TextView deleteView;
    private TextView topView;
    private TextView moveView;
    private TextView cancelView;

    /**
     * Set by bindArticle and read by every action except cancel, so bindArticle must run before
     * any row is clicked.
     */
    private ArticleDetail article;

    /**
     * Only stored here; the row is hidden on the view itself in setHideFollow.
     */
    private boolean hideFollow;

    public ArticleAdminDialog(Context context) {
        super(context);
        initViews();
        initWindow();
    }

    /**
     * Sends only the author's user id. Which way the toggle went is decided locally from the
     * article's followed flag when the response arrives. For example, with isFollowed() true,
     * success sets it to false, restores the follow label and closes.
     */
    private void requestFollow() {
        HttpRequest r = HttpRequest.newInstance();
        r.setApiPath("/app/api/userFollow/follow");
        r.setRequestId(3014);
        r.setRequestType(1);
        r.setShowLoading(true);
        r.addParam("userId", article.getUserId());
        r.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                if (article.isFollowed()) {
                    article.setFollowed(false);
                    followView.setText("关注");
                    Toast.makeText(getContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                } else {
                    article.setFollowed(true);
                    followView.setText("取消关注");
                    Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
    }

    /**
     * Pins or unpins by article id. Only a topping value equal to "Y" counts as pinned, so null or
     * any other value counts as not pinned, and success then sets it to "Y".
     */
    private void requestTop() {
        HttpRequest r = HttpRequest.newInstance();
        r.setApiPath("/app/api/circleAdmin/toTop");
        r.setRequestId(3032);
        r.setRequestType(1);
        r.setShowLoading(true);
        r.addParam("id", article.getId());
        r.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                if ("Y".equals(article.getTopping())) {
                    article.setTopping("N");
                    Toast.makeText(getContext(), "取消置顶成功", Toast.LENGTH_LONG).show();
                } else {
                    article.setTopping("Y");
                    Toast.makeText(getContext(), "置顶成功", Toast.LENGTH_LONG).show();
                }
                dismiss();
            }
        });
    }

    /**
     * The layout is set before any findViewById, then all five rows are routed to onClick.
     */
    private void initViews() {
        setContentView(R.layout.dialog_aigc_admin_operate);
        followView = findViewById(R.id.tv_article_follow);
        deleteView = findViewById(R.id.tv_article_delete);
        topView = findViewById(R.id.tv_article_top);
        moveView = findViewById(R.id.tv_article_move);
        cancelView = findViewById(R.id.tv_article_cancel);
        followView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        topView.setOnClickListener(this);
        moveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Anchors the dialog to the bottom of the screen at full width on a white background; clearing
     * the decor view's padding lets the content reach both edges instead of sitting inside an
     * inset.
     */
    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The labels are filled from the article once, here; later changes to the article are not
     * watched.
     */
    public void bindArticle(ArticleDetail article) {
        this.article = article;
        if (article.isFollowed()) {
            followView.setText("取消关注");
        } else {
            followView.setText("关注");
        }

        if ("Y".equals(article.getTopping())) {
            topView.setText("取消置顶");
        } else {
            topView.setText("置顶");
        }
    }

    /**
     * This method only hides the row: passing false after true leaves it gone, because visibility
     * is never set back.
     */
    public void setHideFollow(boolean hideFollow) {
        this.hideFollow = hideFollow;
        if (hideFollow) {
            followView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Follow and pin close the sheet only after their request succeeds. Move and delete open
        // the next dialog, passing the article id (and for move its current circle id), then close
        // this one right away.
        switch (v.getId()) {
            case R.id.tv_article_cancel:
                dismiss();
                break;
            case R.id.tv_article_move:
                CircleSelectDialog dialog = new CircleSelectDialog(getContext(), article.getCircleId());
                dialog.setArticleId(article.getId());
                dialog.show();
                dismiss();
                break;
            case R.id.tv_article_follow:
                requestFollow();
                break;
            case R.id.tv_article_delete:
                AdminArticleDeleteDialog d2 = new AdminArticleDeleteDialog(getContext());
                d2.setArticleId(article.getId());
                d2.show();
                dismiss();
                break;
            case R.id.tv_article_top:
                requestTop();
                break;
        }
    }
}
