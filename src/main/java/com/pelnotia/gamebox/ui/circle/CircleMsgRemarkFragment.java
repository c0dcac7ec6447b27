/*
 * Hosts the received and sent comment tabs and a reply box shared by both. A reply starts when a
 * row's reply button posts an ArticleEvent. handleCircleEvent then stores that row as replyTarget,
 * fills the input with a prefix holding the row's nickname and opens the box. Sending strips the
 * prefix and posts the reply. After a successful send, or when the prefix is deleted, the target,
 * the name, the text and the box are all cleared.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.ActivityStack;
import com.pelnotia.gamebox.base.BaseFragment;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.http.ApiResponse;
import okhttp3.Call;
import com.pelnotia.gamebox.base.http.HttpRequest;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.EventBusHelper;
import com.pelnotia.gamebox.base.util.ViewUtils;
import com.pelnotia.gamebox.base.util.ToastUtils;
import com.pelnotia.gamebox.bean.CircleMsgInfo;
import com.pelnotia.gamebox.event.ArticleEvent;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description  : 圈子消息回复.</p>
 * <p>PackageName  : com.pelnotia.gamebox.ui.circle </p>
 */
public class CircleMsgRemarkFragment extends BaseFragment {

    private EditText replyInput;
    private String replyTargetName;
    private LinearLayout replyLayout;
    /**
     * sendReply reads replyTarget without a null check, so it must only be reached through
     * onSendClicked, which checks it first.
     */
    private CircleMsgInfo replyTarget;

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_circle_msg_remark;
    }

    /**
     * Builds the reply body as a JSON string with the target user, the nickname, the text and the
     * target's content_id as pid, then posts it with reply_type 2. A JSONException is only logged,
     * and the request still goes out with the fields put before it.
     */
    private void sendReply(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", replyTarget.rpy_user_id);
            json.put("nickName", replyTarget.rpy_nickname);
            json.put("content", content);
            json.put("pid", replyTarget.content_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = getRequestHelper();
        request.setAppPhpPath("CirclePublish/reply");
        request.setRequestId(1107);
        // A row with msg_type 2 is answered under its own content_id; any other row is answered
        // under its pid.
        request.addParam("review_id", 2 == replyTarget.msg_type ? replyTarget.content_id : replyTarget.pid);
        request.addParam("content_id", replyTarget.publish_id);
        request.addParam("uid", replyTarget.rpy_user_id);
        request.addParam("review_pid", replyTarget.content_id);
        request.addParam("reply_type", 2);
        request.addParam("reply_content", json.toString());
        request.execute(this);
    }

    private void bindKeyListener() {
        replyInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checked when the delete key goes down. Example: with the name "Ann" and an input
                // of length 8, diff is 0, so the reply is cancelled; at length 9 the key just
                // deletes a character. Returning false still lets the key reach the EditText.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (CommonUtils.isNotEmpty(replyTargetName) && replyTarget != null) {
                        // only the "reply to" prefix is left: deleting it cancels the reply
                        int diff = replyInput.length() - 5 - replyTargetName.length();
                        if (diff == 0) {
                            replyInput.setText("");
                            replyTargetName = "";
                            replyTarget = null;
                            replyLayout.setVisibility(View.GONE);
                            ViewUtils.hideKeyboard(replyInput);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Does nothing when no reply target is set. Example: with the name "Ann", text of length 10
     * gives diff 2 and sends the last two characters; length 8 shows the empty-comment toast.
     */
    private void onSendClicked() {
        String content = replyInput.getText().toString().trim();
        if (CommonUtils.isNotEmpty(replyTargetName) && replyTarget != null) {
            int diff = content.length() - 5 - replyTargetName.length();
            if (diff <= 0) {
                ToastUtils.showResText(R.string.tip_comment_empty_err);
                return;
            }
            content = content.substring(replyTargetName.length() + 5);
            sendReply(content);
        }
    }

    @Override
    public void onDestroy() {
        ViewUtils.hideKeyboard(replyInput);
        super.onDestroy();
    }

    /**
     * Runs on the main thread and acts only on what 4109 while CircleMsgActivity is on top, so
     * events posted from another screen do not open this box. A null payload clears replyTarget
     * without opening the box.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCircleEvent(ArticleEvent event) {
        if (event.what == 4109) {
            if (!(ActivityStack.getInstance().getTopActivity() instanceof CircleMsgActivity)) {
                return;
            }
            replyTarget = (CircleMsgInfo) event.getObj();
            if (replyTarget != null) {
                replyTargetName = replyTarget.rpy_nickname;
                // The delete and send checks count this rendered prefix as the name plus five
                // characters, so changing the resource's text changes that count.
                replyInput.setText(Html.fromHtml(getString(R.string.dynamic_comment_to_who, replyTargetName)));
                replyInput.setSelection(replyInput.length());
                replyLayout.setVisibility(View.VISIBLE);
                ViewUtils.showKeyboard(replyInput);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here so that handleCircleEvent receives the reply requests posted by rows in
        // this fragment's tabs.
        EventBusHelper.register(this);

        replyLayout = (LinearLayout) findView(R.id.ll_comment);
        replyInput = (EditText) findView(R.id.ed_comment);
        findViewAndClick(R.id.tv_send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSendClicked();
            }
        });
        bindKeyListener();

        ViewPager viewPager = (ViewPager) findView(R.id.viewpager);
        SmartTabLayout tabLayout = (SmartTabLayout) findView(R.id.smart_tab);
        List<String> titles = new ArrayList<>(2);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(CircleMsgRemarkListFragment.newInstance(2));
        fragmentList.add(CircleMsgRemarkListFragment.newInstance(3));
        titles.add(getString(R.string.rec_remark));
        titles.add(getString(R.string.sent_remark));
        // The child fragment manager makes this fragment, not the activity, the owner of the two
        // list pages.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragmentList);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onRequestSuccess(int requestId, ApiResponse response, Call requestCallback) {
        // Only 1107, the request sent by sendReply, is handled here; it resets the reply state and
        // hides the box and the keyboard.
        if (1107 == requestId) {
            ToastUtils.showResText(R.string.send_success);
            replyTarget = null;
            replyTargetName = "";
            replyInput.setText("");
            ViewUtils.hideKeyboard(replyInput);
            replyLayout.setVisibility(View.GONE);
        }
    }
}
