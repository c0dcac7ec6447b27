/*
 * Drives the article detail page as the logged-in user through the operate menu: pinning an
 * article, moving it to another circle, and deleting it with a reason, plus deleting another
 * user's comment. Each step is checked by its toast or page text, and where it matters by reading
 * back what the backend stored. One test shows that choosing a circle in a new-article editor does
 * not change an article already open below it.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleCreateActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.user.UserInfoCache;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The test user is an admin of circle 1 (二次元), where article 1 and its comments are another user's. */
public class AdminTest extends AigcTestBase {

    @Test
    public void adminPinsMovesAndDeletesArticleWithReason() throws Exception {
        login();
        // Waits until the user's info is cached before the detail opens, so the page is built with
        // the logged-in user known.
        waitFor(() -> UserInfoCache.getUserInfo() != null);
        AigcArticleDetailActivity detail = ArticleDetailTest.open(1);
        View root = root(detail);

        clickOperate(detail);
        click(dialogRoot(), "置顶");
        waitToast("置顶成功");
        assertEquals("Y", backend("/app/api/article/detail?id=1").getString("topping"));

        clickOperate(detail);
        click(dialogRoot(), "删除");
        // The reason dialog is held, because a confirm with no reason must leave it open. The
        // cancel then closes it, so the next operate tap opens a fresh menu.
        View reasonDialog = dialogRoot();
        reasonDialog.findViewById(R.id.tv_confirm).performClick();
        waitToast("请输入删除理由");
        reasonDialog.findViewById(R.id.tv_cancel).performClick();

        clickOperate(detail);
        click(dialogRoot(), "移动到其他圈子");
        click(dialogRoot(), "风景");
        waitToast("帖子移动到风景成功");
        // The page's own circle label follows the move, not only the toast and the backend.
        waitText(root, "风景");
        assertEquals("风景", backend("/app/api/article/detail?id=1").getString("circleName"));

        clickOperate(detail);
        click(dialogRoot(), "删除");
        ((EditText) dialogRoot().findViewById(R.id.et_reason_delete)).setText("违规内容");
        dialogRoot().findViewById(R.id.tv_confirm).performClick();
        waitToast("删除成功");
        // A successful delete closes the detail page.
        waitFor(detail::isFinishing);
    }

    @Test
    public void choosingACircleInTheEditorLeavesTheDetailBelowAlone() throws Exception {
        login();
        waitFor(() -> UserInfoCache.getUserInfo() != null);
        ArticleDetailTest.open(1);
        // With circleId -1 the editor chooses its circle itself. The wait below expects 二次元 to be
        // that circle.
        AigcArticleCreateActivity create = Robolectric.buildActivity(AigcArticleCreateActivity.class,
                new Intent().putExtra("circleId", -1)).setup().get();
        waitText(root(create), "二次元");
        create.findViewById(R.id.ll_more_circle).performClick();
        click(dialogRoot(), "风景");
        waitFor(() -> "风景".equals(((TextView) create.findViewById(R.id.to_circle)).getText().toString()));
        // Waits a full second of clock time, so any late request that the choice might send can
        // reach the backend before article 1's circle is checked.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, backend("/app/api/article/detail?id=1").getInt("circleId"));
    }

    @Test
    public void adminDeletesAnotherUsersCommentWithReason() {
        login();
        waitFor(() -> UserInfoCache.getUserInfo() != null);
        AigcArticleDetailActivity detail = ArticleDetailTest.open(1);
        View root = root(detail);
        waitText(root, "这张的光影很棒");
        ArticleDetailTest.commentRow(root, "这张的光影很棒").performClick();
        click(dialogRoot(), "删除");
        ((EditText) dialogRoot().findViewById(R.id.et_reason_delete)).setText("无关内容");
        dialogRoot().findViewById(R.id.tv_confirm).performClick();
        // Only the deleted comment goes; the other comment on the article must still be shown.
        waitFor(() -> text(root, "这张的光影很棒") == null);
        assertNotNull(text(root, "请问用的什么模型？"));
    }
}
