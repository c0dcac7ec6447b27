/*
 * Opens user home pages from rows of circle 301's post list. Tapping another user's avatar opens
 * HisCircleHomePageActivity, and tapping the logged-in user's name opens MyCircleHomePageActivity.
 * Each test checks the page header, then checks that its post list holds that user's posts by row
 * count and the first row's text.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.ui.circle.HisCircleHomePageActivity;
import com.pelnotia.gamebox.ui.circle.MyCircleHomePageActivity;

import org.junit.Test;

/** A user's circle home page lists that user's posts (not those of a circle with the user's id). */
public class UserCirclePageTest extends CirclesTestBase {

    @Test
    public void showsAnotherUsersPageAndPosts() {
        login();
        CircleHomePageActivity home = CircleHomePageTest.home(301);
        RecyclerView posts = list(home.findViewById(R.id.frag_dynamic), 3);
        row(posts, 2).findViewById(R.id.img_head).performClick();
        HisCircleHomePageActivity his = next(HisCircleHomePageActivity.class);

        // The header is filled in after the page opens, so the id text is awaited before the name
        // and the send-packet button are checked.
        waitFor(() -> "other".equals(text(content(his), R.id.tv_aidou_id)));
        assertEquals("另一个用户", text(content(his), R.id.tv_user_name));
        assertEquals(View.VISIBLE, his.findViewById(R.id.tv_send_red_packet).getVisibility());
        // Row 2 of the circle list belongs to the other user and row 1 to the logged-in one; their
        // pages list three posts and one post.
        RecyclerView list = list(his.findViewById(R.id.frag_dynamic), 3);
        assertEquals(3, rows(list));
        assertEquals("周末赛道见", text(row(list, 0), R.id.tv_content));
    }

    @Test
    public void showsOwnPageAndPosts() {
        login();
        CircleHomePageActivity home = CircleHomePageTest.home(301);
        RecyclerView posts = list(home.findViewById(R.id.frag_dynamic), 3);
        row(posts, 1).findViewById(R.id.tv_user_name).performClick();
        MyCircleHomePageActivity mine = next(MyCircleHomePageActivity.class);

        assertEquals("测试用户", text(content(mine), R.id.tv_user_name));
        RecyclerView list = list(mine.findViewById(R.id.frag_dynamic), 1);
        assertEquals(1, rows(list));
        assertEquals("新版本的星舰好帅", text(row(list, 0), R.id.tv_content));
    }
}
