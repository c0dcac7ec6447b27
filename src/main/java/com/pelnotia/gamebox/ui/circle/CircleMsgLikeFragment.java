/*
 * Shows the likes on the user's circle posts as a paged list. It reuses the comment list fragment
 * it extends but replaces that class's request, row binding and click handling. Each page comes
 * from the like endpoint, is parsed into CircleMsgInfo rows and is drawn in the same row layout as
 * comments, with the comment-only views hidden. Tapping a row opens the liked post.
 */
package com.pelnotia.gamebox.ui.circle;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.CircleMsgInfo;

import java.util.List;

/**
 * <p>Description  : 圈子消息点赞列表.</p>
 * <p>PackageName  : com.pelnotia.gamebox.ui.circle </p>
 */
public class CircleMsgLikeFragment extends CircleMsgRemarkListFragment {

    @Override
    protected List<CircleMsgInfo> loadData(int requestId, ApiResponse response, Call requestCallback) {
        return response.parseList(CircleMsgInfo.class);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_circle_msg_remark;
    }

    /**
     * Rows are recycled, so each view here is shown or hidden on every bind; otherwise a row could
     * keep the reply button or preview of an earlier item.
     */
    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleMsgInfo itemData, int position) {
        holder.getViewWithTag(R.id.iv_icon, itemData.rpy_head_img);
        holder.getViewWithTag(R.id.tv_name, itemData.rpy_nickname);
        holder.getViewWithTag(R.id.tv_time, itemData.create_time);
        holder.getViewWithTag(R.id.tv_remark, Html.fromHtml(itemData.remark));

        holder.getView(R.id.tv_re_remark).setVisibility(View.GONE);
        holder.getView(R.id.tv_reply).setVisibility(View.GONE);
        VImageView imageV = (VImageView) holder.getView(R.id.iv_img);
        TextView contentV = (TextView) holder.getView(R.id.tv_content);

        // like_type picks the preview. For 1 it shows the post image, or the post text when there
        // is no image. For 2 it shows the post image, or the red packet drawable when the image is
        // empty. Any other value always shows that drawable. INVISIBLE rather than GONE keeps the
        // preview slot's space in the row.
        int type = itemData.like_type;
        if (1 == type) {
            if (CommonUtils.isNotEmpty(itemData.post_img)) {
                imageV.setVisibility(View.VISIBLE);
                imageV.load(itemData.post_img);
                contentV.setVisibility(View.INVISIBLE);
            } else {
                contentV.setVisibility(View.VISIBLE);
                contentV.setText(itemData.post_content);
                imageV.setVisibility(View.INVISIBLE);
            }
        } else if (2 == type) {
            contentV.setVisibility(View.INVISIBLE);
            imageV.setVisibility(View.VISIBLE);
            if (CommonUtils.isEmpty(itemData.post_img)) {
                imageV.load(R.drawable.ic_red_packet_circle_msg);
            } else {
                imageV.load(itemData.post_img);
            }
        } else {
            contentV.setVisibility(View.INVISIBLE);
            imageV.setVisibility(View.VISIBLE);
            imageV.load(R.drawable.ic_red_packet_circle_msg);
        }
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("CirclePublish/getCircleLikeMsg");
        request.setRequestId(1080);
        request.setRequestType(0);
        request.addParam("page", page);
        return request.execute(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // A null item is ignored; otherwise the post is opened by its publish_id, whatever
        // like_type the row has.
        CircleMsgInfo info = adapter.getItem(position);
        if (info != null) {
            DynamicDetailActivity.start(info.publish_id);
        }
    }
}
