/*
 * Opens the ID card appeal from the real-name screen for an account with no appeal yet. It checks
 * that a commit without a photo is refused, then sends the form with a cropped photo. Afterwards
 * the pending audit state is shown, both right away and when the screen is opened again.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.user.GetBackIdCardActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class IdCardAppealTest extends AccountTestBase {

    @Test
    public void sendsAnAppealWithAPhotoAndShowsItsAuditState() throws Exception {
        login("13800000007", "123456");
        RealnameRecognizeActivity realname = open(RealnameRecognizeActivity.class);
        realname.findViewById(R.id.tv_hint).performClick();
        // The hint on the real-name screen is what asks for the appeal screen.
        GetBackIdCardActivity activity = startNext(GetBackIdCardActivity.class);
        // no appeal yet: the form is shown
        waitFor(() -> activity.findViewById(R.id.rl_main).getVisibility() == View.VISIBLE);

        type(activity, R.id.edt_real_name, "张三");
        type(activity, R.id.edt_idcard, "110101199001011234");
        activity.findViewById(R.id.btn_commit).performClick();
        // Name and ID number are filled in, yet the commit is refused until a photo is set.
        assertEquals(string(R.string.tip_upload_photo), toast());

        // the photo picker hands back the cropped photo
        File photo = File.createTempFile("idcard", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The path is handed straight to onCropped, the same way the picker's result arrives.
        activity.onCropped(photo.getAbsolutePath());
        activity.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> activity.findViewById(R.id.rl_audit_state).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.idcard_audit_state3), text(activity, R.id.tv_state_tip));
        // While the appeal is pending the retry button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_retry).getVisibility());

        // the appeal is pending when the screen is opened again
        GetBackIdCardActivity again = open(GetBackIdCardActivity.class);
        // A fresh screen loads the pending state from the server and hides the form.
        waitFor(() -> again.findViewById(R.id.rl_audit_state).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.rl_main).getVisibility());
    }
}
