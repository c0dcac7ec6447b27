/*
 * Shows a paged list of the comments on one circle post and lets the user like, reply to, copy,
 * report or delete them. The post id comes from the arguments or a later event. It is sent with
 * every list, like and delete request, and the base list fragment pages results through
 * sendRequest and loadData. A row tap stores clickedPosition and opens a bottom action dialog
 * whose buttons act on that position. Like and delete requests store their target comment in
 * likedInfo or deletedInfo, so onRequestSuccess can find it again with indexOf and update or
 * remove that row.
 */
package com.pelnotia.gamebox.ui.circle;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.ListConfig;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import okhttp3.Call;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.ContentForReplySomeoneInfo;
import com.pelnotia.gamebox.bean.DynamicCommentInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.ui.common.ReportActivity;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.ViewProvider;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicCommentListFragment extends SimpleListFragment<DynamicCommentInfo> implements View.OnClickListener,
        ViewProvider {
    /**
     * Post whose comments are listed and sent as publish_id. It is -1 when the argument bundle
     * lacks the key, and event 4112 can replace it.
     */
    protected int dynamicId;

    private RecyclerView  recyclerView;
    private Dialog        actionDialog;
    /**
     * Data-list index of the row last tapped or liked; the action dialog's buttons read it, so it
     * must be set before the dialog opens.
     */
    private int           clickedPosition;
    /**
     * Comment of the last like request that started; onRequestSuccess looks it up by indexOf to
     * flip its like state.
     */
    private DynamicCommentInfo likedInfo;
    /**
     * Comment of the last delete request that started; onRequestSuccess removes whatever row now
     * holds it.
     */
    private DynamicCommentInfo deletedInfo;

    /**
     * Asks for confirmation and sends the delete request (id 1115) only from the dialog's right
     * button.
     */
    private void confirmDeleteComment(final DynamicCommentInfo info) {
        TipDialog.Builder builder = TipDialog.newBuilder();
        builder.setContentRes(R.string.tip_del_comment);
        builder.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("CirclePublish/delComment");
                request.setRequestId(1115);
                request.addParam("uid", info.user_id);
                request.addParam("review_id", info.id);
                // A nonzero return is taken as the request having been sent; only then is the
                // comment remembered for the success handler.
                if (0 != request.execute(DynamicCommentListFragment.this))
                    deletedInfo = info;
            }
        });
        builder.show();
    }

    /**
     * The post id travels in the arguments bundle so onCreate can read it back under the same key.
     */
    public static DynamicCommentListFragment newInstance(int dynamicId) {
        Bundle bundle = new Bundle();
        bundle.putInt("dynamicId", dynamicId);
        DynamicCommentListFragment fragment = new DynamicCommentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty list goes through the base onReload; a list with rows goes through the refresh
     * helper instead.
     */
    private void reloadComments() {
        if (adapter.getDataCount() == 0) {
            onReload();
        } else {
            refreshHelper.refresh();
        }
    }

    private void reportComment(DynamicCommentInfo info) {
        // category 2: the text holds a JSON reply to another user
        if (2 == info.review_category) {
            ContentForReplySomeoneInfo replyInfo = GsonUtils.fromJson(info.text, ContentForReplySomeoneInfo.class);
            // Text that does not parse as a reply leaves the report screen unopened.
            if (replyInfo == null)
                return;
            ReportActivity.start(info.id, info.nickname, replyInfo.content);
        } else {
            ReportActivity.start(info.id, info.nickname, info.text);
        }
    }

    /**
     * Builds a new dialog on every call. The position is stored before the null checks, so the
     * buttons always use the row that was tapped.
     */
    private void showActionDialog(int position) {
        clickedPosition = position;
        DynamicCommentInfo item = adapter.getItem(position);
        if (item == null || getActivity() == null)
            return;

        actionDialog = new Dialog(getActivity(), R.style.DialogStyle);
        View actionView = View.inflate(getActivity(), R.layout.dlg_dynamic_comment_action, null);
        Button replyBtn = (Button) actionView.findViewById(R.id.btn_reply);
        Button copyBtn = (Button) actionView.findViewById(R.id.btn_copy);
        Button reportOrDeleteBtn = (Button) actionView.findViewById(R.id.btn_report_or_delete);
        Button cancelBtn = (Button) actionView.findViewById(R.id.btn_cancel);

        // The same ownership test in onClick picks delete or report, so the label and the action
        // always agree.
        if (item.user_id == UserManager.getUserId())
            reportOrDeleteBtn.setText(getString(R.string.delete));
        else
            reportOrDeleteBtn.setText(getString(R.string.report));

        replyBtn.setOnClickListener(this);
        copyBtn.setOnClickListener(this);
        reportOrDeleteBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        actionDialog.setContentView(actionView);

        // The window can be null; the dialog then shows with default placement, not anchored
        // full-width at the bottom.
        Window dialogWindow = actionDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.popw_dynamic_comment_anim_style);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        actionDialog.show();
    }

    @Override
    protected List<DynamicCommentInfo> loadData(int requestId, ApiResponse response, Call callback) {
        // Each page's response is parsed straight into comment objects for the base list.
        return response.parseList(DynamicCommentInfo.class);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            dynamicId = getArguments().getInt("dynamicId", -1);

        // Registration lets handleCircleEvent receive ArticleEvent posts on the main thread.
        EventBusHelper.register(this);
    }

    @Override
    protected void bindItem(BaseRecyclerAdapter.BaseViewHolder2 holder, final DynamicCommentInfo comment, int position) {
        VImageView headImage = holder.getView(R.id.img_head);
        headImage.load(comment.head_img);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar opens your own circle home page; any other avatar opens
                // that user's page with their nickname.
                if (UserManager.getUserId() == comment.user_id) {
                    CommonUtils.startActivityFromTop(MyCircleHomePageActivity.class);
                } else {
                    HisCircleHomePageActivity.startWithNickName(comment.user_id, comment.nickname);
                }
            }
        });
        holder.getViewWithTag(R.id.tv_user_name, comment.nickname);
        holder.getViewWithTag(R.id.tv_publish_time, comment.create_time);

        TextView likeCountView = holder.getView(R.id.tv_like_count);
        likeCountView.setText(StringUtils.formatCount(comment.like_num));
        // is_like 1 shows the filled icon; any other value shows the outline icon.
        if (1 == comment.is_like) {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_on, 0, 0, 0);
        } else {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_dynamic_like_off, 0, 0, 0);
        }
        // The listener reads the index back from the tag and looks the comment up in the adapter
        // data at click time.
        likeCountView.setTag(position);
        likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = (int) v.getTag();
                DynamicCommentInfo tmpInfo = adapter.getData().get(clickedPosition);
                if (tmpInfo == null)
                    return;

                HttpRequest request = getRequestHelper();
                request.setAppPhpPath("CirclePublish/like");
                request.setRequestId(1101);
                request.addParam("like_type", 2);
                request.addParam("uid", tmpInfo.user_id);
                request.addParam("publish_id", dynamicId);
                request.addParam("content_id", tmpInfo.id);
                request.addParam("cmt_content", tmpInfo.text);
                if (0 != request.execute(DynamicCommentListFragment.this))
                    likedInfo = tmpInfo;
            }
        });

        TextView moreTextView = holder.getView(R.id.tv_comment_more);
        // A reply summary appears only when rpy_num is nonzero; for example, rpy_num 3 formats the
        // template with someone and 3 and renders it as HTML.
        if (0 != comment.rpy_num) {
            moreTextView.setVisibility(View.VISIBLE);
            moreTextView.setText(Html.fromHtml(getString(R.string.circle_dynamic_comment_more, comment.someone,
                    comment.rpy_num)));
            moreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentDetailActivity.start(comment.id, dynamicId);
                }
            });
        } else {
            moreTextView.setVisibility(View.GONE);
        }

        // The separator is hidden only under the last row of a list shorter than one page. For
        // example, with listPageSize 10 and 7 comments, row 6 has no line; with 10 or more, every
        // row keeps its line.
        if (adapter.getDataCount() < listPageSize && position == adapter.getDataCount() - 1) {
            holder.getView(R.id.view_line).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
        }
        // Content is bound last through an overridable hook so subclasses can change how the text
        // is shown.
        bindContent(holder, comment);
    }

    /**
     * Default content binding shows the raw text; subclasses may override it.
     */
    protected void bindContent(BaseRecyclerAdapter.BaseViewHolder2 holder, DynamicCommentInfo info) {
        holder.getViewWithTag(R.id.tv_content, info.text);
    }

    @Override
    public void onItemClick(View view, int position) {
        showActionDialog(position);
    }

    @Override
    public void setupRecyclerView(ListConfig config) {
        config.setRefreshEnabled(false);
        recyclerView = config.getRecyclerView();
        config.setEmptyText(R.string.tip_empty_comment);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.item_dynamic_comment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCircleEvent(ArticleEvent event) {
        switch (event.what) {
            case 4108:
                reloadComments();
                break;
            case 4112:
                dynamicId = (int) event.getObj();
                if (-1 != dynamicId) {
                    reloadComments();
                }
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        // Every branch that reaches its end dismisses the action dialog if it is still showing. A
        // null item under report or delete returns early and leaves the dialog open.
        switch (v.getId()) {
            case R.id.btn_reply:   //回复
                // Replying is handed off as ArticleEvent 4109 with the tapped comment as its
                // payload.
                EventMessage message = new ArticleEvent();
                message.setWhat(4109);
                message.setObj(adapter.getItem(clickedPosition));
                message.post();
                if (actionDialog != null && actionDialog.isShowing())
                    actionDialog.dismiss();
                break;
            case R.id.btn_copy:    //复制
                // getItem is not null-checked here, unlike the report and delete branch.
                StringUtils.copyToClipboard(adapter.getItem(clickedPosition).text);
                if (actionDialog != null && actionDialog.isShowing())
                    actionDialog.dismiss();
                break;
            case R.id.btn_cancel:
                if (actionDialog != null && actionDialog.isShowing())
                    actionDialog.dismiss();
                break;
            case R.id.btn_report_or_delete:
                DynamicCommentInfo tmpInfo = adapter.getItem(clickedPosition);
                if (tmpInfo == null)
                    return;
                if (tmpInfo.user_id == UserManager.getUserId()) {
                    confirmDeleteComment(tmpInfo);
                } else {
                    reportComment(tmpInfo);
                }
                if (actionDialog != null && actionDialog.isShowing())
                    actionDialog.dismiss();
                break;
        }
    }

    @Override
    protected int sendRequest(int page, HttpRequest request) {
        request.setAppPhpPath("CirclePublish/getCommentList");
        request.setRequestId(1105);
        request.setRequestType(0);
        request.addParam("publish_id", dynamicId);
        request.addParam("page", page);
        request.execute(this);
        return 1105;
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        // The base handler runs first and processes list pages (1105); only like and delete
        // responses are handled below.
        super.onRequestSuccess(requestId, response, callback);
        switch (requestId) {
            case 1101:
                // The like state is flipped locally rather than read from the response, on the
                // comment whose like request was sent.
                int likedPosition = adapter.getData().indexOf(likedInfo);
                // If the liked comment has left the list since the request, nothing is changed.
                if (likedPosition < 0)
                    break;
                // Toggles in place; for example, is_like 0 with like_num 5 becomes is_like 1 with
                // like_num 6, and a second success turns it back to 0 and 5.
                if (1 == likedInfo.is_like) {
                    likedInfo.is_like = 0;
                    likedInfo.like_num--;
                    ToastUtils.showResText(R.string.circle_dynamic_unlike_success);
                } else {
                    likedInfo.is_like = 1;
                    likedInfo.like_num++;
                    ToastUtils.showResText(R.string.circle_dynamic_like_success);
                }
                if (adapter.hasHeader()) {
                    // Adapter positions count the header row while likedPosition indexes the
                    // data list, so with a header the row to redraw is one further down.
                    adapter.notifyItemChanged(likedPosition + 1);
                } else {
                    adapter.notifyItemChanged(likedPosition);//由于可能有头布局,notifyItem,void notifyItemChanged (int position)不要传错了
                }
                break;
            case 1115:
                ToastUtils.showResText(R.string.tip_del_success);
                // Removes the comment whose delete was confirmed, wherever it now sits.
                int deletedPosition = adapter.getData().indexOf(deletedInfo);
                // If the deleted comment is no longer in the data, only the toast is shown.
                if (deletedPosition >= 0)
                    adapter.removeItem(deletedPosition);
                break;
        }
    }
}
