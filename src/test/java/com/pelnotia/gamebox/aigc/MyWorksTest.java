/*
 * Drives the AI works screens against the test backend after login(): the list of the user's
 * works, one work's detail, and the actions on that work. Each step taps by visible text or view
 * id, waits for server data to show, and takes the next started activity with next(). Persistence
 * is checked by building a fresh activity instead of trusting the current one, because a view can
 * change locally while the server keeps the old state.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleCreateActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMyWorksActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcWorksDetailActivity;
import com.pelnotia.gamebox.ui.aigc.fragment.AigcWorksCreateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class MyWorksTest extends AigcTestBase {

    @Test
    public void listsWorksAndOpensEachKind() {
        login();
        AigcMyWorksActivity a = Robolectric.buildActivity(AigcMyWorksActivity.class).setup().get();
        View root = root(a);
        waitText(root, "海边日落");

        // Tapping the non-compliant work does not open it. It raises the invalid-image toast and
        // removes the row from the current list.
        click(root, "不合规的作品");
        waitToast("图片不合法，请重新创作");
        waitFor(() -> text(root, "不合规的作品") == null);
        // removed for good: the list loaded again leaves it out
        View again = root(Robolectric.buildActivity(AigcMyWorksActivity.class).setup().get());
        waitText(again, "海边日落");
        // The first entry is awaited before absence is asserted, so the null check runs on a
        // loaded list and not on an empty one.
        assertNull(text(again, "不合规的作品"));

        // The entry decides the screen: the post title opens article detail and the work title
        // opens works detail. Both are started from a, so each next() takes the intent that a
        // queued.
        click(root, "我的第一张AI画");
        next(a, AigcArticleDetailActivity.class);
        click(root, "海边日落");
        AigcWorksDetailActivity detail = next(a, AigcWorksDetailActivity.class);
        waitText(root(detail), "动漫少女");
        assertNotNull(text(root(detail), "2张"));
    }

    @Test
    public void worksDetailDownloadsDeletesRedrawsAndPublishes() {
        login();
        // Storage permissions are granted before the click, since the download writes into the
        // public DCIM folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AigcWorksDetailActivity a = Robolectric.buildActivity(AigcWorksDetailActivity.class,
                new android.content.Intent().putExtra("worksId", 1)).setup().get();
        View root = root(a);
        waitText(root, "1/2");

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        a.findViewById(R.id.ll_download).performClick();
        waitFor(() -> dcim.list() != null && dcim.list().length == 1 && dcim.list()[0].startsWith("works_"));

        a.findViewById(R.id.ll_delete).performClick();
        // Only the dialog's confirm button sends the delete; the counter then drops from 1/2 to
        // 1/1.
        click(dialogRoot(), "确定");
        waitToast("删除成功");
        waitText(root, "1/1");
        // the work keeps one image when shown again
        waitText(root(Robolectric.buildActivity(AigcWorksDetailActivity.class,
                new android.content.Intent().putExtra("worksId", 1)).setup().get()), "1/1");

        // Redraw reopens the create fragment inside FragmentHolderActivity, with this work's
        // keywords already filled in.
        a.findViewById(R.id.ll_re_draw).performClick();
        FragmentHolderActivity redraw = next(a, FragmentHolderActivity.class);
        assertEquals(AigcWorksCreateFragment.class, redraw.getIntent().getSerializableExtra("fragment"));
        waitFor(() -> "海边,日落".equals(((android.widget.EditText) redraw.findViewById(R.id.et_works_keywords)).getText().toString()));

        a.findViewById(R.id.tv_publish).performClick();
        next(a, AigcArticleCreateActivity.class);
    }
}
