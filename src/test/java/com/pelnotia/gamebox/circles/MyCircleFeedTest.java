/*
 * Checks the My circles tab: its post feed, the unread-message dot and the strip of recently
 * visited circles once logged in, and that a pull to refresh made while logged out still lets
 * posts load after a later login.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.circle.MyCircleFragment;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.Test;

/** The "My circles" tab: posts of the joined circles and the strip of recently visited circles. */
public class MyCircleFeedTest extends CirclesTestBase {

    @Test
    public void showsPostsAndRecentlyVisitedCircles() {
        login();
        FragmentHolderActivity tab = CircleBrowseTest.circleTab();
        View mine = fragmentView(tab, MyCircleFragment.class);
        // Waits for at least 4 posts before reading row 0.
        RecyclerView posts = list(mine, 4);
        // The tab must still be open once the feed has loaded.
        assertFalse(tab.isFinishing());
        assertEquals("周末赛道见", text(row(posts, 0), R.id.tv_content));
        waitFor(() -> tab.findViewById(R.id.iv_msg_unread_dot).getVisibility() == View.VISIBLE);

        // Tapping this header reveals the list of visited circles, which then fills with the
        // user's two circles.
        mine.findViewById(R.id.tv_circle_recently_visited).performClick();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_visited_list).getVisibility());
        RecyclerView recent = mine.findViewById(R.id.recyclerView);
        // the circles the user is in
        waitFor(() -> recent.getAdapter().getItemCount() == 2);
    }

    @Test
    public void showsPostsOnLoginAfterAPullWhileLoggedOut() {
        FragmentHolderActivity tab = CircleBrowseTest.circleTab();
        View mine = fragmentView(tab, MyCircleFragment.class);
        ((SpringView) mine.findViewById(R.id.springview)).callFresh();
        // Logging in after the logged-out refresh must still bring in the feed.
        login();
        assertEquals("周末赛道见", text(row(list(mine, 4), 0), R.id.tv_content));
    }
}
