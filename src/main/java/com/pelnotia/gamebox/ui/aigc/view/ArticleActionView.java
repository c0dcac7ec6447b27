/*
 * Shows either a follow control for the article's author or an operate control with two permission
 * flags, depending on the cached current user. Both children start hidden; the choice is made on
 * attach to a window and again when an AigcEvent with what 7 arrives on the main thread, through
 * an EventBus registration held only while attached. setArticleDetail pushes new data only into
 * whichever child is visible then.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.bean.aigc.AigcUserInfo;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.user.UserInfoCache;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticleActionView extends FrameLayout {

    private FollowView followView;
    private OperateView operateView;
    private ArticleDetail articleDetail;

    public ArticleActionView(Context context, ArticleDetail articleDetail) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_aigc_article_action, this);

        this.articleDetail = articleDetail;
        initChildViews();
    }

    /**
     * No cached user shows follow; the author gets operate with the first flag true, plus the
     * second if admin of the article's circle; a non-author admin of that circle gets only the
     * second flag; everyone else sees follow. E.g. an admin of circle 4 viewing another user's
     * article in circle 4 gets setPermissions(false, true).
     */
    private void updateActionVisibility() {
        AigcUserInfo userInfo = UserInfoCache.getUserInfo();

        if (userInfo == null) {// not login
            operateView.setVisibility(GONE);
            followView.setVisibility(VISIBLE);

        } else {
            boolean isArticleCreator = userInfo.getId() == articleDetail.getUserId();

            if (isArticleCreator) {
                // 是文章创建者
                if (userInfo.getIsAdmin() && userInfo.getCircleIdList().contains(articleDetail.getCircleId())) {
                    // 如果是管理员,并且管理的包含当前文章的圈子,是创建者也是管理员
                    operateView.setPermissions(true, true);
                } else {
                    operateView.setPermissions(true, false);
                }
                operateView.setVisibility(VISIBLE);
                followView.setVisibility(GONE);

            } else {
                // 不是文章创建者
                if (userInfo.getIsAdmin() && userInfo.getCircleIdList().contains(articleDetail.getCircleId())) {
                    // 是管理员
                    operateView.setPermissions(false, true);
                    operateView.setVisibility(VISIBLE);
                    followView.setVisibility(GONE);
                } else {
                    // 啥都不是,就是个普通用户
                    operateView.setVisibility(GONE);
                    followView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Both children start GONE, so nothing shows until updateActionVisibility runs on attach.
     */
    void initChildViews() {
        followView = new FollowView(getContext());
        followView.setUserId(articleDetail.getUserId());
        followView.setFollow(articleDetail.isFollowed());
        followView.setVisibility(GONE);
        addView(followView);

        operateView = new OperateView(getContext());
        operateView.setArticleDetail(articleDetail);
        operateView.setVisibility(GONE);
        addView(operateView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAigcEvent(AigcEvent event) {
        switch (event.what) {
            case 7:
                updateActionVisibility();
                break;
        }
    }

    /**
     * Registration lasts only while attached, and visibility is recalculated on every attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.register(this);
        updateActionVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    /**
     * Only the visible child gets the new data; a hidden child keeps what it was last given.
     */
    public void setArticleDetail(ArticleDetail articleDetail) {
        this.articleDetail = articleDetail;

        if (followView.getVisibility() == VISIBLE) {
            followView.setUserId(articleDetail.getUserId());
            followView.setFollow(articleDetail.isFollowed());

        } else if (operateView.getVisibility() == VISIBLE) {
            operateView.setArticleDetail(articleDetail);
        }
    }
}
