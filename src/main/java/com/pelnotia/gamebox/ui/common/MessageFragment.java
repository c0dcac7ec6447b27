/*
 * Shows the user's messages page by page from notice/lists, each row with content, time and icon.
 * Tapping a row opens its URL through UrlHelper.handleDeepLink, and an empty list shows its own
 * image and text.
 */
package com.pelnotia.gamebox.ui.common;

import android.text.TextUtils;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.MessageInfo;
import com.pelnotia.gamebox.helper.UrlHelper;

import java.util.List;

/**
 * <br> ClassName:   MessageFragment
 * <br> Description: 我的消息
 */
public class MessageFragment extends SimpleListFragment<MessageInfo> {

    @Override
    protected List<MessageInfo> loadData(int requestId, ApiResponse response, Call callback) {
        return response.parseList(MessageInfo.class);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, MessageInfo item, int position) {
        // The message content goes into the title view.
        holder.getViewWithTag(R.id.tv_title, item.content);
        holder.getViewWithTag(R.id.tv_time, item.time);
        holder.getViewWithTag(R.id.iv_icon, item.icon);
    }

    @Override
    public void onItemClick(View view, int position) {
        MessageInfo item = adapter.getItem(position);
        // Taps on rows whose url is null or empty do nothing.
        if (item != null && !TextUtils.isEmpty(item.url)) UrlHelper.handleDeepLink(getContext(), item.url, false);
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        // The request passed in by the base class is replaced by a fresh one from
        // getRequestHelper. The fixed id 1032 is returned instead of execute's result.
        request = getRequestHelper();
        request.setAppPhpPath("notice/lists");
        request.setRequestId(1032);
        request.addParam("p", page);
        request.execute(this);
        return 1032;
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        super.setupRecyclerView(config);
        config.setEmptyViewEnabled(true);
        config.setEmptyImage(R.drawable.ic_message_empty);
        config.setEmptyText(R.string.tip_message_empty);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_message;
    }
}
