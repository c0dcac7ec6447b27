/*
 * Shows a paged list of comment notices for the signed-in user and lets them reply to each one
 * from its row. sendRequest asks the notice list endpoint for pages of 20 with type 1 under
 * request id 3015. loadData turns the "data.records" array of each reply into Notice rows, and
 * bindItem fills one item_aigc_message row per notice. Each bound row wires its own click
 * handlers: the avatar and the name open the sender's home screen, the whole row opens the article
 * when it has a positive id, and the reply button opens an input dialog that posts the reply on
 * its own request.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.Notice;
import com.pelnotia.gamebox.helper.DateUtils;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.ui.aigc.dialog.CommentInputDialog;
import com.pelnotia.gamebox.user.UserManager;

import okhttp3.Call;

import java.util.List;

public class MyCommentMessageFragment extends SimpleListFragment<Notice> {


    @Override
    protected List<Notice> loadData(int total, ApiResponse header, Call rb) {
        // Rows are read from the "data.records" list inside the page reply.
        return header.parseList("data.records", Notice.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }



    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, Notice item, int position) {
        // Both branches below set the cover's visibility because rows are recycled, so a notice
        // without an article image must hide a cover that an earlier notice in the same row may
        // have shown.
        VImageView vImageView = (VImageView) holder.getView(R.id.img_article_cover);

        VImageView vImageView_avatar = (VImageView) holder.getView(R.id.img_message_avatar);
        vImageView_avatar.load(StringFormatter.getResourceUrl(item.getAvatar()));

        if (TextUtils.isEmpty(item.getArticleImage())) {
            vImageView.setVisibility(View.GONE);
        } else {
            vImageView.load(StringFormatter.getResourceUrl(item.getArticleImage()));
            vImageView.setVisibility(View.VISIBLE);
        }

        holder.getViewWithTag(R.id.tv_message_name, item.getUsername());

        TextView tvTitle = (TextView) holder.getView(R.id.tv_follow_title);
        // The title badge appears only when the notice carries title info; the else branch hides
        // it again for a recycled row.
        if (item.getTitleInfo()!=null) {
            tvTitle.setText(item.getTitleInfo().getName());
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // The action line joins the notice content and its relative creation time with one space,
        // so content X gives X, a space, then whatever formatRelativeTime returns for the creation
        // time.
        holder.getViewWithTag(R.id.tv_message_action, item.getContent() + " " + DateUtils.formatRelativeTime(item.getCreateTime()));

        // The body shows the reply comment, while the comment from getComment, if any, goes into
        // the quoted box below.
        holder.getViewWithTag(R.id.tv_message_content, item.getReplyComment());

        ViewGroup viewGroup=(ViewGroup) holder.getView(R.id.ll_quota);
        TextView tvQuota=(TextView) holder.getView(R.id.tv_message_quota);
        // The quote box is hidden when getComment is null or empty, since TextUtils.isEmpty treats
        // both alike, and shown again otherwise for recycled rows.
        if (TextUtils.isEmpty(item.getComment())) {
            viewGroup.setVisibility(View.GONE);
        } else {
            tvQuota.setText(item.getComment());
            viewGroup.setVisibility(View.VISIBLE);
        }

        TextView tvComment=(TextView) holder.getView(R.id.tv_comment);
        // A fresh listener is set on every bind and replaces the one from the row's previous
        // notice, so the dialog always targets the item bound now.
        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is made per tap; the send listener captures this row's item and the
                // dialog itself so it can close it later.
                CommentInputDialog dialog=new CommentInputDialog(getActivity());
                dialog.setListener(new CommentInputDialog.OnSendListener() {
                    @Override
                    public void onSend(String text) {
                        HttpRequest request = HttpRequest.newInstance();
                        request.setApiPath("/app/api/comment/add");
                        request.setRequestId(3006);
                        // The reply carries the current user token as a header, the notice's
                        // article id, its getSourceId as the comment id, and the typed text.
                        request.addHeader("token", UserManager.getToken());
                        request.setRequestType(2);
                        request.addParam("articleId",item.getArticleId());
                        request.addParam("commentId",item.getSourceId());
                        request.addParam("content",text);
                        // Results come back on this anonymous callback, not on the fragment, so
                        // the fragment's own request handling does not run and the list is not
                        // refreshed here.
                        request.execute(new HttpRequest.Callback() {
                            @Override
                            public void onRequestError(int requestId, ApiResponse response, Call rb, Exception error) {
                                // On failure the server message is shown and the dialog stays
                                // open, so the user can try again.
                                Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestSuccess(int requestId, ApiResponse response, Call rb) {
                                // Only a successful reply shows the confirmation toast and then
                                // dismisses the dialog.
                                Toast.makeText(getContext(), "您已成功回复", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });

        // The avatar and the name both open UserHomeFragment in a holder activity without a title,
        // passing the sender's getSourceUserId as "userId".
        holder.getView(R.id.img_message_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转用户发布的所有帖子
                Bundle args = new Bundle();
                args.putInt("userId", item.getSourceUserId());
                FragmentHolderActivity.Builder intent = FragmentHolderActivity.builder(getActivity());
                intent.setShowTitle(false);
                intent.setArgs(args);
                intent.setFragment(UserHomeFragment.class);
                intent.start();
            }
        });
        holder.getView(R.id.tv_message_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转用户发布的所有帖子
                Bundle args = new Bundle();
                args.putInt("userId", item.getSourceUserId());
                FragmentHolderActivity.Builder intent = FragmentHolderActivity.builder(getActivity());
                intent.setShowTitle(false);
                intent.setArgs(args);
                intent.setFragment(UserHomeFragment.class);
                intent.start();
            }
        });
        // The row opens the article detail only for a positive article id; with 0 or less the tap
        // does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转帖子/评论
                if (item.getArticleId()>0) {
                    AigcArticleDetailActivity.start(item.getArticleId());
                }

            }
        });
    }


    @Override
    protected int sendRequest(int page, HttpRequest request) {
        Log.d("page", "getListDatas: " + page);
        // Builds the page request on the fragment's request helper and returns the id it sets,
        // 3015, so the returned value and the request's id agree.
        request = getRequestHelper();
        request.setApiPath("/app/api/notice/list");
        request.setRequestId(3015);
        request.setRequestType(0);
        request.setShowLoading(true);
        // "current" is the page number passed in and "size" is fixed at 20 rows; type is 1 here
        // and 2 in the follow-message list, and otherwise the two requests match.
        request.addParam("type",1);
        request.addParam("current", page);
        request.addParam("size", 20);
        request.execute(this);
        return 3015;
    }


    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        // An empty list shows the empty view with the tip_empty_comment string.
        config.setEmptyViewEnabled(true);
        config.setEmptyText(R.string.tip_empty_comment);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_message;
    }
}
