/*
 * Lists the fans of a user, given by the "userId" argument, and lets the viewer follow or unfollow
 * each one in place. sendRequest loads pages of 20 from the follow-list endpoint with type 1 under
 * id 3013, loadData reads the "data.records" rows, and bindItem paints each FollowUser row with
 * its follow button state. A tap on that button sends a follow request with id 3014;
 * onRequestSuccess recognises that id, finds the row by the user id the server returns and flips
 * its follow flag. Tapping a row opens that user's home screen.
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

public class MyFansFragment extends SimpleListFragment<FollowUser> {
    /**
     * The user whose fans are listed; it stays 0 when the fragment has no arguments or no "userId"
     * entry, and 0 is then sent as is.
     */
    private int userId = 0;

    @Override
    protected List<FollowUser> loadData(int total, ApiResponse header, Call rb) {
        return header.parseList("data.records", FollowUser.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getInt falls back to 0 when the key is absent, and the value is read once, when the
        // fragment is created.
        if (getArguments() != null)
            userId = getArguments().getInt("userId", 0);
    }

    /**
     * Sends the same request whether the row shows followed or not; it carries only the target
     * user id, and the id-3014 reply is handled in onRequestSuccess, which updates the matching
     * row.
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
        // The title badge shows only when title info exists and is hidden again otherwise for
        // recycled rows.
        if (item.getTitleInfo()!=null) {
            tvTitle.setText(item.getTitleInfo().getName());
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvPost = (TextView) holder.getView(R.id.tv_article_count);
        // The post count shows only when above zero, so a total of 3 gives "TA有3个帖子" and 0 hides
        // the line.
        if (item.getArticleTotal()>0) {
            tvPost.setText("TA有" + item.getArticleTotal() + "个帖子");
            tvPost.setVisibility(View.VISIBLE);
        } else {
            tvPost.setVisibility(View.GONE);
        }

        TextView tvFollow=(TextView) holder.getView(R.id.tv_follow);
        // The button follows isFollow: followed rows get the followed text, the aigc_follow_done
        // background and main-colour text, others the follow text, the aigc_follow_do background
        // and white text; both branches set all three because rows are recycled.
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
                // Uses the row's getUserId, the same id that onRequestSuccess later matches
                // against.
                followUser(item.getUserId());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转个人主页
                Bundle args = new Bundle();
                // Opens the listed user's home screen with their own getUserId, unlike the notice
                // lists, which use the sender id.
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
        request.addParam("userId", userId);
        //0关注 1粉丝
        request.addParam("type", 1);
        // The page number goes in "current", with 20 rows per page.
        request.addParam("current", page);
        request.addParam("size", 20);
        request.execute(this);
        return 3013;
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call rb) {
        // super runs first for every reply, including list pages; only the follow reply (3014)
        // gets the extra handling below.
        super.onRequestSuccess(requestId, response, rb);
        if (3014 == requestId) {
            // The reply data must be the user id as a decimal string, for example "42"; any other
            // text makes parseInt throw NumberFormatException.
            int id=Integer.parseInt(response.getDataString());
            List<FollowUser> list=adapter.getData();
            // Linear scan over the loaded rows; if no loaded row has the id, nothing changes.
            for (int i=0;i<list.size();i++){
                FollowUser user=list.get(i);
                if (user.getUserId()==id) {
                    // A row already marked as followed is marked not followed. Otherwise it is marked followed
                    // and redrawn. Only the first matching row changes.
                    if (user.getIsFollow()) {
                        user.setIsFollow(false);
                        adapter.notifyItemChanged(i);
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
        // An empty list shows the empty view with the fans_list_empty string.
        config.setEmptyText(R.string.fans_list_empty);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_aigc_follow_fans;
    }
}
