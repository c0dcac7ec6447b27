/*
 * Lists circle comments in one of two modes set by msgType, which onCreate reads from the
 * arguments and which is sent with each page request. Each row shows the commenter and the
 * comment, an optional quoted line for what was replied to, and a preview of the post. In mode 2
 * only, it also shows a reply button that posts an ArticleEvent carrying the row to the hosting
 * reply box. Tapping a row opens either the post or the comment thread.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.CircleMsgInfo;
import com.pelnotia.gamebox.bean.ContentForReplySomeoneInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.user.UserManager;

import java.util.List;

/**
 * <p>Description  : 圈子消息回复/发出.</p>
 * <p>PackageName  : com.pelnotia.gamebox.ui.circle </p>
 */
public class CircleMsgRemarkListFragment extends SimpleListFragment<CircleMsgInfo> {

    /**
     * This default applies when the fragment is created without arguments, as the like list
     * subclass is.
     */
    private int msgType = 2;

    /**
     * Arguments survive fragment re-creation, so msgType is passed in a Bundle and read back in
     * onCreate.
     */
    public static CircleMsgRemarkListFragment newInstance(int msgType) {
        Bundle args = new Bundle();
        args.putInt("msgType", msgType);
        CircleMsgRemarkListFragment fragment = new CircleMsgRemarkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<CircleMsgInfo> loadData(int requestId, ApiResponse response, Call requestCallback) {
        return response.parseList(CircleMsgInfo.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            msgType = getArguments().getInt("msgType");
        }
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_circle_msg_remark;
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, CircleMsgInfo itemData, int position) {
        holder.getViewWithTag(R.id.iv_icon, itemData.rpy_head_img);
        holder.getViewWithTag(R.id.tv_name, itemData.rpy_nickname);
        holder.getViewWithTag(R.id.tv_time, itemData.create_time);

        TextView recRemarkV = (TextView) holder.getView(R.id.tv_re_remark);
        // replyInfo is parsed from rpy_content at most once per bind: above for non-plain rows,
        // and below only while it is still null.
        ContentForReplySomeoneInfo replyInfo = null;
        // rpy_type 1 is plain text. Any other rpy_type holds JSON; if that does not parse, the
        // remark is left empty and the rest of the row is still bound.
        if (1 == itemData.rpy_type) {
            holder.getViewWithTag(R.id.tv_remark, itemData.rpy_content);
        } else {
            replyInfo = GsonUtils.fromJson(itemData.rpy_content, ContentForReplySomeoneInfo.class);
            holder.getViewWithTag(R.id.tv_remark, replyInfo != null ? replyInfo.content : "");
        }

        // Rows with msg_type 2 hide the quoted line. For other rows the text is cleared first, so
        // a recycled row never keeps an old quote when parsing fails. review_category 2 means
        // review holds JSON whose content is quoted; otherwise review is quoted as it is. The name
        // shown is the current user's in mode 2 and the reply's nickName otherwise.
        if (2 == itemData.msg_type) {
            recRemarkV.setVisibility(View.GONE);
        } else {
            recRemarkV.setVisibility(View.VISIBLE);
            recRemarkV.setText("");
            if (replyInfo == null) {
                replyInfo = GsonUtils.fromJson(itemData.rpy_content, ContentForReplySomeoneInfo.class);
            }
            if (replyInfo != null) {
                if (2 == itemData.review_category) {
                    ContentForReplySomeoneInfo review = GsonUtils.fromJson(itemData.review, ContentForReplySomeoneInfo.class);
                    if (review != null) {
                        String name = 2 == msgType ? UserManager.getUser().nickname : replyInfo.nickName;
                        recRemarkV.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.re_x_remark_text, name, review.content)));
                    }
                } else {
                    String name = 2 == msgType ? UserManager.getUser().nickname : replyInfo.nickName;
                    recRemarkV.setText(Html.fromHtml(ResourceUtils.getFormattedString(R.string.re_x_remark_text, name, itemData.review)));
                }
            }
        }

        TextView replyV = (TextView) holder.getView(R.id.tv_reply);
        replyV.setVisibility(msgType == 2 ? View.VISIBLE : View.GONE);
        // The row's item is kept on the button's tag, so the listener reads whichever item the row
        // is bound to when it is clicked.
        replyV.setTag(itemData);
        replyV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleMsgInfo info = (CircleMsgInfo) view.getTag();
                EventMessage event = new ArticleEvent();
                event.setWhat(4109);
                event.setObj(info);
                // Posted with what 4109, which CircleMsgRemarkFragment.handleCircleEvent turns
                // into a reply to this row.
                event.post();
            }
        });

        VImageView imageV = (VImageView) holder.getView(R.id.iv_img);
        TextView contentV = (TextView) holder.getView(R.id.tv_content);
        // post_type 1 shows the post image, or its text when there is no image; any other type
        // shows the red packet drawable.
        if (1 == itemData.post_type) {
            if (CommonUtils.isNotEmpty(itemData.post_img)) {
                imageV.setVisibility(View.VISIBLE);
                imageV.load(itemData.post_img);
                contentV.setVisibility(View.INVISIBLE);
            } else {
                contentV.setVisibility(View.VISIBLE);
                contentV.setText(itemData.post_content);
                imageV.setVisibility(View.INVISIBLE);
            }
        } else {
            contentV.setVisibility(View.INVISIBLE);
            imageV.setVisibility(View.VISIBLE);
            imageV.load(R.drawable.ic_red_packet_circle_msg);
        }
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("CirclePublish/getCircleCmtMsg");
        request.setRequestId(1077);
        request.setRequestType(0);
        request.addParam("page", page);
        // msgType is sent as msg_type with every page request, so the two tabs differ only in this
        // parameter.
        request.addParam("msg_type", msgType);
        return request.execute(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        CircleMsgInfo info = adapter.getItem(position);
        if (info != null) {
            // Rows with msg_type 2 open the post by publish_id; other rows open the comment thread
            // by pid within that post.
            if (2 == info.msg_type) {
                DynamicDetailActivity.start(info.publish_id);
            } else {
                CommentDetailActivity.start(info.pid, info.publish_id);
            }
        }
    }
}
