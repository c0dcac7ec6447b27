/*
 * Checks the article detail page: images, author, circle, comments with paged replies, following
 * the author, likes, and writing and deleting a comment. Each check waits on the page's text, and
 * persisted changes are checked by opening the article again. The helpers open and commentRow are
 * also used by the admin and create tests.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.user.UserInfoCache;
import com.previewlibrary.GPreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArticleDetailTest extends AigcTestBase {

    /**
     * Opens a detail for articleId and waits for any text containing 共, as in 共2条评论. That text
     * appears once the article's comments are loaded.
     */
    static AigcArticleDetailActivity open(int articleId) {
        Intent intent = new Intent().putExtra("articleId", articleId);
        AigcArticleDetailActivity activity = Robolectric.buildActivity(AigcArticleDetailActivity.class, intent).setup().get();
        waitText(root(activity), "共");
        return activity;
    }

    @Test
    public void showsImagesAuthorCommentsAndPagedReplies() {
        // Not logged in: the detail can be read without a user.
        AigcArticleDetailActivity a = open(1);
        View root = root(a);
        waitText(root, "星空下的少女");
        assertNotNull(text(root, "1/2"));
        assertNotNull(text(root, "另一个用户"));
        assertNotNull(text(root, "二次元"));
        assertNotNull(text(root, "共2条评论"));
        assertNotNull(text(root, "这张的光影很棒"));
        assertNotNull(text(root, "谢谢夸奖"));
        // Tapping the first shown image in the banner must start the image preview, or next fails.
        view(a.findViewById(R.id.vp_banner), ImageView.class).performClick();
        next(a, GPreviewActivity.class);

        // Expanding shows the first page of replies: 期待新作 is there, but 动漫少女模型 comes only after
        // 查看更多 loads the next page.
        click(root, "展开4条评论");
        waitText(root, "期待新作");
        assertNull(text(root, "动漫少女模型"));
        click(root, "查看更多");
        waitText(root, "动漫少女模型");
    }

    @Test
    public void followsUnfollowsAndLikes() {
        login();
        AigcArticleDetailActivity a = open(3);
        View root = root(a);
        // the test user follows user 2, the author
        waitText(root, "已关注");
        // Tapping 已关注 asks for a confirm instead of unfollowing at once.
        click(root, "已关注");
        click(dialogRoot(), "取消关注");
        waitToast("取消关注成功");
        click(root, "关注");
        waitToast("关注成功");
        waitText(root, "已关注");

        a.findViewById(R.id.ll_article_like).performClick();
        // The article's like count goes from 0 to 1.
        waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.tv_article_like)).getText().toString()));
        // the follow and the like are there when the article is opened again
        AigcArticleDetailActivity again = open(3);
        waitText(root(again), "已关注");
        waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.tv_article_like)).getText().toString()));
    }

    @Test
    public void commentsLikesAndDeletesOwnComment() {
        login();
        waitFor(() -> UserInfoCache.getUserInfo() != null);
        AigcArticleDetailActivity a = open(3);
        View root = root(a);
        // The comment input dialog is kept, so both sends below use the same field and button.
        a.findViewById(R.id.tv_comment).performClick();
        View input = dialogRoot();
        input.findViewById(R.id.btn_comment).performClick();
        // An empty comment is refused by a toast, and the dialog stays open.
        waitToast("请输入评论");

        ((EditText) input.findViewById(R.id.et_comment)).setText("湖水好清澈");
        input.findViewById(R.id.btn_comment).performClick();
        waitToast("评论成功");
        waitText(root, "湖水好清澈");
        // A second, freshly opened detail shows the count from the backend. The checks that follow
        // still use the first page's root.
        waitText(root(open(3)), "共1条评论");

        // The row is looked up again at each use, since the list can rebind its rows after a like.
        commentRow(root, "湖水好清澈").findViewById(R.id.iv_comment_like).performClick();
        waitFor(() -> "1".equals(((TextView) commentRow(root, "湖水好清澈").findViewById(R.id.tv_comment_like)).getText().toString()));

        // Tapping one's own comment opens its menu, where 删除 removes it without asking for a
        // reason.
        commentRow(root, "湖水好清澈").performClick();
        click(dialogRoot(), "删除");
        waitFor(() -> text(root, "湖水好清澈") == null);
    }

    /** The clickable row (cl_comment) of the comment with this text, as bound now. */
    static View commentRow(View root, String content) {
        // Goes two levels up from the comment's text view, so it depends on how the comment item's
        // layout is nested.
        return (View) text(root, content).getParent().getParent();
    }
}
