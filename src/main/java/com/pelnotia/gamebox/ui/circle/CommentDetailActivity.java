/*
 * Opens a screen holding one fragment that lists the replies to one comment on a dynamic. start
 * packs the comment id and dynamic id into a bundle, onCreate reads them back from the intent and
 * passes them to ReplyListFragment, which keeps the comment id and sends both ids with each page
 * request. Rows whose review category is 2 are drawn as a reply to a named user; every other row
 * falls back to the parent's rendering.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.GsonUtils;
import com.pelnotia.gamebox.bean.ContentForReplySomeoneInfo;
import com.pelnotia.gamebox.bean.DynamicCommentInfo;

/**
 * <b>功能描述：</b>评论详情
 * The replies under one comment of a dynamic.
 */
public class CommentDetailActivity extends TitleActivity {

    /**
     * These keys must match the ones onCreate reads, and a key that is missing there reads as -1.
     */
    public static void start(int commentId, int dynamicId) {
        Bundle bundle = new Bundle();
        bundle.putInt("commentId", commentId);
        bundle.putInt("dynamicId", dynamicId);
        CommonUtils.startActivityFromTop(CommentDetailActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_detail);
        titleBar.setTitle(R.string.comment_detail);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frag_replies, ReplyListFragment.newInstance(getIntent().getIntExtra("commentId", -1),
                getIntent().getIntExtra("dynamicId", -1)));
        // commitAllowingStateLoss lets the add go through even after the activity state was saved,
        // so the transaction may be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * The comment list of the dynamic, asking for the replies of one comment. A reply's text is the
     * JSON sent as reply_content.
     */
    public static class ReplyListFragment extends DynamicCommentListFragment {
        private int commentId;

        public static ReplyListFragment newInstance(int commentId, int dynamicId) {
            Bundle bundle = new Bundle();
            bundle.putInt("commentId", commentId);
            bundle.putInt("dynamicId", dynamicId);
            ReplyListFragment fragment = new ReplyListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only the comment id is read here; the dynamicId sent in sendRequest is not declared
            // in this class, so it comes from the parent class.
            commentId = getArguments().getInt("commentId", -1);
        }

        @Override
        protected void bindContent(BaseRecyclerAdapter.BaseViewHolder2 holder, DynamicCommentInfo info) {
            // Only a category-2 row has its text parsed as JSON; if the parse gives null, the row
            // is drawn like any other comment.
            ContentForReplySomeoneInfo reply = 2 == info.review_category ? GsonUtils.fromJson(info.text, ContentForReplySomeoneInfo.class) : null;
            if (reply != null) {
                holder.getViewWithTag(R.id.tv_content, Html.fromHtml(getString(R.string.re_x_remark_text, reply.nickName, reply.content)));
            } else {
                super.bindContent(holder, info);
            }
        }

        @Override
        protected int sendRequest(int page, HttpRequest request) {
            request.setAppPhpPath("CirclePublish/getReplyList");
            request.setRequestId(1103);
            request.setRequestType(0);
            request.addParam("review_id", commentId);
            request.addParam("publish_id", dynamicId);
            request.addParam("page", page);
            request.execute(this);
            // The constant 1103 is returned rather than the result of execute, and it matches the
            // request id set above.
            return 1103;
        }
    }
}
