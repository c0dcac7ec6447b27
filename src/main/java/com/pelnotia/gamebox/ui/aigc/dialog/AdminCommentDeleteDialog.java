/*
 * Bottom dialog that lets an administrator delete one comment or sub-comment after typing a
 * reason. The constructor stores the comment and its list positions, then builds the view and
 * window. Confirm with a non-empty reason sends the comment id and reason, then dismisses. On
 * success the dialog posts an AigcEvent with what 8 carrying a CommentDeleteParam built from the
 * stored positions; on error it shows the server message in a toast.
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
import com.pelnotia.gamebox.bean.aigc.ArticleComment;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

public class AdminCommentDeleteDialog extends AppCompatDialog implements View.OnClickListener {
    private EditText reasonInput;
    private TextView cancelButton;
    private TextView confirmButton;
    private ArticleComment comment;
    private boolean isSubComment;
    private int position;
    private int subCommentPosition;

    /**
     * comment must be non-null, since its id is the only identifier sent. position, isSubComment
     * and subCommentPosition are not sent to the server. They are only echoed back in the delete
     * event.
     */
    public AdminCommentDeleteDialog(Context context, ArticleComment comment, int position, boolean isSubComment, int subCommentPosition) {
        super(context);
        this.comment = comment;
        this.position = position;
        this.isSubComment = isSubComment;
        this.subCommentPosition = subCommentPosition;
        initView();
        setupWindow();
    }

    /**
     * Builds an authorized request under its own request id. It carries the user token header, a
     * loading indicator, the comment id and the typed reason.
     */
    private void deleteComment(String reason) {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/circleAdmin/deleteComment");
        request.setRequestId(3031);
        request.addHeader("token", UserManager.getToken());
        request.setRequestType(2);
        request.setShowLoading(true);
        request.addParam("id", comment.getId());
        request.addParam("reason", reason);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call handler, Exception e) {
                Toast.makeText(getContext(), response.message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call handler) {
                // The event carries only the flag and positions, not the ArticleComment itself, so
                // the receiver must find the item from these values alone.
                AigcEvent.CommentDeleteParam param = new AigcEvent.CommentDeleteParam();
                param.setSubComment(isSubComment);
                param.setPosition(position);
                param.setSubCommentPosition(subCommentPosition);
                EventMessage event = new AigcEvent();
                event.setWhat(8);
                event.setObj(param);
                event.post();
            }
        });
    }

    private void initView() {
        setContentView(R.layout.dialog_aigc_admin_comment_delete);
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
        // Transparent background, as in AdminArticleDeleteDialog; the other dialogs in this
        // package use white.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_confirm:
                String reason = reasonInput.getText().toString();
                // An empty reason shows a toast and returns, leaving the dialog open and sending
                // nothing.
                if (StringUtils.isEmpty(reason)) {
                    Toast.makeText(getContext(), "请输入删除理由", Toast.LENGTH_LONG).show();
                    return;
                }
                deleteComment(reason);
                // Dismissal follows the call without waiting for the result; the callbacks still
                // use this dialog's context and stored positions.
                dismiss();
                break;
        }
    }
}
