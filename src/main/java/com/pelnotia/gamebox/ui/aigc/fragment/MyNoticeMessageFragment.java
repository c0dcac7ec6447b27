/*
 * Shows a paged list of notices, one row per notice in the shared message layout. sendRequest asks
 * the notice list endpoint for one page of 20, using the requestId it is given as the page number.
 * loadData turns the reply's data.records array into Notice objects, and bindItem fills each row.
 * From a row, the avatar and the name open the sender's home page, and the row itself opens the
 * linked article when there is one.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import okhttp3.Call;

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

import java.util.List;

public class MyNoticeMessageFragment extends SimpleListFragment<Notice> {


    @Override
    protected List<Notice> loadData(int requestId, ApiResponse response, Call callback) {
        // The rows sit under data.records in the reply. requestId and callback are not needed to
        // parse them.
        return response.parseList("data.records", Notice.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final Notice item, int position) {
        VImageView articleCover = holder.getView(R.id.img_article_cover);
        VImageView avatar = holder.getView(R.id.img_message_avatar);
        avatar.load(StringFormatter.getResourceUrl(item.getAvatar()));
        // Rows are recycled, so both branches set visibility. A row that once showed a cover must
        // hide it again when the next notice has no article image.
        if (TextUtils.isEmpty(item.getArticleImage())) {
            articleCover.setVisibility(View.GONE);
        } else {
            articleCover.load(StringFormatter.getResourceUrl(item.getArticleImage()));
            articleCover.setVisibility(View.VISIBLE);
        }
        holder.getViewWithTag(R.id.tv_message_name, item.getUsername());
        TextView tv=holder.getView(R.id.tv_follow_title);
        // The title label shows only when the notice carries title info. The else branch hides it
        // for the same recycling reason.
        if (item.getTitleInfo()!=null) {
            tv.setText(item.getTitleInfo().getName());
            tv.setVisibility(View.VISIBLE);

        }else tv.setVisibility(View.GONE);

        // The action line is the notice content, then one space, then the creation time as
        // formatted by DateUtils.formatRelativeTime.
        holder.getViewWithTag(R.id.tv_message_action, item.getContent() + " " + DateUtils.formatRelativeTime(item.getCreateTime()));
        holder.getViewWithTag(R.id.tv_message_content, item.getReason());
        ViewGroup quota = holder.getView(R.id.ll_quota);
        // The quota block and reply button in this layout are not used for notices, so they are
        // hidden on every bind.
        quota.setVisibility(View.GONE);
        View replyButton = holder.getView(R.id.tv_comment);
        replyButton.setVisibility(View.GONE);

        // UserHomeFragment reads the "userId" argument set here, and the page opens with its title
        // bar hidden.
        holder.getView(R.id.img_message_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("userId", item.getSourceUserId());
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                builder.setShowTitle(false);
                builder.setArgs(args);
                builder.setFragment(UserHomeFragment.class);
                builder.start();
            }
        });
        // This handler goes to the same place as the avatar click, so change both together if the
        // key or the fragment changes.
        holder.getView(R.id.tv_message_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("userId", item.getSourceUserId());
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                builder.setShowTitle(false);
                builder.setArgs(args);
                builder.setFragment(UserHomeFragment.class);
                builder.start();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row opens an article only when its article id is positive. A notice with id 0
                // or less does nothing when tapped.
                if (item.getArticleId()>0)
                AigcArticleDetailActivity.start(item.getArticleId());
            }
        });

    }

    @Override
    protected int sendRequest(int requestId, HttpRequest request) {
        Log.d("page", "getListDatas: "+requestId);
        // The shared request helper is used here. requestId becomes the page number "current",
        // with 20 rows per page.
        HttpRequest helper = getRequestHelper();
        helper.setApiPath("/app/api/notice/list");
        helper.setRequestId(3015);
        helper.setRequestType(0);
        helper.setShowLoading(true);
        helper.addParam("type", 3);
        helper.addParam("current", requestId);
        helper.addParam("size", 20);

        helper.execute(this);
        // The returned id is the same 3015 set on the helper above, so keep the two equal.
        return 3015;
    }

    @Override
    public void setupRecyclerView(ListConfig listConfig) {
        super.setupRecyclerView(listConfig);
        // Load-more is turned on for notices, unlike RewardLogListFragment, which turns it off.
        listConfig.setLoadMoreEnabled(true);
        listConfig.setEmptyText(R.string.tip_empty_notice);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_message;
    }


}
