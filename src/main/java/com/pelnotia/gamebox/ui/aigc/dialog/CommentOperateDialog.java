/*
 * Bottom sheet of actions on one comment under an article: copy its text, reply to it, or delete
 * it. At construction, checkPermission uses the cached user info to decide whether the viewer is
 * the comment's author or an admin of the article's circle. An author's delete goes straight to
 * the server and is announced on the event bus; an admin's delete is handed to
 * AdminCommentDeleteDialog. Replies go through a CommentInputDialog, and the result goes to the
 * OnReplyListener. While attached to a window the sheet is subscribed to the event bus, so it can
 * re-check permissions.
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
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.bean.aigc.AigcUserInfo;
import com.pelnotia.gamebox.bean.aigc.ArticleComment;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.event.AigcEvent;
import com.pelnotia.gamebox.user.UserInfoCache;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentOperateDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView deleteView;
    private TextView copyView;
    private TextView replyView;
    private TextView cancelView;

    private Context context;
    private ArticleDetail article;
    private ArticleComment comment;
    /**
     * isOwner and isAdmin are only ever set to true, by checkPermission; a later re-check can add
     * a role but never clears one.
     */
    private boolean isOwner;
    private boolean isAdmin;

    /**
     * position, isSubComment and subCommentPosition come from setCommentPosition; this class only
     * passes them on and never reads their meaning.
     */
    private int position;
    private boolean isSubComment;
    private int subCommentPosition;

    /**
     * May stay null; the reply is then still posted, and only the notification is skipped.
     */
    private OnReplyListener replyListener;

    public CommentOperateDialog(Context context, ArticleDetail article, ArticleComment comment) {
        super(context);
        this.context = context;
        this.article = article;
        this.comment = comment;

        initViews();
        checkPermission();
        initWindow();
    }

    /**
     * Ownership is checked before admin rights, so an author who is also an admin deletes
     * directly, without the admin dialog. The direct delete sends the token header and the comment
     * id. On success it posts an AigcEvent with what 8 carrying the position data; on failure it
     * only toasts the server message. When neither flag is set nothing happens, which matches the
     * hidden delete row.
     */
    private void handleDelete() {
        if (isOwner) {
            HttpRequest r = HttpRequest.newInstance();
            r.setApiPath("/app/api/comment/delete");
            r.setRequestId(3007);
            r.addHeader("token", UserManager.getToken());
            r.setRequestType(1);
            r.addParam("id", comment.getId());
            r.execute(new HttpRequest.Callback() {
                @Override
                public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                    AigcEvent.CommentDeleteParam param = new AigcEvent.CommentDeleteParam();
                    // These are the values given to setCommentPosition. Without that call they
                    // stay false and 0.
                    param.setSubComment(isSubComment);
                    param.setPosition(position);
                    param.setSubCommentPosition(subCommentPosition);

                    // Tell listeners which comment was deleted
                    EventMessage event = new AigcEvent();
                    event.setWhat(8);
                    event.setObj(param);
                    event.post();
                }
            });
        } else if (isAdmin) {
            AdminCommentDeleteDialog dialog = new AdminCommentDeleteDialog(getContext(), comment, position, isSubComment, subCommentPosition);
            dialog.show();
        }
    }

    /**
     * The reply is posted with the token header, the article id, this comment's id as parent and
     * the typed text. On success the parsed ArticleComment goes to replyListener and the input
     * dialog closes. On failure the input dialog stays open with its text, so the user can send
     * again. The dialog is a final local so the callback can close it after this sheet is gone.
     */
    private void showReplyInput() {
        final CommentInputDialog inputDialog = new CommentInputDialog(context);
        inputDialog.setListener(new CommentInputDialog.OnSendListener() {
            @Override
            public void onSend(String text) {
                HttpRequest r = HttpRequest.newInstance();
                r.setApiPath("/app/api/comment/add");
                r.setRequestId(3006);
                r.addHeader("token", UserManager.getToken());
                r.setRequestType(2);
                r.addParam("articleId", comment.getArticleId());
                r.addParam("commentId", comment.getId());
                r.addParam("content", text);
                r.execute(new HttpRequest.Callback() {
                    @Override
                    public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                        Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                        // This local shadows the comment field, so from here on comment means the
                        // new reply.
                        ArticleComment comment = response.parseData(ArticleComment.class);
                        if (replyListener != null) {
                            replyListener.onReplyAdded(comment);
                        }
                        inputDialog.dismiss();
                    }
                });
            }
        });
        inputDialog.show();
    }

    private void initViews() {
        setContentView(R.layout.dialog_aigc_comment_operate);
        deleteView = findViewById(R.id.tv_comment_delete);
        copyView = findViewById(R.id.tv_comment_copy);
        replyView = findViewById(R.id.tv_comment_reply);
        cancelView = findViewById(R.id.tv_comment_cancel);
        deleteView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        replyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void initWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    // Delete is offered to the comment's author or to an admin of the article's circle
    private void checkPermission() {
        AigcUserInfo userInfo = UserInfoCache.getUserInfo();
        // Without cached user info or an article, delete stays hidden. For example, a viewer whose
        // id equals the comment's user id gets isOwner. Failing that, an admin whose circle id
        // list contains the article's circle id gets isAdmin.
        if (userInfo != null && article != null) {
            if (userInfo.getId() == comment.getUserId()) {
                isOwner = true;
                deleteView.setVisibility(View.VISIBLE);
            } else if (userInfo.getIsAdmin() && userInfo.getCircleIdList().contains(article.getCircleId())) {
                isAdmin = true;
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    public void setReplyListener(OnReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Re-runs the permission check when an AigcEvent with what 7 arrives; it is delivered on the
     * main thread because it changes a view's visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAigcEvent(AigcEvent e) {
        if (7 == e.what) {
            checkPermission();
        }
    }

    /**
     * Subscription follows the window: registered here and unregistered in onDetachedFromWindow,
     * so events reach the sheet only while it is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.register(this);
    }

    @Override
    public void onClick(View v) {
        // Every action closes the sheet right away; delete and reply go on through their own
        // callbacks or dialogs after it is gone.
        switch (v.getId()) {
            case R.id.tv_comment_cancel:
                dismiss();
                break;
            case R.id.tv_comment_delete:
                handleDelete();
                dismiss();
                break;
            case R.id.tv_comment_copy:
                StringUtils.copyToClipboard(comment.getContent());
                dismiss();
                break;
            case R.id.tv_comment_reply:
                showReplyInput();
                dismiss();
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    /**
     * Call this before delete is used. position is the (parent) comment's position, and all three
     * values go back unchanged in the delete event or to AdminCommentDeleteDialog.
     */
    public void setCommentPosition(int position, boolean isSubComment, int subCommentPosition) {
        this.position = position;
        this.isSubComment = isSubComment;
        this.subCommentPosition = subCommentPosition;
    }

    public interface OnReplyListener {
        void onReplyAdded(ArticleComment comment);
    }
}
