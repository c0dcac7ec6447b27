/*
 * Covers the register screen in two modes. The first is plain phone registration with an SMS code.
 * The second is binding a phone after a WeChat code the server does not know, where LoginActivity
 * opens the same screen titled bind_phone with the password box hidden. Other tests cover an
 * already-registered phone and a code of the wrong length. After registration the Mine tab and the
 * user's home page are checked for the new account.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.ui.user.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterTest extends AccountTestBase {

    @Test
    public void registersByPhoneWithAnSmsCode() {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_reg).performClick();
        RegisterActivity activity = startNext(RegisterActivity.class);

        type(activity, R.id.edt_phone_email, "13900000021");
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        // the button waits for a sent code
        assertFalse(activity.findViewById(R.id.btn_register).isEnabled());
        // Requesting the code is what enables the register button.
        activity.findViewById(R.id.tv_get_checkcode).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_register).isEnabled());

        type(activity, R.id.edt_check_code, "123456");
        type(activity, R.id.edt_password, "135790");
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(UserManager::isLoggedIn);
        assertEquals(string(R.string.register_success), toast());
        // The account is the phone that was typed. The default nickname is phone_user_x filled
        // with 0021, the last four digits of 13900000021.
        assertEquals("13900000021", UserManager.getAccount());
        assertEquals(activity.getString(R.string.phone_user_x, "0021"), UserManager.getUser().nickname);
        assertTrue(activity.isFinishing());

        // the Mine tab shows the new user's own counts and home page
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showTab", 4));
        // rl_follow becomes visible once the user's counts load, and a new user has 0 fans.
        waitFor(() -> main.findViewById(R.id.rl_follow).getVisibility() == View.VISIBLE);
        assertEquals("0", text(main, R.id.tv_fans_count));
        main.findViewById(R.id.ll_home).performClick();
        FragmentHolderActivity home = startNext(FragmentHolderActivity.class);
        // The home page is waited for by its list title, then its ID line is built from
        // UserManager.getUserId().
        waitFor(() -> "我的帖子".equals(text(home, R.id.tv_list_title)));
        assertEquals("ID:" + UserManager.getUserId(), text(home, R.id.tv_id));
    }

    @Test
    public void aRegisteredPhoneIsRefused() {
        RegisterActivity activity = open(RegisterActivity.class);
        // This phone is already registered: the code request still enables the button, but
        // registering fails with the server's message and code 1002, and no login happens.
        type(activity, R.id.edt_phone_email, "13800000001");
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        activity.findViewById(R.id.tv_get_checkcode).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_register).isEnabled());
        type(activity, R.id.edt_check_code, "123456");
        type(activity, R.id.edt_password, "135790");
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "该手机号已注册(1002)".equals(toast()));
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void wrongCodeLengthIsRefusedBeforeAnyRequest() {
        RegisterActivity activity = open(RegisterActivity.class);
        type(activity, R.id.edt_phone_email, "13900000022");
        // A three-character code is refused at once by its length; the toast is read with no wait
        // and the screen stays open.
        type(activity, R.id.edt_check_code, "123");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.tip_check_len_err), toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWechatCodeOfNobodyBindsAPhoneThenLogsIn() {
        // the server knows no account for this code: LoginActivity opens the bind screen with the
        // token it answers
        open(LoginActivity.class);
        wechatAnswers("wx-code-new");
        // LoginActivity starts the bind screen only after the WeChat answer arrives, hence
        // waitForNext.
        RegisterActivity activity = waitForNext(RegisterActivity.class);
        assertEquals(string(R.string.bind_phone), text(activity, R.id.tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.box_password).getVisibility());

        // an existing phone needs no password
        type(activity, R.id.edt_phone_email, "13800000001");
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        activity.findViewById(R.id.tv_get_checkcode).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_register).isEnabled());
        // After the code is sent for a registered phone, the password box stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.box_password).getVisibility());
        type(activity, R.id.edt_check_code, "123456");
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(UserManager::isLoggedIn);
        // The login lands on the phone's existing account, with the same nickname that MineTest
        // sees after login().
        assertEquals("测试用户", UserManager.getUser().nickname);
        assertTrue(activity.isFinishing());

        // the code is bound now: the next WeChat login goes straight in
        UserManager.onLogout();
        open(LoginActivity.class);
        wechatAnswers("wx-code-new");
        waitFor(UserManager::isLoggedIn);
        assertEquals("测试用户", UserManager.getUser().nickname);
    }
}
