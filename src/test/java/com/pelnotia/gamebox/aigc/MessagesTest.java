/*
 * Sets up unread messages by acting as two other users in turn: one comments on the test user's
 * article, and another follows the test user. It then opens the messages screen as the test user.
 * It checks the tab badge and red dot, an inline reply to the comment, and that the badges clear
 * once each tab has been listed. UserManager.onLogout runs between logins, so each action is made
 * by the intended user.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessagesTest extends AigcTestBase {

    @Test
    public void showsBadgeTabsAndRepliesToCommentInline() throws Exception {
        // user 2 comments on the test user's article 2, user 6 follows the test user
        login("13800000002", "654321");
        // As user 2, article 2 is the test user's article, so the comment becomes a message for
        // them.
        AigcArticleDetailActivity article = ArticleDetailTest.open(2);
        article.findViewById(R.id.tv_comment).performClick();
        ((EditText) dialogRoot().findViewById(R.id.et_comment)).setText("求这张的原图");
        dialogRoot().findViewById(R.id.btn_comment).performClick();
        waitToast("评论成功");
        UserManager.onLogout();
        login("13800000006", "123456");
        FragmentHolderActivity home = UserHomeTest.openHome(1);
        // Waits for the button to read 关注 before tapping it, so the tap follows instead of
        // unfollowing.
        waitFor(() -> "关注".equals(((android.widget.TextView) home.findViewById(R.id.tv_edit_follow)).getText().toString()));
        home.findViewById(R.id.tv_edit_follow).performClick();
        waitFor(() -> "已关注".equals(((android.widget.TextView) home.findViewById(R.id.tv_edit_follow)).getText().toString()));
        UserManager.onLogout();

        login();
        AigcMessageActivity a = Robolectric.buildActivity(AigcMessageActivity.class).setup().get();
        View root = root(a);
        waitText(root, "求这张的原图");
        // Each tab's badge lives in the parent of its title view.
        View follows = (View) text(root, "赞与关注").getParent();
        waitFor(() -> follows.findViewById(R.id.tv_tab_badge).isShown());
        // The likes-and-follows tab shows an unread count of 2.
        assertEquals("2", ((android.widget.TextView) follows.findViewById(R.id.tv_tab_badge)).getText().toString());
        View notices = (View) text(root, "通知").getParent();
        // The notices tab has an image for its red dot.
        assertNotNull(view(notices, android.widget.ImageView.class));

        View row = (View) text(root, "求这张的原图").getParent();
        // The reply is written from the message row itself, without opening the article.
        row.findViewById(R.id.tv_comment).performClick();
        ((EditText) dialogRoot().findViewById(R.id.et_comment)).setText("谢谢支持");
        dialogRoot().findViewById(R.id.btn_comment).performClick();
        waitToast("您已成功回复");
        // the reply is a notice of the comment's writer
        assertEquals(1, backend("/app/api/notice/unread?token=test-token-2").getInt("commentTotal"));

        click(root, "赞与关注");
        waitText(root, "资料用户");
        click(root, "通知");
        waitText(root, "被设为精选");
        // Opening the notices tab removes its red dot.
        waitFor(() -> !notices.findViewById(R.id.iv_tab_red_dot).isShown());

        // each type was listed: the badges are gone the next time
        assertEquals(0, backend("/app/api/notice/unread?token=test-token-1").getInt("total"));
        // A freshly built messages screen shows neither the badge nor the red dot.
        View next = root(Robolectric.buildActivity(AigcMessageActivity.class).setup().get());
        waitText(next, "求这张的原图");
        assertFalse(((View) text(next, "赞与关注").getParent()).findViewById(R.id.tv_tab_badge).isShown());
        assertFalse(((View) text(next, "通知").getParent()).findViewById(R.id.iv_tab_red_dot).isShown());
    }
}
