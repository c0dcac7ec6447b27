/*
 * Tests the shared list, picker, upload and banner components through the app screens that use
 * them. Network failure is produced by stopping BackendServer; recovery comes from starting it
 * again and pointing the gamebox.backend system property at the address it returns. Server data is
 * read and changed through reflection on BackendServer's static store map. Toasts are read through
 * their tv_text view, and the steps poll with waitFor until the asynchronous UI catches up.
 */
package com.pelnotia.gamebox.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.base.http.upload.FileUploadDialog;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;
import com.pelnotia.gamebox.ui.user.GetBackIdCardActivity;
import com.pelnotia.gamebox.ui.user.UserInfoSettingActivity;
import com.pelnotia.gamebox.user.UserManager;
import com.pelnotia.gamebox.view.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The shared list, picker, upload and banner parts, each through a screen of the app. */
public class SharedUiTest extends GameBoxTestBase {

    /** My messages (mine tab): an error offers retry, page 2 appends, a reload replaces, empty. */
    @Test
    public void pagedListOfMessages() throws Exception {
        login();
        // showTab 4 opens the main screen on the mine tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("showTab", 4)).setup().get();
        // The server is stopped before the list opens, so the first page load fails and shows the
        // error box.
        BackendServer.stop();    // no network
        main.findViewById(R.id.tv_msg).performClick();
        // The messages click started a FragmentHolderActivity, and its intent is taken from the
        // application's record of started activities.
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        SimpleListFragment<?> list = (SimpleListFragment<?>) holder.getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor(() -> holder.findViewById(R.id.box_error).isShown());

        // the server is back with 12 messages: retry loads page 1, the end of the list page 2
        System.setProperty("gamebox.backend", BackendServer.start());
        JsonArray notices = backend("notices");
        // Nine messages are added, and the test expects 12 in all, so the store already holds
        // three notices.
        for (int i = 1; i <= 9; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("content", "消息" + i);
            notices.add(n);
        }
        holder.findViewById(R.id.btn_error_retry).performClick();
        RecyclerView rv = holder.findViewById(R.id.recycler_view);
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) rv.getAdapter();
        // Page 1 brings at least 10 items.
        waitFor(() -> adapter.getDataCount() >= 10);
        // Asking for page 2 appends the rest, bringing the count to 12.
        list.onLoadMore(2);    // as reaching the end of the list does
        waitFor(() -> adapter.getDataCount() == 12);
        // The last added message is expected first and a notice already in the store at position
        // 10, so new entries come ahead of older ones.
        assertEquals("星海远征开新服啦", title(rv, 10));
        assertEquals("消息9", title(rv, 0));

