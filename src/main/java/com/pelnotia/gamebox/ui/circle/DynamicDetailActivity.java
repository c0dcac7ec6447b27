/*
 * Shows one circle post fetched by its id, with its comment list and like list as two tabs below,
 * plus a box to comment on the post or reply to a comment. onCreate reads the id, builds the tabs
 * and asks for the detail, and onRequestSuccess then dispatches on the request id: 1102 stores
 * dynamicInfo and binds it, 1101 flips the like state locally, 1106/1107 clear the box and raise
 * the comment count, and 1071 opens the red packet dialog. replyComment and replyToName put the
 * box in reply mode. Event 4109 sets them, and tapping the comment count, deleting the prefix or a
 * successful reply clears them. The screen posts events 4107, 4108 and 4112 so the lists can
 * reload.
 */
package com.pelnotia.gamebox.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.EventMessage;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.StringUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.view.VImageView;
import com.pelnotia.gamebox.bean.CircleDynamicInfo;
import com.pelnotia.gamebox.bean.DynamicCommentInfo;
import com.pelnotia.gamebox.bean.RedPacketDetailInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.helper.MineralPowerRepository;
import com.pelnotia.gamebox.ui.dialog.RedPacketOpeningDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.MultiImageView;
import com.pelnotia.gamebox.view.ViewProvider;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

/**
 * <br> ClassName:   DynamicDetailActivity
 */
public class DynamicDetailActivity extends TitleActivity implements View.OnClickListener {

    /**
     * Holds -1 when the intent carries no id; requestDetail then sends nothing, and onNewIntent
     * never swaps a -1 id for a new one.
     */
    private int dynamicId;

    private VImageView headImg;
    private TextView likeCountView;
    private TextView userNameView;
    private EditText commentEdit;
    private MultiImageView multiImageView;

    private ViewPager viewPager;
    /**
     * Index 0 is the comment list and index 1 the like list, matching tabTitles and the tab views
     * read at positions 0 and 1; currentScrollView indexes this list by the pager's current item.
     */
    private List<Fragment> fragments = new ArrayList<>(2);
    private List<String> tabTitles = new ArrayList<>(2);
    private TextView commentCountTab, likeCountTab;

    /**
     * 被回复的评论
     */
    private DynamicCommentInfo replyComment;
    /**
     * 回复人名称
     */
    private String replyToName;

    /**
     * Stays null until a detail request succeeds; postComment, toggleLike, bindData and several
     * click cases check it first and do nothing while it is null.
     */
    private CircleDynamicInfo dynamicInfo;

    /**
     * Called only from the send button after the login check; the box is in reply mode only while
     * both replyToName is non-empty and replyComment is set, otherwise the trimmed text is posted
     * as a plain comment.
     */
    private void onSend() {
        String editString = commentEdit.getText().toString().trim();
        if (CommonUtils.isNotEmpty(replyToName) && replyComment != null) {
            // The reply prefix put in the box by handleCircleEvent is taken to be 5 characters
            // plus the name. For the name "Tom" the prefix is 8 characters, so a 12-character
            // entry sends substring(8), the last 4 characters. An entry of 8 or fewer after
            // trimming counts as empty.
            if (editString.length() - (5 + replyToName.length()) <= 0) {
                ToastUtils.showResText(R.string.tip_comment_empty_err);
            } else {
                sendReply(editString.substring(5 + replyToName.length()));
            }
        } else {
            if (editString.length() == 0) {
                ToastUtils.showResText(R.string.tip_comment_empty_err);
            } else {
                postComment(editString);
            }
        }
    }

