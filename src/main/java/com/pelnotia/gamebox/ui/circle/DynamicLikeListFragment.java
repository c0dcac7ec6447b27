/*
 * Lists the users who liked one post, as a page of the detail screen's tab pager built on
 * SimpleListFragment. The post id comes from the fragment arguments. sendRequest asks getLikeList
 * for each page with that id, loadData parses the reply into LikeInfo rows, and bindItem fills
 * each row. Event 4107, posted after a like is toggled, and event 4112, posted with a new post id,
 * both reload the list. The RecyclerView is exposed through getScrollableView so the detail
 * screen's scroll layout can ask whether it can scroll.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.LikeInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ViewProvider;

import okhttp3.Call;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicLikeListFragment extends SimpleListFragment<LikeInfo> implements ViewProvider {

    private int dynamicId;
    private RecyclerView recyclerView;

    public static DynamicLikeListFragment newInstance(int dynamicId) {
        Bundle args = new Bundle();
        args.putInt("dynamicId", dynamicId);
        DynamicLikeListFragment fragment = new DynamicLikeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With nothing loaded yet the list goes through onReload; with rows already shown the refresh
     * helper is used instead.
     */
    private void refreshList() {
        if (adapter.getDataCount() == 0) {
            onReload();
        } else {
            refreshHelper.refresh();
        }
    }

    @Override
    protected List<LikeInfo> loadData(int requestId, ApiResponse response, Call callback) {
        List<LikeInfo> data = response.parseList(LikeInfo.class);
        return data;
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to -1 when the argument is missing.
            dynamicId = getArguments().getInt("dynamicId", -1);
        }
        EventBusHelper.register(this);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final LikeInfo item, int position) {
        VImageView headImg = (VImageView) holder.getView(R.id.img_head);
        headImg.load(item.head_img);
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar of the signed-in user opens their own home page; any other
                // user's page opens with their nickname passed along.
                if (UserManager.getUserId() == item.rpy_user_id) {
                    CommonUtils.startActivityFromTop(MyCircleHomePageActivity.class);
                } else {
                    HisCircleHomePageActivity.startWithNickName(item.rpy_user_id, item.nickname);
                }
            }
        });
        holder.getViewWithTag(R.id.tv_user_name, item.nickname);
        // A missing signature shows the tip_no_set_signature text.
        holder.getViewWithTag(R.id.tv_signature, CommonUtils.isNotEmpty(item.signature) ? item.signature : R.string.tip_no_set_signature);
        // 不满一页时隐藏最后一项的分割线
        if (adapter.getDataCount() < listPageSize && position == adapter.getDataCount() - 1) {
            // Rows are recycled, so the divider must be set back to visible in the else branch.
            // For a page size of 20 and 5 rows, only position 4 hides its divider.
            holder.getView(R.id.view_line).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCircleEvent(ArticleEvent event) {
        switch (event.what) {
            case 4107:
                refreshList();
                break;
            case 4112: {
                // The event object is unboxed to int. The id is stored even when it is -1, but no
                // reload is sent then.
                int newDynamicId = (int) event.getObj();
                dynamicId = newDynamicId;
                if (-1 == newDynamicId) return;
                refreshList();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("CirclePublish/getLikeList");
        request.setRequestId(1104);
        request.setRequestType(0);
        request.addParam("page", page);
        request.addParam("publish_id", dynamicId);
        request.execute(this);
        // Returns the same id set on the request.
        return 1104;
    }

    @Override
    public void setupRecyclerView(ListConfig cfg) {
        // Pull-to-refresh is off. The RecyclerView is taken here, so getScrollableView returns
        // null until this has run.
        cfg.setRefreshEnabled(false);
        recyclerView = cfg.getRecyclerView();
        cfg.setEmptyText(R.string.tip_empty_like);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_dynamic_like;
    }
}
