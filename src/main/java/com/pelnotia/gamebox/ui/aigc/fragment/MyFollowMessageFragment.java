/*
 * Shows follow-related notices, fetched from the notice list endpoint with type 2 under request id
 * 3015, 20 per page. It uses the same item_aigc_message row as the comment notices, but maps the
 * notice fields to different views and hides the reply button. The avatar and the name open the
 * sender's home screen, and tapping the row opens the article when its id is positive.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import okhttp3.Call;

import java.util.List;

public class MyFollowMessageFragment extends SimpleListFragment<Notice> {


    @Override
    protected List<Notice> loadData(int total, ApiResponse header, Call rb) {
        return header.parseList("data.records", Notice.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, Notice item, int position) {
        // Both branches set the cover's visibility so that a recycled row never keeps an earlier
        // notice's cover.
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
        // The title badge shows only when title info exists; otherwise it is hidden again.
        if (item.getTitleInfo()!=null) {
            tvTitle.setText(item.getTitleInfo().getName());
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // The action line is the reason, one space, then the relative creation time, so reason R
        // gives R, a space and the formatted time.
        holder.getViewWithTag(R.id.tv_message_action, item.getReason() + " " + DateUtils.formatRelativeTime(item.getCreateTime()));

        // The body shows the notice content, while the reply comment, if any, goes into the quoted
        // box.
        holder.getViewWithTag(R.id.tv_message_content, item.getContent());

        ViewGroup viewGroup=(ViewGroup) holder.getView(R.id.ll_quota);
        TextView tvQuota=(TextView) holder.getView(R.id.tv_message_quota);
        // The quote box hides when getReplyComment is null or empty and shows again otherwise,
        // because rows are recycled.
        if (TextUtils.isEmpty(item.getReplyComment())) {
            viewGroup.setVisibility(View.GONE);
        } else {
            tvQuota.setText(item.getReplyComment());
            viewGroup.setVisibility(View.VISIBLE);
        }

        TextView tvComment=(TextView) holder.getView(R.id.tv_comment);
        // The shared row layout contains a reply button, so it is hidden on every bind.
        tvComment.setVisibility(View.GONE);
        holder.getView(R.id.img_message_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转用户发布的所有帖子
                Bundle args = new Bundle();
                // The avatar and the name both open the sender's home screen by getSourceUserId,
                // with no title shown.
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

        // The row opens the article only for a positive id; 0 or less does nothing.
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
        // Returns the id it sets, 3015, which is the same id the comment-notice list uses.
        request = getRequestHelper();
        request.setApiPath("/app/api/notice/list");
        request.setRequestId(3015);
        request.setRequestType(0);
        request.setShowLoading(true);
        // Type 2 is the only request difference from the comment-notice list, which sends 1.
        request.addParam("type",2);
        request.addParam("current", page);
        request.addParam("size", 20);
        request.execute(this);
        return 3015;
    }



    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyViewEnabled(true);
        // An empty list shows the empty view with the tip_empty_follow string.
        config.setEmptyText(R.string.tip_empty_follow);
    }
    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_message;
    }
}
