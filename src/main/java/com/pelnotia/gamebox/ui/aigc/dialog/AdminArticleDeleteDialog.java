/*
 * Bottom dialog that lets an administrator delete an article after typing a reason. The
 * constructor inflates the layout, then pins the window to the bottom at full width. The caller
 * must call setArticleId before confirm is pressed, because only that id and the reason are sent.
 * Confirm with a non-empty reason starts the request and dismisses at once. The callbacks then
 * report the outcome: a toast on error, or an AigcEvent with what 3 and the article id on success.
 */
package com.pelnotia.gamebox.ui.aigc.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

public class AdminArticleDeleteDialog extends AppCompatDialog implements View.OnClickListener {
    private EditText reasonInput;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Sent as the id parameter and echoed in the success event. It stays 0 until setArticleId is
     * called.
     */
    private int articleId;

    public AdminArticleDeleteDialog(Context context) {
        super(context);
        initView();
        setupWindow();
    }

    /**
     * Builds an authorized request that carries the user token header, a loading indicator, the
     * article id and the reason, which onClick has already checked is non-empty.
     */
    private void deleteArticle(String reason) {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/circleAdmin/deleteArticle");
        request.setRequestId(3028);
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);
        request.setShowLoading(true);
        request.addParam("id", articleId);
        request.addParam("reason", reason);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call handler, Exception e) {
                Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call handler) {
                // This is the same what code 3, with the id as obj, that ArticleDeleteDialog
                // posts, so a listener handles admin and own-article deletions alike.
                EventMessage event = new AigcEvent();
                event.setWhat(3);
                event.setObj(articleId);
                event.post();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.dialog_aigc_admin_article_delete);
        reasonInput = findViewById(R.id.et_reason_delete);
        cancelButton = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        // The transparent decor background and the zero padding above leave only the layout's own
        // drawing visible, spanning the full width.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_confirm:
                String reason = reasonInput.getText().toString();
                // An empty reason shows a toast asking for one and returns before any request is
                // made, so the dialog stays open for another try.
                if (StringUtils.isEmpty(reason)) {
                    Toast.makeText(getContext(), "请输入删除理由", Toast.LENGTH_LONG).show();
                    return;
                }
                deleteArticle(reason);
                // The dialog is dismissed right after the request call returns; the callbacks
                // still use this dialog's context and articleId.
                dismiss();
                break;
        }
    }
}