    /**
     * Returns the scrolling view of the page now shown, so the outer layout can decide whether it
     * or the page scrolls. Pages implementing ViewProvider supply it through getScrollableView.
     */
    private View currentScrollView() {
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof ViewProvider) {
            return ((ViewProvider) fragment).getScrollableView();
        }
        // Falls back to the page's root view, which is null until the page has built its views;
        // the delegate below treats null as unable to scroll.
        return fragment.getView();
    }

    private void initViews() {
        findView(R.id.box_root);
        headImg = findViewAndClick(R.id.img_head, this);
        userNameView = findViewAndClick(R.id.tv_user_name, this);
        likeCountView = findViewAndClick(R.id.tv_like_count, this);
        findViewAndClick(R.id.tv_comment_count, this);
        findViewAndClick(R.id.tv_send, this);
        commentEdit = findView(R.id.ed_comment);
        multiImageView = findView(R.id.multiImgView);
        // Watches the delete key in the comment box so that a box holding only the reply prefix is
        // emptied at once and reply mode ends, instead of deleting the prefix one character at a
        // time.
        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (CommonUtils.isNotEmpty(replyToName) && replyComment != null) {
                        int edLen = commentEdit.length();
                        // 只剩回复前缀时整段删除
                        if (edLen - (5 + replyToName.length()) == 0) {
                            commentEdit.setText("");
                            replyToName = "";
                            replyComment = null;
                        }
                    }
                }
                // Returning false leaves the key event to the EditText as well, so ordinary
                // deletes still work.
                return false;
            }
        });
        // 设置tab及viewpager
        viewPager = findView(R.id.viewpager);
        SmartTabLayout smartTabLayout = findView(R.id.smart_tab);
        // The pages get the same post id as this screen; after onNewIntent they learn the new id
        // through event 4112.
        fragments.add(DynamicCommentListFragment.newInstance(dynamicId));
        fragments.add(DynamicLikeListFragment.newInstance(dynamicId));
        // Tab titles start at "0"; bindData later writes the real counts straight into the tab
        // views.
        tabTitles.add(getString(R.string.circle_dynamic_comment_count, "0"));
        tabTitles.add(getString(R.string.circle_dynamic_like_count, "0"));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(tabTitles);
        viewPager.setAdapter(adapter);
        smartTabLayout.setViewPager(viewPager);
        // The tabs are cast to TextView and kept, so counts can be changed later without
        // rebuilding the adapter titles.
        commentCountTab = (TextView) smartTabLayout.getTabAt(0);
        likeCountTab = (TextView) smartTabLayout.getTabAt(1);

        ((ScrollableLayout) findView(R.id.scrollable_layout)).setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                View scrollView = currentScrollView();
                return scrollView == null ? false : scrollView.canScrollVertically(direction);
            }
        });
    }

    /**
     * 回复评论
     */
    private void sendReply(String replyContent) {
        // The reply body is a JSON string naming the target comment's author, nickname, text and
        // parent id; a JSONException is only logged, and the request is sent with whatever keys
        // were put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", replyComment.user_id);
            jsonObject.put("nickName", replyComment.nickname);
            jsonObject.put("content", replyContent);
            jsonObject.put("pid", replyComment.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("CirclePublish/reply");
        request.setRequestId(1107);
        // review_id and review_pid both carry the target comment's id, and reply_type is fixed at
        // 2.
        request.addParam("review_id", replyComment.id);
        request.addParam("content_id", replyComment.content_id);
        request.addParam("uid", replyComment.user_id);
        request.addParam("review_pid", replyComment.id);
        request.addParam("reply_type", 2);
        request.addParam("reply_content", jsonObject.toString());
        request.execute(this);
    }

    /**
     * 评论
     */
    private void postComment(String commentContent) {
        if (dynamicInfo == null) return;

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("CirclePublish/comment");
        request.setRequestId(1106);
        request.addParam("publish_id", dynamicId);
        // uid is the post author's id from the detail, not the signed-in user's id.
        request.addParam("uid", dynamicInfo.user_id);
        request.addParam("post_type", dynamicInfo.post_type);
        request.addParam("comment_content", commentContent);
        request.execute(this);
    }

    /**
     * 获取动态详情
     */
    private void requestDetail() {
        if (-1 == dynamicId) return;

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("CirclePublish/getPublishDetail");
        request.setRequestId(1102);
        request.addParam("publish_id", dynamicId);
        request.setRequestType(0);
        request.execute(this);
    }

    /**
     * 点赞
     */
    private void toggleLike() {
        if (dynamicInfo == null) return;

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("CirclePublish/like");
        request.setRequestId(1101);
        // Red packet posts (post_type 2) use like_type 3 and all others 1. The same request is
        // sent to like and to unlike; the success handler decides which one happened from the
        // current is_like.
        request.addParam("like_type", 2 == dynamicInfo.post_type ? 3 : 1);
        request.addParam("uid", dynamicInfo.user_id);
        request.addParam("publish_id", dynamicInfo.id);
        request.addParam("content_id", dynamicInfo.id);
        request.execute(this);
    }

    /**
     * 获取红包详情
     *
     * @param packetNo 红包编号
     */
    private void requestRedPacket(String packetNo) {
        // An empty packet number sends nothing.
        if (CommonUtils.isEmpty(packetNo)) return;

        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("red_packet/detail");
        request.setRequestId(1071);
        request.addParam("no", packetNo);
        request.execute(this);
    }

    /**
     * Runs after every successful detail load, including one after onNewIntent, so each branch
     * sets visibility both ways to clear what the last post left behind.
     */
    private void bindData() {
        if (dynamicInfo == null) return;

        // 头像
        headImg.load(dynamicInfo.head_img);
        // 昵称
        userNameView.setText(dynamicInfo.nickname);
        // 圈子名
        setViewValue(R.id.tv_circle_name, dynamicInfo.qz_nickname);
        // 发布日期
        setViewValue(R.id.tv_publish_time, dynamicInfo.create_time);
        // 内容
        TextView contentView = findView(R.id.tv_content);
        contentView.setText(dynamicInfo.post_content);
        // 点赞
        if (1 == dynamicInfo.is_like) {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_on, 0, 0, 0);
        } else {
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_dynamic_like_off, 0, 0, 0);
        }
        // 多图
        if (!CommonUtils.isEmpty(dynamicInfo.post_img)) {
            multiImageView.setVisibility(View.VISIBLE);
            // The grid padding is 11dp, converted to pixels.
            multiImageView.setPxImagePadding(com.liaoinstan.springview.utils.DensityUtil.dip2px(11.0F));
            multiImageView.setList(dynamicInfo.post_img);
        } else {
            multiImageView.setVisibility(View.GONE);
        }
        // 红包
        ImageView redPacketView = findViewAndClick(R.id.img_red_packet, this);
        // A post_type of 2 is a red packet post: its text is hidden and the packet image, which
        // requests the packet when tapped, is shown.
        if (2 == dynamicInfo.post_type) {
            contentView.setVisibility(View.GONE);
            redPacketView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            redPacketView.setVisibility(View.GONE);
        }
        // 大图预览
        multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener reads dynamicInfo when tapped, so after a reload it previews the
                // newest post's images.
                PreViewImageActivity.start(dynamicInfo.post_img, position);
            }
        });

        // 评论数
        commentCountTab.setText(getString(R.string.circle_dynamic_comment_count, StringUtils.formatCount(dynamicInfo.comment_num)));
        // like数
        likeCountTab.setText(getString(R.string.circle_dynamic_like_count, StringUtils.formatCount(dynamicInfo.like_num)));
    }

    /**
     * The id goes in under "dynamicId", the key read by onCreate and onNewIntent.
     */
    public static void start(int dynamicId) {
        Bundle bundle = new Bundle();
        bundle.putInt("dynamicId", dynamicId);
        CommonUtils.startActivityFromTop(DynamicDetailActivity.class, bundle);
    }

    @Override
    public void onRequestError(int requestId, ApiResponse response, Call callback, Exception error) {
        // Only code 201 on the detail request is handled here: the page shows its empty
        // background, hides the input bar and content, and shows a dialog whose left text is empty
        // and whose right button closes the screen. Every other error goes to the base class.
        if (1102 == requestId) {
            // 动态已被删除
            if (201 == response.getCode()) {
                showView(R.id.bg_empty);
                hideView(R.id.ll_comment);
                hideView(R.id.scrollable_layout);
                TipDialog.Builder builder = TipDialog.newBuilder();
                builder.setTitleRes(R.string.tip);
                builder.setContentRes(R.string.tip_circle_dynamic_deleted);
                builder.setLeftText("");
                builder.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                builder.show();
            } else {
                super.onRequestError(requestId, response, callback, error);
            }
        } else {
            super.onRequestError(requestId, response, callback, error);
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard that the comment box may have opened before the screen closes.
        ViewUtils.hideKeyboard(commentEdit);
        super.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCircleEvent(ArticleEvent event) {
        switch (event.what) {
            case 4109: {
                // Ignored unless the top activity in ActivityStack is a DynamicDetailActivity.
                if (!(ActivityStack.getInstance().getTopActivity() instanceof DynamicDetailActivity))
                    return;

                // The event carries the comment to reply to. A null object leaves replyComment
                // null, so onSend stays in plain comment mode whatever replyToName holds.
                replyComment = (DynamicCommentInfo) event.getObj();
                if (replyComment != null) {
                    replyToName = replyComment.nickname;
                    // The prefix comes from an HTML string resource holding the nickname; onSend
                    // and the delete-key listener both take its visible length to be 5 plus the
                    // nickname length.
                    Spanned is = Html.fromHtml(getString(R.string.dynamic_comment_to_who, replyToName));
                    commentEdit.setText(is);
                    commentEdit.setSelection(commentEdit.length());
                    ViewUtils.showKeyboard(commentEdit);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head:
            case R.id.tv_user_name:
                if (dynamicInfo != null) {
                    // The signed-in user's own post opens their own circle home page, and anyone
                    // else's opens that user's page.
                    if (UserManager.getUserId() == dynamicInfo.user_id) {
                        CommonUtils.startActivityFromTop(MyCircleHomePageActivity.class);
                    } else {
                        HisCircleHomePageActivity.start(dynamicInfo.user_id);
                    }
                }
                break;

            // Tapping the comment count starts a plain comment: reply mode is dropped, the box is
            // emptied and the keyboard opened.
            case R.id.tv_comment_count: {
                ViewUtils.showKeyboard(commentEdit);
                replyToName = "";
                replyComment = null;
                commentEdit.setText("");
            }
            break;

            case R.id.tv_like_count: {
                toggleLike();
            }
            break;

            case R.id.tv_send: {
                // requireLogin returning true means no user is signed in, so only a toast is shown
                // and nothing is sent.
                if (UserManager.requireLogin()) {
                    ToastUtils.showResText(R.string.tip_unlogin);
                    return;
                }
                onSend();
            }
            break;

            case R.id.img_red_packet: {
                if (dynamicInfo != null) {
                    requestRedPacket(dynamicInfo.red_packet_no);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dynamic_detail);
        titleBar.setTitle(R.string.circle_dynamic_detail);
        // -1 marks a missing id.
        dynamicId = getIntent().getIntExtra("dynamicId", -1);
        EventBusHelper.register(this);
        // Views and tabs are built before the detail request so bindData has targets when the
        // response arrives.
        initViews();
        requestDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int newDynamicId = intent.getIntExtra("dynamicId", -1);
        // Only a change between two valid ids acts; a same id or any -1 keeps the current post.
        if (-1 == dynamicId || -1 == newDynamicId || newDynamicId == dynamicId) return;
        dynamicId = newDynamicId;
        requestDetail();
        // Event 4112 carries the new id; the like list handles it by taking the id and reloading.
        EventMessage event = new ArticleEvent();
        event.setWhat(4112);
        event.setObj(dynamicId);
        event.post();
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call callback) {
        switch (requestId) {
            case 1071:
                RedPacketDetailInfo infoBean = response.parseData(RedPacketDetailInfo.class);
                // The dialog opens only when the packet data parses to a non-null object.
                if (infoBean != null)
                    RedPacketOpeningDialog.newInstance(infoBean).showSelf();
                break;
            case 1102: {
                dynamicInfo = response.parseData(CircleDynamicInfo.class);
                bindData();
            }
            break;
            case 1101: {
                // Flips the local state from the old is_like: a liked post with like_num 10
                // becomes unliked with 9, an unliked one becomes liked with 11. Only a like passes
                // the response on to MineralPowerRepository, and both cases post 4107, which makes
                // the like list reload.
                if (dynamicInfo == null) return;
                if (1 == dynamicInfo.is_like) {
                    dynamicInfo.is_like = 0;
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_dynamic_like_off, 0, 0, 0);
                    ToastUtils.showResText(R.string.circle_dynamic_unlike_success);
                    dynamicInfo.like_num--;
                } else {
                    MineralPowerRepository.getInstance().onRequestSuccess(requestId, response, callback);
                    dynamicInfo.is_like = 1;
                    likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_on, 0, 0, 0);
                    ToastUtils.showResText(R.string.circle_dynamic_like_success);
                    dynamicInfo.like_num++;
                }
                likeCountTab.setText(getString(R.string.circle_dynamic_like_count, StringUtils.formatCount(dynamicInfo.like_num)));
                EventMessage event = new ArticleEvent();
                event.setWhat(4107);
                event.post();
            }
            break;
            case 1106:
            case 1107: {
                // A reply (1107) leaves reply mode, and a comment (1106) passes the response on to
                // MineralPowerRepository. Both then clear the box, hide the keyboard and post
                // 4108.
                if (1107 == requestId) {
                    replyToName = "";
                    replyComment = null;
                } else {
                    MineralPowerRepository.getInstance().onRequestSuccess(requestId, response, callback);
                }
                ToastUtils.showResText(R.string.send_success);
                commentEdit.setText("");
                ViewUtils.hideKeyboard(commentEdit);
                EventMessage event = new ArticleEvent();
                event.setWhat(4108);
                event.post();
                // With no detail loaded the count is left alone; otherwise comment_num goes up by
                // one, e.g. 3 becomes 4, and the tab shows the formatted 4.
                if (dynamicInfo == null) return;
                int commentNum = ++dynamicInfo.comment_num;
                commentCountTab.setText(getString(R.string.circle_dynamic_comment_count, StringUtils.formatCount(commentNum)));
            }
            break;
        }
    }
}
