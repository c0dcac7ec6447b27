/*
 * Creates fresh messages as user 2, then reads them as the test user. The test user sees the
 * unread dot on the circle tab and, on the message screen, received and sent comments, likes,
 * notices and records. The login order matters: the comment and the like must come from another
 * account to count as received. An inline reply at the end is checked on screen and in the
 * backend, and the new-message count is 0 once the lists have been shown.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.circle.CircleMsgActivity;
import com.pelnotia.gamebox.ui.circle.CircleMsgLikeFragment;
import com.pelnotia.gamebox.ui.circle.CircleMsgNotifyFragment;
import com.pelnotia.gamebox.ui.circle.CircleMsgRemarkFragment;
import com.pelnotia.gamebox.ui.circle.CircleMsgRemarkListFragment;
import com.pelnotia.gamebox.ui.circle.CircleRecordListFragment;
import com.pelnotia.gamebox.ui.circle.DynamicDetailActivity;

import org.junit.Test;

/** Circle messages from what others did: received and sent comments with an inline reply, likes, notices and applied records. */
public class CircleMsgTest extends CirclesTestBase {

    @Test
    public void showsMessagesAndRepliesToAComment() throws Exception {
        // user 2 comments on the test user's post 2 and likes it
        login("13800000002", "654321");
        RecyclerView posts = list(CircleHomePageTest.home(301).findViewById(R.id.frag_dynamic), 3);
        // Row 1 of circle 301 is the test user's post 2.
        row(posts, 1).performClick();
        DynamicDetailActivity post = next(DynamicDetailActivity.class);
        waitFor(() -> "测试用户".equals(text(content(post), R.id.tv_user_name)));
        ((EditText) post.findViewById(R.id.ed_comment)).setText("这艘船怎么解锁");
        post.findViewById(R.id.tv_send).performClick();
        waitFor(() -> str(R.string.send_success).equals(toast()));
        post.findViewById(R.id.tv_like_count).performClick();
        waitFor(() -> str(R.string.circle_dynamic_like_success).equals(toast()));
        // Logging out before the second login makes the messages load under the test user's login.
        com.pelnotia.gamebox.user.UserManager.onLogout();

        login();
        FragmentHolderActivity tab = CircleBrowseTest.circleTab();
        waitFor(() -> tab.findViewById(R.id.iv_msg_unread_dot).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.rl_message).performClick();
        CircleMsgActivity msg = next(CircleMsgActivity.class);

        // Received comments come newest first: the one just sent, then one the backend already
        // held.
        RecyclerView received = list(fragmentView(msg, CircleMsgRemarkListFragment.class), 2);
        assertEquals("这艘船怎么解锁", text(row(received, 0), R.id.tv_remark));
        assertEquals("周末也来吗？", text(row(received, 1), R.id.tv_remark));
        RecyclerView likes = list(fragmentView(msg, CircleMsgLikeFragment.class), 2);
        assertEquals("另一个用户", text(row(likes, 0), R.id.tv_name));
        assertEquals(1, rows(list(fragmentView(msg, CircleRecordListFragment.class), 1)));
        View notices = null;
        Fragment remarks = null;
        // The notify fragment is matched by exact class and the remark fragment by instanceof.
        // When several match, the last one wins.
        for (Fragment f : msg.getSupportFragmentManager().getFragments()) {
            notices = f.getClass() == CircleMsgNotifyFragment.class ? f.getView() : notices;
            remarks = f instanceof CircleMsgRemarkFragment ? f : remarks;
        }
        assertEquals(1, rows(list(notices, 1)));
        // sent: the test user's own reply and comment
        RecyclerView sent = list(remarks.getChildFragmentManager().getFragments().get(1).getView(), 2);
        assertEquals("那我奶你", text(row(sent, 0), R.id.tv_remark));
        assertEquals("算我一个", text(row(sent, 1), R.id.tv_remark));

        // Reply opens the comment box in the remark fragment. append keeps any text the reply tap
        // put in the box.
        row(received, 0).findViewById(R.id.tv_reply).performClick();
        View remark = fragmentView(msg, CircleMsgRemarkFragment.class);
        EditText box = remark.findViewById(R.id.ed_comment);
        waitFor(() -> remark.findViewById(R.id.ll_comment).getVisibility() == View.VISIBLE);
        box.append("来！");
        remark.findViewById(R.id.tv_send).performClick();
        waitFor(() -> str(R.string.send_success).equals(toast()));
        // Sending hides the box again, and review 5 gets exactly one reply.
        assertEquals(View.GONE, remark.findViewById(R.id.ll_comment).getVisibility());
        assertEquals(1, backend("CirclePublish/getReplyList?review_id=5").getJSONArray("data").length());
        // what was listed is no longer new
        assertEquals(0, backend("CirclePublish/getCircleNewMsgNum?token=test-token-1&user_id=1").getJSONObject("data").getInt("new_msg_num"));
    }
}
