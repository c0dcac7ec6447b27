/*
 * Top-level comment list built on the shared comment binding, in which each row embeds a
 * non-scrolling nested RecyclerView driven by its own SubCommentAdapter. A fresh nested adapter is
 * created on every bind and stored in subAdapters, keyed by adapter position. That map is how
 * addReply, removeReply and setArticleDetail reach the nested list of a given row. The reply
 * button posts a new reply through an input dialog and appends the result to that row's nested
 * list. Tapping the row opens an operation dialog that is given the row's position and no reply
 * index.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import okhttp3.Call;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.aigc.ArticleComment;
import com.pelnotia.gamebox.bean.aigc.ArticleDetail;
import com.pelnotia.gamebox.ui.aigc.dialog.CommentInputDialog;
import com.pelnotia.gamebox.ui.aigc.dialog.CommentOperateDialog;
import com.pelnotia.gamebox.user.UserManager;

import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BaseCommentAdapter<CommentAdapter.ViewHolder> {

    /**
     * Handed to each nested adapter and dialog when it is created; it stays null until
     * setArticleDetail is called.
     */
    private ArticleDetail articleDetail;

    public CommentAdapter(Context context) {
        super(context);
    }

    public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Keyed by the adapter position seen at bind time. Each bind replaces the entry with a fresh
     * adapter, so a lookup reaches the nested list most recently bound at that position.
     */
    private Map<Integer, SubCommentAdapter> subAdapters = new HashMap<>();

    /**
     * Posts a reply to the top-level comment along with the user token. On success the created
     * comment is appended to that row's nested list and the dialog closes; on error a toast is
     * shown and the dialog stays open.
     */
    private void showReplyDialog(int posotion,ArticleComment comment){
        CommentInputDialog inputDialog = new CommentInputDialog(mContext);
        inputDialog.setListener(new CommentInputDialog.OnSendListener() {
            @Override
            public void onSend(String content) {
                HttpRequest request = HttpRequest.newInstance();
                request.setApiPath("/app/api/comment/add");
                request.setRequestId(3006);
                request.addHeader("token", UserManager.getToken());
                request.setRequestType(2);
                request.addParam("articleId", comment.getArticleId());
                request.addParam("commentId", comment.getId());
                request.addParam("content", content);

                request.execute(new HttpRequest.Callback() {
                    @Override
                    public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                        Toast.makeText(mContext, response.message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                        ArticleComment replies = response.parseData(ArticleComment.class);
                        addReply(posotion, replies);
                        inputDialog.dismiss();
                    }
                });
            }
        });
        inputDialog.show();
    }

    /**
     * Does nothing if no row has been bound at this position.
     */
    public void addReply(int position, ArticleComment comment) {
        SubCommentAdapter subCommentAdapter = subAdapters.get(position);
        if (null != subCommentAdapter) {
            subCommentAdapter.addData(comment);
        }
    }

    @Override
    protected void convert(ViewHolder holder, ArticleComment item) {
        super.convert(holder, item);
        int position = holder.getAdapterPosition();
        // item.getComment() is passed as the reply count, which decides whether the nested list
        // offers an expand link.
        SubCommentAdapter subCommentAdapter = new SubCommentAdapter(mContext, articleDetail, item, position, item.getComment());
        subAdapters.put(position, subCommentAdapter);
        RecyclerView commentRv = holder.getView(R.id.rv_sub_comment);
        // Vertical scrolling is turned off so the nested list lays out all its rows and the outer
        // list does the scrolling.
        commentRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        commentRv.setAdapter(subCommentAdapter);

        TextView btnReply = holder.getView(R.id.tv_comment);
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReplyDialog(position, item);
            }
        });
        holder.getView(R.id.cl_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentOperateDialog dialog = new CommentOperateDialog(mContext,articleDetail,item);
                // Passing false and -1 marks this as a top-level comment with no reply index.
                dialog.setCommentPosition(position,false,-1);
                dialog.setReplyListener(new CommentOperateDialog.OnReplyListener() {
                    @Override
                    public void onReplyAdded(ArticleComment comment) {
                        subCommentAdapter.addData(comment);
                    }
                });
                dialog.show();
            }
        });
        ArticleComment subComment = item.getReply();
        // The reply preview carried by the comment goes in first, giving the nested list a single
        // row. SubCommentAdapter treats that single row as its cue to offer loading the remaining
        // replies.
        if (subComment != null) {
            subCommentAdapter.addData(0, subComment);
            commentRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the reply at position inside the nested list of the row at paarentPosition, and does
     * nothing if that row has no adapter.
     */
    public void removeReply(int paarentPosition,int position) {
        SubCommentAdapter subCommentAdapter = subAdapters.get(paarentPosition);
        if (null != subCommentAdapter) {
            subCommentAdapter.remove(position);
        }
    }

    public void setArticleDetail(ArticleDetail articleDetail){
        this.articleDetail = articleDetail;
        // Existing nested adapters are updated as well, so the dialogs they open later receive the
        // new detail.
        for (SubCommentAdapter adapter:subAdapters.values()){
            adapter.setArticleDetail(articleDetail);
        }
    }
}