        // A reload replaces the list with page 1, so the count drops back to 10 rather than
        // growing.
        list.onReload();    // as a pull does
        waitFor(() -> adapter.getDataCount() == 10);
        while (notices.size() > 0) notices.remove(0);
        list.onReload();
        waitFor(() -> holder.findViewById(R.id.box_empty).isShown());
        assertEquals("暂无消息", ((TextView) holder.findViewById(R.id.tv_empty)).getText().toString());
    }

    /** The avatar: gallery, crop, and the cropped file is what gets uploaded. */
    @Test
    public void pickAndCropAPhoto() throws Exception {
        // Installs apps that answer the pick and crop intents so that both requests resolve.
        install("gallery", Intent.ACTION_PICK);
        install("crop", "com.android.camera.action.CROP");
        login();
        UserInfoSettingActivity settings = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_avatar_title).performClick();
        // Running the main looper's pending work lets the photo dialog appear before its view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        settings.getSupportFragmentManager().findFragmentByTag("PhotoDialogFragment").getView().findViewById(R.id.btn_album).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // A new int array holds only zeros, which is PERMISSION_GRANTED for every permission
        // asked.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        File photo = new File(app().getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), new byte[1000]);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The started intent is a wrapper whose EXTRA_INTENT holds the actual ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // the crop app writes the cropped picture where it is asked to
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop output gets 600 bytes while the picked photo has 1000, so the uploaded size
        // shows which file was sent.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[600]);
        // The crop result needs no data, because the cropped file already sits at EXTRA_OUTPUT.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);

        waitFor(() -> toasts().contains("上传成功"));
        JsonArray uploads = backend("uploads");
        assertEquals(600, uploads.get(uploads.size() - 1).getAsJsonObject().get("size").getAsInt());
    }

    /** The upload dialog: shown while posting; a failure closes it and offers a retry. */
    @Test
    public void uploadWithProgressDialog() throws Exception {
        login();
        UserInfoSettingActivity settings = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        FragmentManager fm = settings.getSupportFragmentManager();
        List<View> dialogs = new ArrayList<>();
        // Records every FileUploadDialog view that gets created, so the test can count how many
        // times the dialog was shown across the retry.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof FileUploadDialog) dialogs.add(v);
            }
        }, false);
        File photo = File.createTempFile("cropped", ".jpg");
        Files.write(photo.toPath(), new byte[3000]);

        BackendServer.stop();    // no network
        // The upload is started with the server down, so it fails.
        settings.onCropped(photo.getPath());
        waitFor(() -> fm.findFragmentByTag("TipDialog") != null);
        // The dialog was shown once and is gone again, leaving only the retry tip.
        assertEquals(1, dialogs.size());
        assertNull(fm.findFragmentByTag("FileUploadDialog"));
        View tip = fm.findFragmentByTag("TipDialog").getView();
        assertEquals("上传失败，是否重试？", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());

        System.setProperty("gamebox.backend", BackendServer.start());
        // The server is restarted before the retry is tapped, so this second attempt can succeed.
        tip.findViewById(R.id.btn_right).performClick();
        waitFor(() -> toasts().contains("上传成功"));
        // The second dialog's last progress text is expected to read 100%.
        assertEquals("上传中 100%", ((TextView) dialogs.get(1).findViewById(R.id.tv_loading)).getText().toString());
        assertNull(fm.findFragmentByTag("FileUploadDialog"));
        JsonObject stored = backend("uploads").get(0).getAsJsonObject();
        assertEquals(3000, stored.get("size").getAsInt());
        // After the upload, the user's avatar is the URL the server stored.
        assertEquals(stored.get("url").getAsString(), UserManager.getUser().head_img);
    }

    /** Turned while uploading, the screen's dialog goes on with its one upload. */
    @Test
    public void anUploadGoesOnOnceThroughARotation() throws Exception {
        login("13800000007", "123456");
        ActivityController<GetBackIdCardActivity> controller = Robolectric.buildActivity(GetBackIdCardActivity.class).setup();
        GetBackIdCardActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.edt_real_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.edt_idcard)).setText("110101199001011234");
        File photo = File.createTempFile("idcard", ".jpg");
        Files.write(photo.toPath(), new byte[3000]);
        activity.onCropped(photo.getPath());
        // The tap, the looper run and the recreate all happen while holding the backendData()
        // monitor.
        synchronized (backendData()) {
            activity.findViewById(R.id.btn_commit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.recreate();
        }
        waitFor(() -> toasts().contains("上传成功"));
        // The half-second wait gives any second upload time to arrive before the count of one is
        // checked.
        Thread.sleep(500);
        assertEquals(1, backend("uploads").size());

        // the avatar screen's upload goes on too, and its dialog closes when it is done
        ActivityController<UserInfoSettingActivity> settings = Robolectric.buildActivity(UserInfoSettingActivity.class).setup();
        Files.write(photo.toPath(), new byte[3000]);
        synchronized (backendData()) {
            settings.get().onCropped(photo.getPath());
            shadowOf(Looper.getMainLooper()).idle();
            settings.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // Straight after recreation, the new activity is expected to still hold the upload
            // dialog.
            assertNotNull(settings.get().getSupportFragmentManager().findFragmentByTag("FileUploadDialog"));
        }
        waitFor(() -> settings.get().getSupportFragmentManager().findFragmentByTag("FileUploadDialog") == null);
        // The avatar upload adds a second entry, for two in all.
        assertEquals(2, backend("uploads").size());
    }

    /** The banner over the news tab's recommend channel. */
    @Test
    public void bannerCarousel() {
        // showTab 1 opens the news tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("showTab", 1)).setup().get();
        ViewPager tabs = main.findViewById(R.id.viewpager);
        View[] banner = new View[1];
        // The banner is the first child of the recommend channel's list; the one-element array
        // lets the lambda keep the view it finds.
        waitFor(() -> (banner[0] = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView()
                .<ViewGroup>findViewById(R.id.recycler_view).getChildAt(0)) instanceof Banner);
        ViewPager pager = (ViewPager) ((Banner) banner[0]).getChildAt(0);
        // Inside the Banner, child 0 is the page ViewPager and child 1 is the RadioGroup of dots.
        RadioGroup dots = (RadioGroup) ((Banner) banner[0]).getChildAt(1);
        assertEquals(2, dots.getChildCount());
        // A dot's id is expected to equal its page index, so page 0 starts checked.
        assertEquals(0, dots.getCheckedRadioButtonId());
        page(pager, "资料片上线").performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(TopLineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The article URL is expected to be the server address from the property plus the file
        // path.
        assertEquals(System.getProperty("gamebox.backend") + "/files/h5/article201.html", detail.getStringExtra("url"));

        // After four seconds of main-looper time, the carousel is expected to have moved on to
        // page 1 and checked the second dot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, dots.getCheckedRadioButtonId());
        page(pager, "领券中心").performClick();
        assertEquals(CouponCenterActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String title(RecyclerView rv, int position) {
        // Scrolls first, then waits for the holder, because it exists only once the position has
        // been laid out.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The picture of the banner page with that title. */
    private static View page(ViewGroup pager, String title) {
        // Searches only the pager's child views, not the adapter, so the page has to be laid out
        // already.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (title.equals(((TextView) p.findViewById(R.id.tv_title)).getText().toString())) return p.findViewById(R.id.iv_banner);
        }
        throw new AssertionError("no page " + title);
    }

    /** An app on the device that handles that action on pictures. */
    private static void install(String name, String action) throws Exception {
        // The package is com.example plus the name, and the activity is that package plus .Main.
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            // A toast without a custom view or a tv_text view adds an empty string, which keeps
            // one entry per toast shown.
            TextView text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_text);
            texts.add(text == null ? "" : text.getText().toString());
        }
        return texts;
    }

    /** A list the stand-in keeps (the server's data). */
    @SuppressWarnings("unchecked")
    private static JsonArray backend(String collection) throws Exception {
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // The array returned sits in the store map, so adding to or removing from it changes what
        // the server answers.
        return ((Map<String, JsonElement>) store.get(null)).get(collection).getAsJsonArray();
    }
}
