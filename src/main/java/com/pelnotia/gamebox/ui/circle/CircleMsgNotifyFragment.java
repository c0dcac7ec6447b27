/*
 * Shows circle notices as a paged list. Each page is requested from the notice endpoint with
 * group_key "circle", parsed into CircleNotifyInfo rows and bound as icon, time and HTML-rendered
 * content. Unlike the other circle lists here, the page number is sent as the parameter "p" rather
 * than "page".
 */
package com.pelnotia.gamebox.ui.circle;

import android.text.Html;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.bean.CircleNotifyInfo;

import java.util.List;

/**
 * <p>Description  : 圈子消息通知列表.</p>
 * <p>PackageName  : com.pelnotia.gamebox.ui.circle </p>
 */
public class CircleMsgNotifyFragment extends SimpleListFragment<CircleNotifyInfo> {

    @Override
    protected List<CircleNotifyInfo> loadData(int requestId, ApiResponse response, Call requestCallback) {
        return response.parseList(CircleNotifyInfo.class);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_msg_notify;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleNotifyInfo itemData, int position) {
        holder.getViewWithTag(R.id.iv_icon, itemData.icon);
        holder.getViewWithTag(R.id.tv_time, itemData.time);
        // The content goes through Html.fromHtml, so markup in the notice text is shown styled
        // rather than as raw tags.
        holder.getViewWithTag(R.id.tv_content, Html.fromHtml(itemData.content));
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("notice/lists");
        request.setRequestId(1032);
        request.addParam("group_key", "circle");
        request.addParam("p", page);
        return request.execute(this);
    }
}
