/*
 * Covers publishing an article from an AI work into a chosen circle, and from a new editor with a
 * picked gallery image and an empty-title check. It also covers editing and then deleting the
 * user's own article. Screens are followed through the activities each one starts. The stored
 * article is read back from the backend by the id in the detail's start intent.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleCreateActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcWorksDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode runs the real bitmap code, so the 8×8 image built below is written as a
 * real PNG file.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ArticleCreateTest extends AigcTestBase {

    @Test
    public void publishesWorksAsArticleInChosenCircle() throws Exception {
        login();
        AigcWorksDetailActivity works = Robolectric.buildActivity(AigcWorksDetailActivity.class,
                new Intent().putExtra("worksId", 1)).setup().get();
        // The works' title must be shown before publish is tapped, because the editor copies that
        // title from the loaded works.
        waitText(root(works), "海边日落");
        works.findViewById(R.id.tv_publish).performClick();
        AigcArticleCreateActivity create = next(works, AigcArticleCreateActivity.class);
        View root = root(create);
        assertEquals("海边日落", ((EditText) create.findViewById(R.id.et_article_title)).getText().toString());
        // Before the change, the editor shows 二次元 as its preset circle.
        waitText(root, "二次元");

        create.findViewById(R.id.ll_more_circle).performClick();
        click(dialogRoot(), "写实人像");
        // Waits until the chosen circle shows in the editor's target label. Publishing earlier
        // could send the old circle.
        waitFor(() -> "写实人像".equals(((TextView) create.findViewById(R.id.to_circle)).getText().toString()));

        create.findViewById(R.id.tv_publish).performClick();
        waitToast("发布成功");
        AigcArticleDetailActivity detail = next(create, AigcArticleDetailActivity.class);
        // The new article's image pager shows 1/2, so both of the works' images were carried over.
        waitText(root(detail), "1/2");
        // The article id comes from the intent that started the detail, or 0 if that intent has
        // none.
        JSONObject article = backend("/app/api/article/detail?id=" + detail.getIntent().getIntExtra("articleId", 0));
        // 3 is the id of the chosen circle; the circleName check below ties it to 写实人像.
        assertEquals(3, article.getInt("circleId"));
        assertEquals(1, article.getInt("worksId"));
        assertEquals("海边日落", article.getString("title"));
        assertEquals("写实人像", article.getString("circleName"));
        assertTrue(article.getString("picture").endsWith("/files/aigc/works1_1.png"));
    }

    @Test
    public void uploadsPickedImageAndRefusesEmptyTitle() throws Exception {
        login();
        // Storage permissions are granted before the editor opens, so picking an image is not held
        // up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a gallery app to pick from
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        // The filter matches an image pick with the default category, so the app's gallery intent
        // resolves to the registered activity.
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, pick);
        AigcArticleCreateActivity create = Robolectric.buildActivity(AigcArticleCreateActivity.class,
                new Intent().putExtra("circleId", -1)).setup().get();
        View root = root(create);
        waitText(root, "二次元");
        // With an empty title, publishing is refused by a toast before any image is added.
        create.findViewById(R.id.tv_publish).performClick();
        waitToast("请输入标题");

        ((View) create.findViewById(R.id.image_add).getParent()).performClick();
        // Gives queued UI work a turn, so the image-source dialog is showing before it is looked
        // up.
        waitFor(() -> true);
        click(dialogRoot(), "相册");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The request the app started for 相册 is answered with RESULT_OK and the PNG file's URI, as
        // a gallery would answer it.
        Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The delete button on the image appears only once the picked image has been added.
        waitFor(() -> create.findViewById(R.id.image_delete).isShown());

        ((EditText) create.findViewById(R.id.et_article_title)).setText("新帖子");
        ((EditText) create.findViewById(R.id.et_article_content)).setText("刚上传的图");
        create.findViewById(R.id.tv_publish).performClick();
        waitToast("发布成功");
        AigcArticleDetailActivity detail = next(create, AigcArticleDetailActivity.class);
        waitText(root(detail), "刚上传的图");
        assertNotNull(text(root(detail), "1/1"));
        JSONObject article = backend("/app/api/article/detail?id=" + detail.getIntent().getIntExtra("articleId", 0));
        // No circle was chosen, so the article goes to circle 1, the 二次元 preset shown at the
        // start.
        assertEquals(1, article.getInt("circleId"));
        // An /files/upload/ path shows the picked file was uploaded, not taken from a works.
        assertTrue(article.getString("picture").contains("/files/upload/"));
    }

    @Test
    public void editsThenDeletesOwnArticle() {
        login();
        AigcArticleDetailActivity detail = ArticleDetailTest.open(2);
        View root = root(detail);
        waitText(root, "我的第一张AI画");
        clickOperate(detail);
        click(dialogRoot(), "编辑");
        AigcArticleCreateActivity edit = next(detail, AigcArticleCreateActivity.class);
        // The editor opens on the article's own circle, 风景, which shows it loaded article 2.
        waitText(root(edit), "风景");
        ((EditText) edit.findViewById(R.id.et_article_title)).setText("改过的标题");
        edit.findViewById(R.id.tv_publish).performClick();
        waitToast("编辑成功");
        // The detail page already open updates its title after the edit, without being reopened.
        waitText(root, "改过的标题");
        // a second edit starts from the edited article
        clickOperate(detail);
        click(dialogRoot(), "编辑");
        AigcArticleCreateActivity again = next(detail, AigcArticleCreateActivity.class);
        // A second editor starts from the edited title, so the detail passes on its updated
        // article and not the one it first loaded.
        assertEquals("改过的标题", ((EditText) again.findViewById(R.id.et_article_title)).getText().toString());

        clickOperate(detail);
        // Deleting one's own article asks for a confirm, here a second 删除, and needs no reason,
        // unlike an admin delete.
        click(dialogRoot(), "删除");
        click(dialogRoot(), "删除");
        waitToast("删除成功");
        waitFor(detail::isFinishing);
    }
}
