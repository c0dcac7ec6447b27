/*
 * Lists the rewards given to one article. The article id comes from the "articleId" fragment
 * argument. sendRequest sends that id, with the page number and a page size of 20, to the reward
 * log endpoint, and loadData reads the rows from data.records. Each row shows the giver's avatar,
 * their name, a label for type 1 and the reward total, and tapping the row opens that user's home
 * page.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import okhttp3.Call;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.ArticleRewardLog;
import com.pelnotia.gamebox.helper.StringFormatter;

import java.util.List;

public class RewardLogListFragment extends SimpleListFragment<ArticleRewardLog> {
    /**
     * Set from the "articleId" argument in onCreate. It stays 0 when no arguments were passed, and
     * that 0 is then sent as the filter.
     */
    private int articleId;

    @Override
    protected List<ArticleRewardLog> loadData(int requestId, ApiResponse response, Call callback) {
        return response.parseList("data.records", ArticleRewardLog.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            articleId = getArguments().getInt("articleId");
        }
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final ArticleRewardLog item, int position) {
        VImageView avatar = holder.getView(R.id.img_reward_avatar);
        avatar.load(StringFormatter.getResourceUrl(item.getAvatar()));
        holder.getViewWithTag(R.id.tv_reward_author, item.getUsername());
        TextView title = holder.getView(R.id.tv_reward_title);
        // Only type 1 shows the label and any other type hides it. Both branches set visibility
        // because rows are recycled.
        if (item.getType() == 1) {
            title.setText("管理员");
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        // The count is the total followed directly by a unit suffix with no space, e.g. a total of
        // 50 shows as 50 and then the suffix.
        holder.getViewWithTag(R.id.tv_reward_count, item.getTotal() + "金豆");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // UserHomeFragment reads "userId" from its arguments, so this key must match.
                args.putInt("userId", item.getUserId());
                FragmentHolderActivity.Builder builder = FragmentHolderActivity.builder(getActivity());
                builder.setShowTitle(false);
                builder.setArgs(args);
                builder.setFragment(UserHomeFragment.class);
                builder.start();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int sendRequest(int requestId, HttpRequest request) {
        // requestId is sent as "current". The method returns 3010, the same id set on the helper.
        Log.d("page", "getListDatas: "+requestId);
        HttpRequest helper = getRequestHelper();
        helper.setApiPath("/app/api/articleRewardLog/list");
        helper.setRequestId(3010);
        helper.setRequestType(0);
        helper.setShowLoading(true);
        helper.addParam("articleId", articleId);
        helper.addParam("current", requestId);
        helper.addParam("size", 20);

        helper.execute(this);
        return 3010;
    }

    @Override
    public void setupRecyclerView(ListConfig listConfig) {
        super.setupRecyclerView(listConfig);
        // Load-more is turned off for this list.
        listConfig.setLoadMoreEnabled(false);
        listConfig.setEmptyText(R.string.article_reward_list_empty);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_article_reward_list;
    }
}
