/*
 * Exercises the detail screen of one post in circle 301: its comment list, replying to a comment,
 * the page of that comment's replies, and the list of likes. post1 is the shared way in: it taps
 * the post on the circle home page and waits for the author's name to load. The comment and like
 * lists live in fragments found with fragmentView. After each send or like, the tests wait on
 * those lists' row counts or a toast, then compare against the backend's lists.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.ui.circle.CommentDetailActivity;
import com.pelnotia.gamebox.ui.circle.DynamicCommentListFragment;
import com.pelnotia.gamebox.ui.circle.DynamicDetailActivity;
import com.pelnotia.gamebox.ui.circle.DynamicLikeListFragment;
import com.pelnotia.gamebox.ui.circle.HisCircleHomePageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A post's detail: comments, replies (and a comment's replies page) and likes. */
public class DynamicDetailTest extends CirclesTestBase {

    /** Opens post 1 of circle 301 by tapping it in the circle's post list. */
    static DynamicDetailActivity post1() {
        CircleHomePageActivity home = CircleHomePageTest.home(301);
        // The post list must have loaded 3 rows; row 2 is the post this helper opens.
        RecyclerView posts = list(home.findViewById(R.id.frag_dynamic), 3);
        row(posts, 2).performClick();
        DynamicDetailActivity detail = next(DynamicDetailActivity.class);
        // The author's name appearing shows the detail has loaded.
        waitFor(() -> "另一个用户".equals(text(content(detail), R.id.tv_user_name)));
        return detail;
    }

    @Test
    public void commentsOnAPostAndRefusesAnEmptyComment() throws Exception {
        login();
        DynamicDetailActivity detail = post1();
        // Row 1 holds an existing comment, so the list must show at least two rows.
        RecyclerView comments = list(fragmentView(detail, DynamicCommentListFragment.class), 2);
        assertEquals("我来当坦克", text(row(comments, 1), R.id.tv_content));

        EditText box = detail.findViewById(R.id.ed_comment);
        box.setText("   ");
        // Spaces alone count as an empty comment, so the error toast shows and nothing is sent.
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals(str(R.string.tip_comment_empty_err), toast());

        box.setText("一起！");
        detail.findViewById(R.id.tv_send).performClick();
        // The list grows from 2 to 3 rows once the comment is posted, and the backend returns it
        // first in the post's comment list.
        waitFor(() -> rows(comments) == 3);
        assertEquals(str(R.string.send_success), toast());
        assertEquals("一起！", backend("CirclePublish/getCommentList?publish_id=1").getJSONArray("data")
                .getJSONObject(0).getString("comment_content"));
    }

    @Test
    public void repliesToACommentAndOpensItsReplies() throws Exception {
        login();
        DynamicDetailActivity detail = post1();
        RecyclerView comments = list(fragmentView(detail, DynamicCommentListFragment.class), 2);
        // Tapping the comment's like count likes it, and the count turns to 1.
        row(comments, 1).findViewById(R.id.tv_like_count).performClick();
        waitFor(() -> "1".equals(text(row(comments, 1), R.id.tv_like_count)));

        row(comments, 1).performClick();
        // Tapping the comment opens an actions dialog; reply fills the box with a prefix naming
        // the comment's author.
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.btn_reply).performClick();
        EditText box = detail.findViewById(R.id.ed_comment);
        waitFor(() -> box.getText().toString().contains("另一个用户"));
        // only spaces after the reply prefix send nothing
        int prefix = box.length();
        // Spaces after the reply prefix still count as an empty comment.
        box.append("   ");
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals(str(R.string.tip_comment_empty_err), toast());
        // Deletes from the saved prefix length to the end, so only the added spaces go and the
        // prefix stays.
        box.getText().delete(prefix, box.length());
        box.append("收到");
        detail.findViewById(R.id.tv_send).performClick();
        waitFor(() -> str(R.string.send_success).equals(toast()));
        // Comment 1 now has two replies on the backend.
        assertEquals(2, backend("CirclePublish/getReplyList?review_id=1").getJSONArray("data").length());
        // the comment's reply count and its like come from the records when the post is opened again
        RecyclerView again = list(fragmentView(post1(), DynamicCommentListFragment.class), 2);
        // Opening the post anew reads the reply count and the like back from the backend.
        assertTrue(text(row(again, 1), R.id.tv_comment_more).contains("2"));
        assertEquals("1", text(row(again, 1), R.id.tv_like_count));

        // Goes back to the first detail screen's list; its more link opens the replies page.
        row(comments, 1).findViewById(R.id.tv_comment_more).performClick();
        CommentDetailActivity replies = next(CommentDetailActivity.class);
        RecyclerView list = list(fragmentView(replies, CommentDetailActivity.ReplyListFragment.class), 2);
        // Row 1 of the replies page shows the reply text after its reply prefix.
        assertEquals("回复另一个用户：那我奶你", text(row(list, 1), R.id.tv_content));
    }

    @Test
    public void listsLikesAndLikesThePost() throws Exception {
        login();
        DynamicDetailActivity detail = post1();
        RecyclerView likes = list(fragmentView(detail, DynamicLikeListFragment.class), 1);
        // Before the test likes the post, the only like belongs to another user.
        assertEquals("圈友小明", text(row(likes, 0), R.id.tv_user_name));
        // the liker's page has their header
        row(likes, 0).findViewById(R.id.img_head).performClick();
        HisCircleHomePageActivity his = next(HisCircleHomePageActivity.class);
        // Waits until the liker's profile has loaded before checking the signature.
        waitFor(() -> "xiaoming".equals(text(content(his), R.id.tv_aidou_id)));
        assertEquals("一起玩吧", text(content(his), R.id.tv_signature));

        // Liking the post puts the logged-in user at the top of the likes list, which then has two
        // rows.
        detail.findViewById(R.id.tv_like_count).performClick();
        waitFor(() -> str(R.string.circle_dynamic_like_success).equals(toast()));
        waitFor(() -> rows(likes) == 2);
        assertEquals("测试用户", text(row(likes, 0), R.id.tv_user_name));
    }
}
