/*
 * Checks ReportActivity for game comments, posts and articles: the reasons offered, the reason
 * sent, and that each kind is stored in its own backend collection. open logs in, runs a static
 * start method while a BaseActivity is live, starts the requested ReportActivity and drains the
 * looper. pick taps a reason by position. send submits, waits for the screen to finish and returns
 * the one record added.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.ui.common.ReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReportTest extends NewsTestBase {

    private ReportActivity report;

    /**
     * reason is the row's adapter position: in the list shown, 3 is 人身攻击 and 5 is 其他.
     */
    private void pick(int reason) {
        RecyclerView reasons = report.findViewById(R.id.rcv_reason);
        reasons.findViewHolderForAdapterPosition(reason).itemView.performClick();
    }

    /** Sends the report and answers what the stand-in stored in the collection. */
    private JsonObject send(String collection) throws Exception {
        // The size before sending is kept, so the new record is read at that index whatever
        // earlier tests stored.
        int before = stored(collection).size();
        report.findViewById(R.id.btn_report).performClick();
        // Waiting for the screen to finish lets the submit complete before the store is counted.
        waitFor(report::isFinishing);
        assertEquals("举报成功", toast());
        assertEquals(before + 1, stored(collection).size());
        return stored(collection).get(before).getAsJsonObject();
    }

    private void open(Runnable starter) throws Exception {
        login();
        Robolectric.buildActivity(BaseActivity.class).setup();
        starter.run();
        report = startNext(ReportActivity.class);
        // Idling binds the reason list before pick looks up its rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGameCommentIsReportedWithThePickedReason() throws Exception {
        open(() -> ReportActivity.start(11, "另一个用户", "这游戏不行"));
        assertEquals("[举报另一个用户的评论, 这游戏不行, 垃圾广告, 色情低俗, 违法违规, 人身攻击, 虚假信息, 其他, 提交]",
                texts(report.findViewById(R.id.content)).toString());
        pick(3);
        JsonObject sent = send("review_reports");
        // The comment id 11 is read back as a string from review_id.
        assertEquals("11", sent.get("review_id").getAsString());
        assertEquals("人身攻击", sent.get("reason").getAsString());
    }

    @Test
    public void aPostIsReportedWithAWrittenReasonAndAnEmptyOneIsRefused() throws Exception {
        open(() -> ReportActivity.startDynamic(5, "另一个用户", "动态内容", true));
        pick(5);
        EditText other = report.findViewById(R.id.edt_other_reason);
        // Picking 其他 at position 5 shows the free-text reason field.
        assertEquals(View.VISIBLE, other.getVisibility());
        report.findViewById(R.id.btn_report).performClick();
        assertEquals(report.getString(R.string.hint_other_reason), toast());
        // With the written reason empty, submit shows hint_other_reason and the screen stays open.
        assertTrue(!report.isFinishing());

        // Surrounding spaces are trimmed before sending, as the stored reason shows.
        other.setText("  冒充官方  ");
        JsonObject sent = send("dynamic_reports");
        assertEquals("5", sent.get("publish_id").getAsString());
        assertEquals("冒充官方", sent.get("reason").getAsString());
    }

    @Test
    public void anArticleIsReportedToTheHeadlineEndpoint() throws Exception {
        open(() -> ReportActivity.startTopLine(true, 204, "违法违规", ""));
        JsonObject sent = send("headline_reports");
        // The article id 204 is sent as commentId.
        assertEquals("204", sent.get("commentId").getAsString());
        // The reason passed to startTopLine is not what is sent. With no pick, the first listed
        // reason, 垃圾广告, is stored.
        assertEquals("垃圾广告", sent.get("reason").getAsString());
    }

    @Test
    public void noTargetIsRefused() throws Exception {
        // An id of -1 with no name or text counts as no target: the screen shows tip_data_error
        // and closes.
        open(() -> ReportActivity.start(-1, null, null));
        assertEquals(report.getString(R.string.tip_data_error), toast());
        assertTrue(report.isFinishing());
    }
}
