/*
 * Bottom sheet for the viewer's own article, offering edit or delete. The caller must call
 * setArticle before a row is clicked, because both actions read the article. Edit opens the
 * article-creation screen preloaded with the article, and delete opens ArticleDeleteDialog with
 * its id. Each choice closes the sheet at once.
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

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleCreateActivity;

public class MineArticleDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView deleteView;
    private TextView editView;
    private TextView cancelView;

    private ArticleDetail article;

    /**
     * The layout is set here, before initViews looks up its rows.
     */
    public MineArticleDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_aigc_mine_operate);
        initViews();
        initWindow();
    }

    private void initViews() {
        deleteView = findViewById(R.id.tv_article_delete);
        editView = findViewById(R.id.tv_article_edit);
        cancelView = findViewById(R.id.tv_article_cancel);
        deleteView.setOnClickListener(this);
        editView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Bottom, full width, white background; zero decor padding keeps the full width from being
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
     * Stored by reference; nothing is redrawn, since no row shows article data.
     */
    public void setArticle(ArticleDetail article) {
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_article_cancel:
                dismiss();
                break;
            case R.id.tv_article_edit:
                AigcArticleCreateActivity.startWithArticle(article);
                dismiss();
                break;
            case R.id.tv_article_delete:
                // The delete confirmation is opened before this sheet closes and receives only the
                // article id.
                ArticleDeleteDialog dialog = new ArticleDeleteDialog(getContext());
                dialog.setArticleId(article.getId());
                dialog.show();
                dismiss();
                break;
        }
    }
}
