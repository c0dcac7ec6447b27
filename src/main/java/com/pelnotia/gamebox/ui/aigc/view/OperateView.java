/*
 * Flags from setPermissions and the article from setArticleDetail are kept in fields and read only
 * when the button is tapped. A logged-out tap goes to login instead. Each dialog is built on its
 * first tap and kept, so later taps reuse it. When both flags are set, the admin dialog wins.
 */
package com.pelnotia.gamebox.ui.aigc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.ui.aigc.dialog.ArticleAdminDialog;
import com.pelnotia.gamebox.ui.aigc.dialog.MineArticleDialog;
import com.pelnotia.gamebox.user.UserManager;

/**
 * Operations button on an article. Circle admins get the admin dialog, the article's creator gets
 * the edit/delete dialog, and otherwise a tap does nothing.
 */
public class OperateView extends FrameLayout {
    private ArticleAdminDialog authorDialog;
    private MineArticleDialog infoDialog;
    private boolean isCreator;
    private boolean isAdmin;
    private ArticleDetail article;

    public OperateView(Context context) {
        super(context);
        initView(context);
    }

    void initView(Context context) {
        // Because a root is passed, inflate attaches the layout and returns that root, which is
        // this FrameLayout, so the listener covers the whole view.
        LayoutInflater.from(context).inflate(R.layout.view_aigc_operate, this).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    UserManager.toLogin();
                    return;
                }
                if (isAdmin) {
                    // setHideFollow is applied only when the admin dialog is first built. A later
                    // setPermissions call does not reach a dialog that already exists, while a
                    // later article does.
                    if (authorDialog == null) {
                        authorDialog = new ArticleAdminDialog(getContext());
                        authorDialog.bindArticle(article);
                        authorDialog.setHideFollow(isCreator);
                    }
                    authorDialog.show();
                } else if (isCreator) {
                    if (infoDialog == null) {
                        infoDialog = new MineArticleDialog(getContext());
                        infoDialog.setArticle(article);
                    }
                    infoDialog.show();
                }
            }
        });
    }

    /**
     * Only stores the flags; the next tap uses them.
     */
    public void setPermissions(boolean isCreator, boolean isAdmin) {
        this.isCreator = isCreator;
        this.isAdmin = isAdmin;
    }

    /**
     * Any dialog that has already been built is rebound to the new article here.
     */
    public void setArticleDetail(ArticleDetail articleDetail) {
        this.article = articleDetail;
        if (authorDialog != null)
            authorDialog.bindArticle(articleDetail);
        if (infoDialog != null)
            infoDialog.setArticle(articleDetail);
    }
}
