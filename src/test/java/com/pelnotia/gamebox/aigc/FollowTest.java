package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelnotia.gamebox.ui.aigc.circle.AigcFollowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowTest extends AigcTestBase {

    @Test
    public void listsFollowsAndFansAndFollowsBack() {
        login();
        // as the Mine tab opens it: no user id, the lists are the logged-in user's
        Intent intent = new Intent().putExtra("userId", 0).putExtra("isSelf", true).putExtra("isFans", false);
        AigcFollowActivity a = Robolectric.buildActivity(AigcFollowActivity.class, intent).setup().get();
        View root = root(a);
        waitText(root, "我的关注");
        waitText(root, "另一个用户");
        assertNotNull(text(root, "已关注"));
        // a row opens that user's home page
        row(root, "另一个用户").performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivity().getBundleExtra("args").getInt("userId"));

        click(root, "粉丝");
        waitText(root, "微信用户");
        click(row(root, "微信用户"), "关注");
        waitFor(() -> text(row(root, "微信用户"), "已关注") != null);
        // unfollowing a fan keeps the fan in the list
        click(row(root, "微信用户"), "已关注");
        waitFor(() -> text(root, "微信用户") != null && exact(row(root, "微信用户"), "关注") != null);
    }

    /** The follow/fans row of the user with this name, as bound now. */
    static View row(View root, String name) {
        return (View) text(root, name).getParent().getParent().getParent();
    }
}
