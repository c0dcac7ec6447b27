/*
 * Drives the circle publish flow under Robolectric. One test chooses a circle, picks a photo
 * through the local album and its preview, and publishes. It then runs the upload service by hand
 * and reads the new post back from the backend. The other test opens a post's first image full
 * screen and saves it through the long-press dialog. Both tests install FakeGallery before login.
 * Each screen is reached from the one before it via next or nextForResult, and returnResult hands
 * results back in the order the screens were stacked.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.service.UploadPhotoService;
import com.pelnotia.gamebox.ui.circle.CircleHomePageActivity;
import com.pelnotia.gamebox.ui.circle.PreViewImageActivity;
import com.pelnotia.gamebox.ui.circle.PublishDynamicActivity;
import com.pelnotia.gamebox.ui.circle.album.LocalAlbumActivity;
import com.pelnotia.gamebox.ui.circle.album.PreViewAlbumActivity;
import com.pelnotia.gamebox.ui.common.SavePhotoDialogFragment;
import com.pelnotia.gamebox.ui.redpacket.ChooseCircleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Publishing a post with a photo from the album, and viewing a post's images full screen. */
public class PublishDynamicTest extends CirclesTestBase {

    /**
     * Measures and lays out the list at a fixed 1080 by 2000 pixels so that RecyclerView binds its
     * view holders. Without a layout pass, findViewHolderForAdapterPosition returns null and
     * reading itemView throws. Only positions that fit in that area can be reached.
     */
    private static View itemAt(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void publishesAPostWithAPhoto() throws Exception {
        FakeGallery.install(pictureFile("photo1.png"));
        login();
        CircleBrowseTest.circleTab().findViewById(R.id.img_publish_content).performClick();
        PublishDynamicActivity publish = next(PublishDynamicActivity.class);

        publish.findViewById(R.id.tv_choose_circle).performClick();
        ChooseCircleActivity choose = nextForResult(publish, ChooseCircleActivity.class);
        RecyclerView circles = choose.findViewById(R.id.swipe_target);
        // Waits until the adapter holds both circles before laying out and clicking row 0;
        // clicking earlier would find no view holder.
        waitFor(() -> ((BaseRecyclerAdapter<?>) circles.getAdapter()).getDataCount() == 2);
        itemAt(circles, 0).performClick();
        choose.findViewById(R.id.tv_title_right).performClick();
        // The chosen circle only reaches the publish screen's label through this result, so it is
        // handed back before the label is checked.
        returnResult(publish, choose);
        assertEquals("星海远征玩家圈", text(content(publish), R.id.tv_choose_circle));

        RecyclerView grid = publish.findViewById(R.id.recyclerView);
        // Position 0 of the photo grid opens the album. Once one photo is picked, the grid counts
        // two items, which the count check below relies on.
        itemAt(grid, 0).performClick();
        LocalAlbumActivity album = nextForResult(publish, LocalAlbumActivity.class);
        itemAt(album.findViewById(R.id.recyclerview_photo), 0).performClick();
        PreViewAlbumActivity preview = nextForResult(album, PreViewAlbumActivity.class);
        preview.findViewById(R.id.ll_select).performClick();
        preview.findViewById(R.id.tv_title_right).performClick();
        // Results go back innermost first: the preview returns to the album, and only after that
        // does the album's confirm return to the publish screen.
        returnResult(album, preview);
        album.findViewById(R.id.tv_title_right).performClick();
        returnResult(publish, album);
        assertEquals(2, grid.getAdapter().getItemCount());

        ((EditText) publish.findViewById(R.id.ed_content)).setText("第一次发动态");
        publish.findViewById(R.id.tv_title_right).performClick();
        Intent upload;
        // Started services are drained one by one until the upload service's intent turns up,
        // because other services may sit earlier in the queue. If the queue runs out,
        // getNextStartedService returns null and the loop throws.
        do {
            upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UploadPhotoService.class.getName().equals(upload.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so the test creates it from the
        // captured intent and calls startCommand directly. The publish screen finishing is then
        // the sign that the publish completed.
        Robolectric.buildService(UploadPhotoService.class, upload).create().startCommand(0, 1);
        waitFor(publish::isFinishing);
        assertEquals(str(R.string.tip_success_publish_dynamic), toast());

        // Takes the first entry of circle 301's posts as the new post. Its image URL must point at
        // the local upload path on any port.
        JSONObject post = backend("CirclePublish/getCirclePublish?circle_id=301").getJSONArray("data").getJSONObject(0);
        assertEquals("第一次发动态", post.getString("post_content"));
        assertTrue(post.getJSONArray("post_img").getString(0).matches("http://127.0.0.1:\\d+/files/upload/.*"));
    }

    /**
     * Depth-first search that returns the view itself if it is an ImageView, otherwise the first
     * ImageView among its descendants in child order, or null when the subtree has none.
     */
    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView image = firstImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    @Test
    public void viewsImagesFullScreenAndSavesOne() throws Exception {
        FakeGallery gallery = FakeGallery.install();
        login();
        CircleHomePageActivity home = CircleHomePageTest.home(301);
        // Row 2 of the circle's posts carries images; firstImage clicks the first picture inside
        // its multi-image view.
        RecyclerView posts = list(home.findViewById(R.id.frag_dynamic), 3);
        firstImage(row(posts, 2).findViewById(R.id.multiImgView)).performClick();
        PreViewImageActivity viewer = next(PreViewImageActivity.class);
        // The index label 1/2 means the first of two images is shown.
        assertEquals("1/2", text(content(viewer), R.id.tv_index));

        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.vp_pic);
        View photo = pager.getChildAt(0);
        photo.layout(0, 0, 100, 100);
        photo.performLongClick();
        // The save dialog is found by its fragment tag once it has been added, and its save button
        // is clicked from the dialog's own view.
        waitFor(() -> viewer.getSupportFragmentManager().findFragmentByTag("SavePhotoDialogFragment") != null);
        ((SavePhotoDialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("SavePhotoDialogFragment"))
                .getView().findViewById(R.id.btn_save).performClick();
        // Exactly one path must reach the gallery, and the failure message prints the list. The
        // expected toast is the save-success string with its %1$s placeholder replaced by that
        // path.
        assertEquals(gallery.paths.toString(), 1, gallery.paths.size());
        assertEquals(str(R.string.save_success_to_path_).replace("%1$s", gallery.paths.get(0)), toast());
    }
}
