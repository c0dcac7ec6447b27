package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.pelnotia.gamebox.ui.aigc.circle.AigcFollowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowTest extends AigcTestBase {

    @Test
    public void listsFollowsAndFansAndFollowsBack() {
        login();
        Intent intent = new Intent().putExtra("userId", 1).putExtra("isSelf", true).putExtra("isFans", false);
        AigcFollowActivity a = Robolectric.buildActivity(AigcFollowActivity.class, intent).setup().get();
        View root = root(a);
        waitText(root, "我的关注");
        waitText(root, "另一个用户");
        assertNotNull(text(root, "已关注"));

        click(root, "粉丝");
        waitText(root, "画师小王");
        View row = (View) text(root, "画师小王").getParent().getParent().getParent();
        click(row, "关注");
        waitFor(() -> text(row, "已关注") != null);
    }
}
