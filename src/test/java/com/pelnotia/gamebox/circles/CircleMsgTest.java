package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.circle.CircleMsgActivity;
import com.pelnotia.gamebox.ui.circle.CircleMsgLikeFragment;
import com.pelnotia.gamebox.ui.circle.CircleMsgNotifyFragment;
import com.pelnotia.gamebox.ui.circle.CircleMsgRemarkFragment;
import com.pelnotia.gamebox.ui.circle.CircleMsgRemarkListFragment;
import com.pelnotia.gamebox.ui.circle.CircleRecordListFragment;

import org.junit.Test;

/** Circle messages: received comments with an inline reply, likes, notices and applied records. */
public class CircleMsgTest extends CirclesTestBase {

    @Test
    public void showsMessagesAndRepliesToAComment() throws Exception {
        login();
        CircleBrowseTest.circleTab().findViewById(R.id.rl_message).performClick();
        CircleMsgActivity msg = next(CircleMsgActivity.class);

        RecyclerView received = list(fragmentView(msg, CircleMsgRemarkListFragment.class), 1);
        assertEquals("周末也来吗？", text(row(received, 0), R.id.tv_remark));
        assertEquals(1, rows(list(fragmentView(msg, CircleMsgLikeFragment.class), 1)));
        assertEquals(1, rows(list(fragmentView(msg, CircleRecordListFragment.class), 1)));
        View notices = null;
        for (android.support.v4.app.Fragment f : msg.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == CircleMsgNotifyFragment.class) {
                notices = f.getView();
            }
        }
        assertEquals(1, rows(list(notices, 1)));

        row(received, 0).findViewById(R.id.tv_reply).performClick();
        View remark = fragmentView(msg, CircleMsgRemarkFragment.class);
        EditText box = remark.findViewById(R.id.ed_comment);
        waitFor(() -> remark.findViewById(R.id.ll_comment).getVisibility() == View.VISIBLE);
        box.append("来！");
        remark.findViewById(R.id.tv_send).performClick();
        waitFor(() -> str(R.string.send_success).equals(toast()));
        assertEquals(View.GONE, remark.findViewById(R.id.ll_comment).getVisibility());
        assertEquals(2, backend("CirclePublish/getReplyList?review_id=1").getJSONArray("data").length());
    }
}
