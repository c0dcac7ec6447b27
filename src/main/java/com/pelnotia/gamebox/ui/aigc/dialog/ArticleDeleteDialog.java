/*
 * Bottom dialog with delete and cancel actions for the user's own article. The caller sets the
 * article id before the delete tap. Delete sends a request and dismisses; on success it posts an
 * AigcEvent with what 3 and the article id, the same event AdminArticleDeleteDialog posts, and on
 * error it shows a toast.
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
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.event.AigcEvent;

import okhttp3.Call;

public class ArticleDeleteDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView deleteButton;
    private TextView cancelButton;
    /**
     * Stays 0 until setArticleId is called, in which case 0 is sent as the id.
     */
    private int articleId;

    public ArticleDeleteDialog(Context context) {
        super(context);
        initView();
        setupWindow();
    }

    /**
     * Unlike the admin variant, this request adds no token header and no reason, uses a different
     * request type, and sends only the id.
     */
    private void deleteArticle() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/article/delete");
        request.setRequestId(3026);
        request.setRequestType(1);
        request.setShowLoading(true);
        request.addParam("id", articleId);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call handler, Exception e) {
                Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call handler) {
                EventMessage event = new AigcEvent();
                event.setWhat(3);
                event.setObj(articleId);
                event.post();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.dialog_aigc_article_delete);
        deleteButton = findViewById(R.id.tv_article_delete);
        cancelButton = findViewById(R.id.tv_cancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        // White decor background, where the admin dialogs use transparent.
        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    /**
     * dismiss and show here only delegate to the superclass and add no behavior.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_article_delete:
                // There is no confirmation step: one tap sends the request and closes the dialog
                // without waiting for the result.
                deleteArticle();
                dismiss();
                break;

            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
