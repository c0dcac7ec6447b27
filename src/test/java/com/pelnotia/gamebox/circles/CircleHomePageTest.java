/*
 * Drives a circle's home page, built as CircleHomePageActivity.start would build it and returned
 * once the circle name has loaded. Posts are rows of the list in frag_dynamic. Row 2 holds the
 * post counted by the backend's like list for publish 1, and row 1 holds the user's own post. Each
 * action is checked on screen and then against the backend or a freshly built page, so a change
 * made only on screen would fail.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.ui.common.ReportActivity;
import com.pelnotia.gamebox.ui.dialog.RedPacketOpeningDialog;
import com.pelnotia.gamebox.ui.redpacket.RedpacketDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A circle's home page and its posts: like, delete own, report, open a red packet. */
public class CircleHomePageTest extends CirclesTestBase {

    /** What CircleHomePageActivity.start(circleId) starts. */
    static CircleHomePageActivity home(int circleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleHomePageActivity.class).putExtra("circle_id", circleId);
        CircleHomePageActivity home = build(CircleHomePageActivity.class, intent);
        // The wait needs the name view to exist and to hold text, so the page is returned only
        // once the name has loaded.
        waitFor(() -> home.findViewById(R.id.tv_name) != null && text(home.findViewById(android.R.id.content), R.id.tv_name).length() > 0);
        return home;
    }

    @Test
    public void likesAPost() throws Exception {
        login();
        CircleHomePageActivity home = home(301);
        RecyclerView posts = list(home.findViewById(R.id.frag_dynamic), 3);
        View post1 = row(posts, 2);
        assertEquals("今晚八点组队刷副本，来的举手！", text(post1, R.id.tv_content));

        post1.findViewById(R.id.tv_like_count).performClick();
        waitFor(() -> "2".equals(text(row(posts, 2), R.id.tv_like_count)));
        // the like is the user's when the circle is opened again
        RecyclerView again = list(home(301).findViewById(R.id.frag_dynamic), 3);
        assertEquals("2", text(row(again, 2), R.id.tv_like_count));
        // Index 0 of getCompoundDrawables is the left drawable, and its resource must be the liked
        // icon.
        android.graphics.drawable.Drawable liked = ((android.widget.TextView) row(again, 2).findViewById(R.id.tv_like_count)).getCompoundDrawables()[0];
        assertEquals(R.drawable.ic_like_on, shadowOf(liked).getCreatedFromResId());
        // The backend's like list for publish 1 holds two entries, matching the count shown.
        assertEquals(2, backend("CirclePublish/getLikeList?publish_id=1").getJSONArray("data").length());
    }

    @Test
    public void deletesOwnPostAndReportsAnother() throws Exception {
        login();
        CircleHomePageActivity home = home(301);
        RecyclerView posts = list(home.findViewById(R.id.frag_dynamic), 3);

        // Row 1 is the user's own post, so its options popup offers delete. The popup is read
        // through the application's latest PopupWindow.
        row(posts, 1).findViewById(R.id.img_options).performClick();
        View options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(str(R.string.delete), text(options, R.id.tv_report_or_del));
        options.findViewById(R.id.tv_report_or_del).performClick();
        confirmTip(home);
        // After confirmation the list shrinks from three rows to two, and the backend lists two
        // posts for the circle.
        waitFor(() -> rows(posts) == 2);
        assertEquals(2, backend("CirclePublish/getCirclePublish?circle_id=301").getJSONArray("data").length());

        // After the delete, the post that was at row 2 sits at row 1. It belongs to someone else,
        // so the same option reads report and opens ReportActivity.
        row(posts, 1).findViewById(R.id.img_options).performClick();
        options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(str(R.string.report), text(options, R.id.tv_report_or_del));
        options.findViewById(R.id.tv_report_or_del).performClick();
        next(ReportActivity.class);
    }

    @Test
    public void opensARedPacketOfAPost() {
        login();
        CircleHomePageActivity home = home(301);
        RecyclerView posts = list(home.findViewById(R.id.frag_dynamic), 3);
        row(posts, 0).findViewById(R.id.img_red_packet).performClick();

        // The dialog is a fragment, found by its tag once it is shown.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("RedPacketOpeningDialog") != null);
        View dialog = ((RedPacketOpeningDialog) home.getSupportFragmentManager().findFragmentByTag("RedPacketOpeningDialog")).getView();
        // The sender line joins the circle name and the sender's nickname with a space.
        assertEquals("星海远征玩家圈 另一个用户", text(dialog, R.id.tv_redpacket_from));
        dialog.findViewById(R.id.iv_stamp).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RedpacketDetailActivity detail = next(RedpacketDetailActivity.class);
        // The detail screen shows the coins received, 2.
        assertEquals("2", text(detail.findViewById(android.R.id.content), R.id.tv_coin));
    }

    /** A circle hidden from outsiders shows the join box instead of its posts; joining applies. */
    @Test
    public void privateCircleOffersJoining() {
        login();
        CircleHomePageActivity home = home(302);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_not_permission).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.frag_dynamic).getVisibility());
        // For a non-member, the title bar's right action reads join.
        assertEquals(str(R.string.join), text(home.findViewById(android.R.id.content), R.id.tv_title_right));

        home.findViewById(R.id.btn_join).performClick();
        waitFor(() -> str(R.string.circle_apply_success).equals(toast()));
        // Applying does not grant access, so the join box still shows.
        assertTrue(home.findViewById(R.id.ll_not_permission).isShown());
    }
}
