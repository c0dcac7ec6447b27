/*
 * Lists the users that a given user follows, paged 20 at a time from the same follow-list endpoint
 * as the fans screen but with type 0. It uses the same row binding and the same follow request, id
 * 3014, as the fans screen. The difference lies in onRequestSuccess, which removes a row whose
 * user was already followed instead of clearing its flag, so unfollowing someone drops them from
 * this list. Tapping a row opens the listed user's home screen.
 */
package com.pelnotia.gamebox.ui.aigc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.devbrackets.android.exomedia.util.ResourceUtil;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.aigc.FollowUser;
import com.pelnotia.gamebox.helper.StringFormatter;

import okhttp3.Call;

import java.util.List;

public class MyFollowFragment extends SimpleListFragment<FollowUser> {
    /**
     * The user whose follows are listed; it stays 0 without arguments or without a "userId" entry,
     * and 0 is then sent.
     */
    private int userId = 0;

    @Override
    protected List<FollowUser> loadData(int total, ApiResponse header, Call rb) {
        return header.parseList("data.records", FollowUser.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null)
            userId = getArguments().getInt("userId", 0);

    }

    /**
     * Sends one request for both follow and unfollow, carrying only the target id;
     * onRequestSuccess decides from the row's current flag what changes.
     */
    protected void followUser(int userId) {
        HttpRequest requester = getRequestHelper();
        requester.setApiPath("/app/api/userFollow/follow");
        requester.setRequestId(3014);
        requester.setRequestType(1);
        requester.setShowLoading(true);
        requester.addParam("userId", userId);
        requester.execute(this);

    }
    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, FollowUser item, int position) {

        VImageView vImageView = (VImageView) holder.getView(R.id.img_follow_avatar);
        vImageView.load(StringFormatter.getResourceUrl(item.getHeadImg()));

        holder.getViewWithTag(R.id.tv_follow_name, item.getNickname());

        TextView tvTitle = (TextView) holder.getView(R.id.tv_follow_title);
        if (item.getTitleInfo()!=null) {
            tvTitle.setText(item.getTitleInfo().getName());
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvPost = (TextView) holder.getView(R.id.tv_article_count);
        // The post count shows only when above zero, so a total of 5 gives "TA有5个帖子" and 0 hides
        // the line.
        if (item.getArticleTotal()>0) {
            tvPost.setText("TA有" + item.getArticleTotal() + "个帖子");
            tvPost.setVisibility(View.VISIBLE);
        } else {
            tvPost.setVisibility(View.GONE);
        }
        TextView tvFollow=(TextView) holder.getView(R.id.tv_follow);
        // Each branch sets text, background and text colour together, so a recycled row never
        // keeps the previous user's button style.
        if (item.getIsFollow()){
            tvFollow.setText("已关注");
            tvFollow.setBackgroundResource(R.drawable.aigc_follow_done);
            tvFollow.setTextColor(ResourceUtil.getColor(getContext(),R.color.color_main));
        } else {
            tvFollow.setText("关注");
            tvFollow.setBackgroundResource(R.drawable.aigc_follow_do);
            tvFollow.setTextColor(ResourceUtil.getColor(getContext(),R.color.white));
        }
        tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followUser(item.getUserId());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转个人主页
                Bundle args = new Bundle();
                // Opens the home screen of the listed user, keyed by their getUserId.
                args.putInt("userId", item.getUserId());
                FragmentHolderActivity.Builder intent = FragmentHolderActivity.builder(getContext());
                intent.setShowTitle(false);
                intent.setArgs(args);
                intent.setFragment(UserHomeFragment.class);
                intent.start();
            }
        });
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        Log.d("page", "getListDatas: " + page);
        request = getRequestHelper();
        request.setApiPath("/app/api/userFollow/list");
        request.setRequestId(3013);
        request.setRequestType(0);
        request.setShowLoading(true);
        // Sends the fragment's userId, which is 0 when none was passed in.
        request.addParam("userId", userId);
        //0关注 1粉丝
        request.addParam("type", 0);
        // The page number goes in "current", with a fixed 20 rows per page.
        request.addParam("current", page);
        request.addParam("size", 20);
        request.execute(this);
        return 3013;
    }


    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call rb) {
        super.onRequestSuccess(requestId, response, rb);
        if (3014 == requestId) {
            // The follow reply's data is read as the affected user's id; text that is not a
            // decimal integer makes parseInt throw NumberFormatException.
            int id=Integer.parseInt(response.getDataString());
            List<FollowUser> list=adapter.getData();
            for (int i=0;i<list.size();i++){
                FollowUser user=list.get(i);
                if (user.getUserId()==id) {
                    // A followed row is removed, which shifts later positions up by one, so the
                    // loop breaks at once and never uses a stale index; a row not yet followed is
                    // marked followed and redrawn in place.
                    if (user.getIsFollow()) {
                        adapter.removeItem(i);
                    } else {
                        user.setIsFollow(true);
                        adapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
            return;
        }
    }


    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyViewEnabled(true);
        // An empty list shows the empty view with the follow_list_empty string.
        config.setEmptyText(R.string.follow_list_empty);
    }
    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_follow_fans;
    }
}
