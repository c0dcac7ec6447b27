/*
 * Opens the user home page the way the app does, as UserHomeFragment inside
 * FragmentHolderActivity, once for the logged-in user and once for another user. The own page
 * lists the user's posts and offers profile editing. Another user's page lists only that user's
 * posts and shows a follow button and a fan count, both taken from the server.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcFollowActivity;
import com.pelnotia.gamebox.ui.aigc.fragment.UserHomeFragment;
import com.pelnotia.gamebox.ui.user.UserInfoSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserHomeTest extends AigcTestBase {

    /** As AuthorView and the other avatar taps open it: UserHomeFragment without a title bar. */
    static FragmentHolderActivity openHome(int userId) {
        // userId travels in a nested Bundle under "args", beside the fragment class and the title
        // flag; the first test passes 0 for no id.
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        Intent intent = new Intent().putExtra("fragment", UserHomeFragment.class)
                .putExtra("isShowTitle", false).putExtra("args", args);
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
    }

    @Test
    public void ownHomeShowsPostsAndEditsProfile() {
        login();
        // as the Mine tab opens it: no user id
        FragmentHolderActivity a = openHome(0);
        View root = root(a);
        waitText(root, "我的帖子");
        waitText(root, "我的第一张AI画");
        // ID:1 is the id of the logged-in test user.
        assertNotNull(text(root, "ID:1"));
        click(root, "编辑");
        next(a, UserInfoSettingActivity.class);
    }

    @Test
    public void othersHomeFollowsAndOpensFans() {
        login();
        FragmentHolderActivity a = openHome(2);
        View root = root(a);
        waitText(root, "TA的帖子");
        waitText(root, "胶片人像");
        // A post by the test user must not appear on user 2's page.
        assertNull(text(root, "我的第一张AI画"));
        // the test user follows user 2 (a follow record): unfollowing shows at the next visit
        waitText(root, "已关注");
        // Before the unfollow, user 2 has one fan.
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_fans)).getText().toString());
        a.findViewById(R.id.tv_edit_follow).performClick();
        waitToast("取消关注成功");
        FragmentHolderActivity again = openHome(2);
        // The first activity is not refreshed, so the check runs on a fresh one: the button reads
        // follow again and the fan count is 0.
        waitFor(() -> "关注".equals(((TextView) again.findViewById(R.id.tv_edit_follow)).getText().toString()));
        assertEquals("0", ((TextView) again.findViewById(R.id.tv_fans)).getText().toString());
        a.findViewById(R.id.ll_fans).performClick();
        AigcFollowActivity follows = next(a, AigcFollowActivity.class);
        waitText(root(follows), "TA的关注");
    }
}
