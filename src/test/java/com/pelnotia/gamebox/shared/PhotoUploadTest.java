package com.pelnotia.gamebox.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.http.upload.FileUploadDialog;
import com.pelnotia.gamebox.ui.user.UserInfoSettingActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The avatar of the profile screen: PhotoPicker picks and crops, FileUploadDialog uploads. */
public class PhotoUploadTest extends GameBoxTestBase {

    /** A gallery and a crop app on the device. */
    private static void installApp(String name, String action) throws Exception {
        ComponentName app = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void picksFromGalleryCropsAndUploadsTheCroppedFile() throws Exception {
        installApp("gallery", Intent.ACTION_PICK);
        installApp("crop", "com.android.camera.action.CROP");
        login();
        UserInfoSettingActivity settings = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_avatar_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choose = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("PhotoDialogFragment");
        choose.getView().findViewById(R.id.btn_album).performClick();
        // the storage permission is asked for and granted
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), new byte[1000]);
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // the crop app writes the cropped picture where it is asked to
        IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[600]);
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // the cropped file is what the screen uploads
        waitFor(() -> toasts().contains("上传成功"));
        JsonObject stored = lastUpload();
        assertEquals(600, stored.get("size").getAsInt());
        assertEquals("head_img", stored.get("field").getAsString());
    }

    @Test
    public void uploadDialogShowsProgressRetriesAFailureAndHandsBackTheUrl() throws Exception {
        login();
        UserInfoSettingActivity settings = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        List<View> dialogs = new ArrayList<>();
        settings.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof FileUploadDialog) dialogs.add(v);
            }
        }, false);
        File photo = File.createTempFile("cropped", ".jpg");
        Files.write(photo.toPath(), new byte[3000]);

        BackendServer.stop();    // no network: the upload fails and a retry is offered
        settings.onCropped(photo.getPath());
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("TipDialog") != null);
        assertEquals(1, dialogs.size());
        assertEquals(null, settings.getSupportFragmentManager().findFragmentByTag("FileUploadDialog"));
        Fragment tip = settings.getSupportFragmentManager().findFragmentByTag("TipDialog");
        assertEquals("上传失败，是否重试？", ((TextView) tip.getView().findViewById(R.id.tv_content)).getText().toString());

        System.setProperty("gamebox.backend", BackendServer.start());
        tip.getView().findViewById(R.id.btn_right).performClick();
        waitFor(() -> toasts().contains("上传成功"));
        assertEquals(2, dialogs.size());
        assertEquals("上传中 100%", ((TextView) dialogs.get(1).findViewById(R.id.tv_loading)).getText().toString());
        assertEquals(null, settings.getSupportFragmentManager().findFragmentByTag("FileUploadDialog"));
        JsonObject stored = lastUpload();
        assertEquals(3000, stored.get("size").getAsInt());
        assertEquals(stored.get("url").getAsString(), UserManager.getUser().head_img);
        assertFalse(photo.exists());
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject lastUpload() throws Exception {
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        JsonArray uploads = ((Map<String, JsonElement>) store.get(null)).get("uploads").getAsJsonArray();
        return uploads.get(uploads.size() - 1).getAsJsonObject();
    }
}
