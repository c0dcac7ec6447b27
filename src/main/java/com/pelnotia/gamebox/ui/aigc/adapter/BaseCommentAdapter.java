/*
 * Shared binding for comment rows in the item_aigc_comment layout, used by both the top-level list
 * and the nested reply lists; convert hands each row to bindComment. That method fills in the
 * avatar, name, an optional identity label, the content with an optional reply prefix, the like
 * count and icon, and the relative time with the IP location. Tapping the avatar or the name opens
 * the author's home page through FragmentHolderActivity. Tapping the like icon sends a like
 * request, and on success the matching row in this adapter's own data is updated by id and
 * redrawn. Subclasses call super.convert first and then add their own click handling.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import okhttp3.Call;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.ArticleComment;
import com.pelnotia.gamebox.helper.DateUtils;
import com.pelnotia.gamebox.helper.StringFormatter;
import com.pelnotia.gamebox.ui.aigc.fragment.UserHomeFragment;

import java.util.List;

/**
 * K lets each subclass bind into its own holder type while still sharing bindComment and the like
 * request.
 */
public class BaseCommentAdapter<K extends BaseViewHolder> extends BaseQuickAdapter<ArticleComment, K> {

    public BaseCommentAdapter(Context context) {
        super(R.layout.item_aigc_comment);
    }

        public class ViewHolder extends BaseViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Sends the comment id to the like endpoint, and the server's data string is the new like
     * count. The reply carries only that count, so the liked flag is flipped locally.
     */
    private void likeComment(ArticleComment comment) {
        HttpRequest request = HttpRequest.newInstance();
        request.setApiPath("/app/api/comment/like");
        request.setRequestId(3009);
        request.setRequestType(1);
        request.setShowLoading(true);
        request.addParam("id", comment.getId());
        request.execute(new HttpRequest.Callback() {
            @Override
            public void onRequestError(int requestId, ApiResponse response, Call call, Exception e) {
                Toast.makeText(mContext, response.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(int requestId, ApiResponse response, Call call) {
                // Integer.parseInt throws NumberFormatException if the data string is not a plain
                // integer.
                int counts = Integer.parseInt(response.getDataString());
                List<ArticleComment> comments = getData();
                int i = 0;
                // The row is found by id in the current data rather than through the captured
                // object or its bind position, so the right row is updated even if the list
                // changed while the request ran. Only the first match is updated and redrawn.
                for (i = 0; i < comments.size() ; i++){
                    ArticleComment o = comments.get(i);
                    if (o.getId() != comment.getId()){
                        continue;
                    }
                    if (o.isLiked()) {
                        o.setLiked(false);
                        o.setLike(counts);
                    } else {
                        o.setLiked(true);
                        o.setLike(counts);
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        });
    }

    private void bindComment(K holder, ArticleComment item) {
        VImageView commentAvatar = holder.getView(R.id.img_comment_author);
        commentAvatar.load(StringFormatter.getResourceUrl(item.getAvatar()));
        TextView commentAuthor = holder.getView(R.id.tv_comment_author);
        commentAuthor.setText(item.getUsername());
        TextView commentAuthorIdentity = holder.getView(R.id.tv_comment_author_identity);
        // A null titleInfo hides the identity label, and setting GONE explicitly clears the state
        // left by a recycled row.
        if (item.getTitleInfo() != null) {
            commentAuthorIdentity.setVisibility(View.VISIBLE);
            commentAuthorIdentity.setText(item.getTitleInfo().getName());
        } else {
            commentAuthorIdentity.setVisibility(View.GONE);
        }
        TextView commentContent = holder.getView(R.id.tv_comment_content);
        if (item.isShowCommentUsername()) {
            String replyName = item.getCommentUsername();
            // Example: replyName "Tom" and content "hi" give "回复 Tom hi". The prefix "回复 " is 3
            // characters long, so the grey span covers indexes 3 to 6, which is exactly "Tom".
            // commentUsername must be non-null here, because length() is called on it.
            SpannableString spanText = new SpannableString("回复 " + replyName + " " + item.getContent());
            int startIndex = 3;
            int endIndex = startIndex + replyName.length();
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            commentContent.setText(spanText);
        } else {
            commentContent.setText(item.getContent());
        }
        TextView commentLikeCount = holder.getView(R.id.tv_comment_like);
        commentLikeCount.setText(StringFormatter.formatCount(item.getLike()));
        ImageView commentLike = holder.getView(R.id.iv_comment_like);
        if (item.isLiked()) {
            commentLike.setBackgroundResource(R.drawable.aigc_like_on);
        } else {
            commentLike.setBackgroundResource(R.drawable.aigc_like);
        }
        // Listeners are reassigned on every bind so that a recycled view always acts on the item
        // it currently shows. Both the avatar and the name open UserHomeFragment with the author's
        // userId and no title bar.
        commentAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle param = new Bundle();
                param.putInt("userId", item.getUserId());
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(mContext);
                builder.setShowTitle(false);
                builder.setArgs(param);
                builder.setFragment(UserHomeFragment.class);
                builder.start();
            }
        });
        commentAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle param = new Bundle();
                param.putInt("userId", item.getUserId());
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(mContext);
                builder.setShowTitle(false);
                builder.setArgs(param);
                builder.setFragment(UserHomeFragment.class);
                builder.start();
            }
        });

        // Like taps go through likeComment, which updates only this adapter's list, so liking a
        // reply redraws it inside its nested adapter.
        commentLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeComment(item);
            }
        });
        TextView commentDate = holder.getView(R.id.tv_comment_date);
        // The relative time and the IP location string are joined with a single space.
        commentDate.setText(DateUtils.formatRelativeTime(item.getCreateTime()) + " " + item.getIpAddress());
    }

    @Override
    protected void convert(K holder, ArticleComment item) {
        bindComment(holder, item);
    }
}
