/*
 * Covers the comment page of game 1's detail: listing, posting with a rating, refusing an empty
 * comment, liking and reporting. openComments switches the pager to page 2 and waits for a known
 * author's row, so every test starts from the two stored comments. comments returns the adapter's
 * data count; the posting header at child 0 is a separate view and does not add to the comments in
 * that count.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.ui.common.ReportActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.game.GameDetailCommentFragment;

import org.junit.Test;

public class GameCommentTest extends GamesTestBase {

    /** The comment tab of game 1's detail, once its comments are shown. */
    private static RecyclerView openComments(GameDetailActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        View tab = fragment(activity, GameDetailCommentFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        waitFor(() -> row(list, "玩家甲") != null);
        return list;
    }

    private static int comments(RecyclerView list) {
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
    }

    @Test
    public void listShowsRatingsAndPostingAddsARatedComment() {
        login();
        GameDetailActivity activity = openDetail(1);
        RecyclerView list = openComments(activity);
        assertEquals(2, comments(list));
        assertEquals(4f, ((RatingBar) row(list, "玩家乙").findViewById(R.id.rb_comment_score)).getRating(), 0f);

        // Child 0 of the list is the posting header, with its own rating bar, text field and send
        // button.
        View header = list.getChildAt(0);
        ((RatingBar) header.findViewById(R.id.rb_comment_score)).setRating(3);
        ((EditText) header.findViewById(R.id.edt_comment)).setText("值得一玩");
        header.findViewById(R.id.tv_send).performClick();
        // The test waits for a third comment to appear, then expects the success toast and an
        // emptied text field.
        waitFor(() -> comments(list) == 3);
        assertEquals(string(R.string.send_success), toast());
        assertEquals("", ((EditText) header.findViewById(R.id.edt_comment)).getText().toString());
        // newest first: the posted comment with its three stars
        layout(list);
        assertEquals(3f, ((RatingBar) list.getChildAt(1).findViewById(R.id.rb_comment_score)).getRating(), 0f);
    }

    @Test
    public void emptyCommentIsRefused() {
        login();
        RecyclerView list = openComments(openDetail(1));
        // Sending with nothing typed toasts the empty tip and adds no comment.
        list.getChildAt(0).findViewById(R.id.tv_send).performClick();
        assertEquals(string(R.string.tip_comment_empty_err), toast());
        assertEquals(2, comments(list));
    }

    @Test
    public void likeCountsOnceAndReportGoesThroughTheReportScreen() {
        login();
        RecyclerView list = openComments(openDetail(1));
        TextView like = row(list, "玩家甲").findViewById(R.id.tv_like);
        like.performClick();
        like.performClick();
        // The second tap adds nothing, so the count reads 4 after both taps.
        assertEquals("4", like.getText().toString());

        row(list, "玩家甲").findViewById(R.id.tv_report).performClick();
        ReportActivity report = next(ReportActivity.class);
        // targetId is the reported comment's id, 1 for this row, and the report screen shows that
        // comment's text.
        assertEquals(1, report.targetId);
        assertNotNull(find(root(report), "画面精美，很好玩"));
        report.findViewById(R.id.btn_report).performClick();
        waitFor(report::isFinishing);
        assertEquals(string(R.string.report_success), toast());

        // opened again, the like is kept: the count, and a tap adds nothing
        RecyclerView again = openComments(openDetail(1));
        TextView kept = row(again, "玩家甲").findViewById(R.id.tv_like);
        assertEquals("4", kept.getText().toString());
        kept.performClick();
        // A tap on a comment already liked leaves the count at 4.
        assertEquals("4", kept.getText().toString());
    }
}
