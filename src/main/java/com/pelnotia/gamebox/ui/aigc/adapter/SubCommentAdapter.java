/*
 * Reply list nested under one top-level comment, which starts with the single preview reply that
 * CommentAdapter inserts. While only that row is present and the parent's reply count is above 1,
 * the row shows an expand link instead of its date line. Expanding loads page 1, which replaces
 * the preview. After that, the last row offers load more while pages remain, and each further page
 * is appended. Replies posted through the input dialog or the operation dialog are appended
 * locally. parentPosition lets the operation dialog locate a reply by both its row index and its
 * reply index.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import okhttp3.Call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

public class SubCommentAdapter extends BaseCommentAdapter<SubCommentAdapter.ViewHolder> {

    /**
     * Page 1 results replace the list, and later pages are appended to it.
     */
    private int page = 1;
    /**
     * Total pages reported by the server. It stays 0 until a load succeeds, which keeps load more
     * hidden.
     */
    private int pageCount = 0;
    /**
     * Number of replies fetched per request.
     */
    private int pageSize = 3;

    /**
     * Adapter position of the owning top-level row when this adapter was created. It is passed to
     * the operation dialog together with each reply's own index.
     */
    private int parentPosition;
    /**
     * Total replies of the parent comment, used only for the expand decision and its label.
     */
    private int replyCount;
    private ArticleComment comment;
    private ArticleDetail articleDetail;


    public SubCommentAdapter(Context context,ArticleDetail articleDetail,ArticleComment comment, int position,int replyCount) {
        super(context);
        this.articleDetail = articleDetail;
        this.comment = comment;
        this.parentPosition = position;
        this.replyCount = replyCount;
    }

    /**
     * Fetches page number page of replies for the parent comment. The replies are read from
     * data.records and the page total from data.pages, which defaults to 0 when absent.
     */
    private void loadReplies() {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/comment/replyList");
        request.setRequestId(3008);
        request.setRequestType(0);
        request.setShowLoading(true);
        request.addParam("commentId", comment.getId());
        request.addParam("current", page);
        request.addParam("size", pageSize);
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                Toast.makeText(mContext, response.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                List<ArticleComment> ms = response.parseList("data.records", ArticleComment.class);
                pageCount = response.optInt("data.pages", 0);
                // The first page replaces the data, including the preview reply that
                // CommentAdapter inserted.
                if (page == 1) {
                    setNewData(ms);
                } else {
                    addData(ms);
                }
            }
        });
    }

    /**
     * Replies to the tapped reply, so commentId is that reply's id rather than the parent's; the
     * parameter hides the comment field. The new reply is appended at the end of this list, and on
     * error the dialog stays open.
     */
    private void showReplyInput(ArticleComment comment){
        final CommentInputDialog dialog = new CommentInputDialog(mContext);
        dialog.setListener(new CommentInputDialog.OnSendListener() {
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
                        addData(replies);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    protected void convert(ViewHolder holder, ArticleComment item) {
        super.convert(holder, item);
        // Captured for the operation dialog and for the last-row check below.
        int position = holder.getAdapterPosition();
        TextView btnReply = holder.getView(R.id.tv_comment);
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyInput(item);
            }
        });
        holder.getView(R.id.cl_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentOperateDialog dialog = new CommentOperateDialog(mContext,articleDetail,item);
                // true marks a nested reply, and parentPosition together with position locates it.
                // These match the two indexes that CommentAdapter.removeReply takes.
                dialog.setCommentPosition(parentPosition,true,position);
                dialog.setReplyListener(new CommentOperateDialog.OnReplyListener() {
                    @Override
                    public void onReplyAdded(ArticleComment comment) {
                        addData(comment);
                    }
                });
                dialog.show();
            }
        });
        TextView more = holder.getView(R.id.tv_load_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link hides itself and page advances before the request, so the call asks for
                // the next page and addData appends it.
                more.setVisibility(View.GONE);
                page++;
                loadReplies();
            }
        });
        // Reset first because rows are recycled, so only the branch below can show it again.
        more.setVisibility(View.GONE);
        // only one reply shown so far: offer to expand the remaining ones
        if (getData().size() == 1) {
            // Example: with replyCount 5 and the single preview row shown, the label offers 4
            // more. Returning here skips the load-more check.
            if (replyCount > 1){
                toggleMoreButton(holder,true,replyCount - 1);
                return;
            }
        }
        // Every other case collapses the expand link and restores the date row and the divider.
        toggleMoreButton(holder,false,0);
        // last item shows "load more" while further pages remain
        if (position == getData().size() - 1) {
            // Example: if the server reports 3 pages and page is 1, the last row shows load more.
            // Once page reaches 3 it stays hidden.
            if (page < pageCount) {
                more.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches a row between the expand state, where the expand link replaces the date row and
     * divider, and the normal state. The expand link calls loadReplies at the current page, which
     * is 1 until load more has been used, so the first expansion replaces the preview with the
     * first page.
     */
    public void toggleMoreButton(ViewHolder holder, boolean isExpand, int count){
        ViewGroup showDateLayout = holder.getView(R.id.ll_date);
        View line = holder.getView(R.id.line);
        TextView view = holder.getView(R.id.tv_more_sub_comment);
        RecyclerView replyLayout = holder.getView(R.id.rv_sub_comment);
        if (isExpand){
            replyLayout.setVisibility(View.VISIBLE);
            view.setText("展开" + count + "条评论");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadReplies();
                }
            });
            view.setVisibility(View.VISIBLE);
            showDateLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.GONE);
            showDateLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Affects only dialogs opened after the call, since each dialog receives the detail when it is
     * created.
     */
    public void setArticleDetail(ArticleDetail articleDetail){
        this.articleDetail = articleDetail;
    }

    public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }
}
