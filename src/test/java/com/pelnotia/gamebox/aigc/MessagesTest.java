package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends AigcTestBase {

    @Test
    public void showsBadgeTabsAndRepliesToCommentInline() throws Exception {
        login();
        AigcMessageActivity a = Robolectric.buildActivity(AigcMessageActivity.class).setup().get();
        View root = root(a);
        waitText(root, "画得真好");
        View follows = (View) text(root, "赞与关注").getParent();
        waitFor(() -> follows.findViewById(R.id.tv_tab_badge).isShown());
        assertEquals("1", ((android.widget.TextView) follows.findViewById(R.id.tv_tab_badge)).getText().toString());
        View notices = (View) text(root, "通知").getParent();
        assertNotNull(view(notices, android.widget.ImageView.class));

        View row = (View) text(root, "画得真好").getParent();
        row.findViewById(R.id.tv_comment).performClick();
        ((EditText) dialogRoot().findViewById(R.id.et_comment)).setText("谢谢支持");
        dialogRoot().findViewById(R.id.btn_comment).performClick();
        waitToast("您已成功回复");

        click(root, "赞与关注");
        waitText(root, "关注了你");
        click(root, "通知");
        waitText(root, "被设为精选");
        waitFor(() -> !notices.findViewById(R.id.iv_tab_red_dot).isShown());

        // each type was listed: the badges are gone the next time
        assertEquals(0, backend("/app/api/notice/unread?token=test-token-1").getInt("total"));
        View next = root(Robolectric.buildActivity(AigcMessageActivity.class).setup().get());
        waitText(next, "画得真好");
        assertFalse(((View) text(next, "赞与关注").getParent()).findViewById(R.id.tv_tab_badge).isShown());
        assertFalse(((View) text(next, "通知").getParent()).findViewById(R.id.iv_tab_red_dot).isShown());
    }
}
