/*
 * Edits a logged-in user's profile through UserInfoSettingActivity. Nickname, sex and signature
 * each open EditNickAndSexActivity and save with its title-bar button. Each change is checked on
 * the still-open settings screen once the save answer returns. An avatar goes through the crop
 * callback into an upload, and its path is checked on the cached user before and after a new
 * login.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.user.EditNickAndSexActivity;
import com.pelnotia.gamebox.ui.user.UserInfoSettingActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ProfileTest extends AccountTestBase {

    @Test
    public void editsNicknameSexAndSignature() {
        login("13800000006", "123456");
        UserInfoSettingActivity settings = open(UserInfoSettingActivity.class);
        assertEquals("资料用户", text(settings, R.id.tv_nick));

        // One activity class serves all three fields: which field it edits follows from the entry
        // clicked, and its save updates the settings screen behind it.
        settings.findViewById(R.id.tv_nick_title).performClick();
        EditNickAndSexActivity nick = startNext(EditNickAndSexActivity.class);
        assertEquals("资料用户", text(nick, R.id.edt_value));
        type(nick, R.id.edt_value, "新昵称");
        nick.findViewById(R.id.tv_title_right).performClick();
        // The settings label changes only when the save answer returns, so it is waited for before
        // the toast is read.
        waitFor(() -> "新昵称".equals(text(settings, R.id.tv_nick)));
        assertEquals(string(R.string.save_success), toast());
        assertTrue(nick.isFinishing());

        settings.findViewById(R.id.tv_sex_title).performClick();
        EditNickAndSexActivity sex = startNext(EditNickAndSexActivity.class);
        ((RadioButton) sex.findViewById(R.id.rb_female)).setChecked(true);
        sex.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> string(R.string.female).equals(text(settings, R.id.tv_sex)));

        settings.findViewById(R.id.tv_signature_title).performClick();
        EditNickAndSexActivity signature = startNext(EditNickAndSexActivity.class);
        type(signature, R.id.edt_value, "你好");
        signature.findViewById(R.id.tv_title_right).performClick();
        waitFor(() -> "你好".equals(text(settings, R.id.tv_signature)));
        // The nickname also lands in UserManager's cached user, not only on screen.
        assertEquals("新昵称", UserManager.getUser().nickname);
    }

    @Test
    public void uploadsACroppedAvatar() throws Exception {
        login("13800000006", "123456");
        UserInfoSettingActivity settings = open(UserInfoSettingActivity.class);
        // The content only has to make an uploadable file; three bytes are enough, since the test
        // checks where the upload goes and not the picture.
        File photo = File.createTempFile("avatar", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // the photo picker hands back the cropped image
        settings.onCropped(photo.getAbsolutePath());
        waitFor(() -> string(R.string.upload_success).equals(toast()));
        // head_img holds the server's URL for the stored upload, so only the /files/upload/ part
        // is checked.
        assertTrue(UserManager.getUser().head_img.contains("/files/upload/"));
        // the account keeps it: the next login brings it back
        UserManager.onLogout();
        login("13800000006", "123456");
        assertTrue(UserManager.getUser().head_img.contains("/files/upload/"));
    }
}
