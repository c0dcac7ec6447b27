/*
 * Exercises the AI creation screen: it picks options, checks the cost on the create button, starts
 * a job and follows it to the works detail. The result is checked three ways: in the detail views,
 * in the pixel size read from the downloaded PNG, and in the work as the backend stores it.
 * openCreate waits for the default model name, so each test starts on a loaded form. A second test
 * shows that a user without beans is stopped by a toast before any screen opens.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcWorksDetailActivity;
import com.pelnotia.gamebox.ui.aigc.fragment.AigcWorksCreateFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WorksCreateTest extends AigcTestBase {

    /** The screen the community tab's "AI作图" opens: AigcWorksCreateFragment in FragmentHolderActivity. */
    static FragmentHolderActivity openCreate() {
        Intent intent = new Intent().putExtra("fragment", AigcWorksCreateFragment.class).putExtra("title", "AI创作");
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        waitText(root(activity), "动漫少女");
        return activity;
    }

    @Test
    public void createsWorksWithLorasOfEveryCategoryAndOpensResult() throws Exception {
        login();
        FragmentHolderActivity a = openCreate();
        View root = root(a);
        TextView create = a.findViewById(R.id.tv_works_create);
        assertEquals("启动Ai创作(消耗1.00豆)", create.getText().toString());
        create.performClick();
        // Without a title the create tap only shows a toast.
        waitToast("请输入标题");

        clickExact(root, "4");
        clickExact(root, "768x1024/1.5金豆");
        // 6.00 is 4 images times the 1.5 per image named in the size label.
        assertEquals("启动Ai创作(消耗6.00豆)", create.getText().toString());

        clickExact(root, "水彩");
        clickExact(root, "光影");
        clickExact(root, "逆光");
        // The lora taps must leave the model pager on its first page.
        assertEquals(0, ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_model)).getCurrentItem());

        ((EditText) a.findViewById(R.id.et_works_title)).setText("星空少女");
        a.findViewById(R.id.tv_keyword_try).performClick();
        // The keywords are checked here, so the request sent below holds known keywords.
        assertEquals("少女,星空,长发", ((EditText) a.findViewById(R.id.et_works_keywords)).getText().toString());
        create.performClick();

        // the work is made a while: the wait screen counts down, then its detail opens
        waitText(dialogRoot(), "绘画排队中，预计需要");
        // peek leaves the started intent queued, so next() can still take it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null);
        AigcWorksDetailActivity detail = next(a, AigcWorksDetailActivity.class);
        waitText(root(detail), "星空少女");
        // made of the request: 4 images at the asked size, with the model and the resolution
        waitText(root(detail), "1/4");
        assertEquals("动漫少女", ((TextView) detail.findViewById(R.id.tv_works_model)).getText().toString());
        assertEquals("768x1024", ((TextView) detail.findViewById(R.id.tv_works_size)).getText().toString());
        assertEquals("768x1024", ((TextView) detail.findViewById(R.id.tv_works_resolution)).getText().toString());
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        detail.findViewById(R.id.ll_download).performClick();
        waitFor(() -> dcim.list() != null && dcim.list().length == 1);
        // A PNG starts with an 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte
        // type. After skipping 16 bytes, readInt reads the big-endian width and then the height:
        // 768 and 1024.
        try (java.io.DataInputStream png = new java.io.DataInputStream(new java.io.FileInputStream(new java.io.File(dcim, dcim.list()[0])))) {
            png.skipBytes(16);
            assertEquals(768, png.readInt());
            assertEquals(1024, png.readInt());
        }

        int id = detail.getIntent().getIntExtra("worksId", 0);
        JSONObject works = backend("/app/api/works/detail?id=" + id);
        assertEquals(4, works.getInt("quantity"));
        assertEquals("768x1024", works.getString("resolutionName"));
        // Of the three names tapped, the stored list keeps only the first and the third, in tap
        // order.
        JSONArray loras = works.getJSONArray("loraList");
        assertEquals(2, loras.length());
        assertEquals("水彩", loras.getJSONObject(0).getString("name"));
        assertEquals("逆光", loras.getJSONObject(1).getString("name"));
    }

    @Test
    public void aUserWithoutBeansMakesNoWorks() {
        // real-named, no coins
        login("13800000006", "123456");
        FragmentHolderActivity a = openCreate();
        ((EditText) a.findViewById(R.id.et_works_title)).setText("星空少女");
        a.findViewById(R.id.tv_keyword_try).performClick();
        a.findViewById(R.id.tv_works_create).performClick();
        waitToast("余额不足");
        // peek returns null because the failed create started no activity.
        assertNull(org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity());
    }
}
