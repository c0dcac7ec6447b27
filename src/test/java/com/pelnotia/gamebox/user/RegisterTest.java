package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.ui.user.RegisterActivity;

import org.junit.Test;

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
        activity.findViewById(R.id.tv_get_checkcode).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_register).isEnabled());

        type(activity, R.id.edt_check_code, "123456");
        type(activity, R.id.edt_password, "135790");
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(UserManager::isLoggedIn);
        assertEquals(string(R.string.register_success), toast());
        assertEquals("13900000021", UserManager.getAccount());
        assertEquals(activity.getString(R.string.phone_user_x, "0021"), UserManager.getUser().nickname);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongCodeLengthIsRefusedBeforeAnyRequest() {
        RegisterActivity activity = open(RegisterActivity.class);
        type(activity, R.id.edt_phone_email, "13900000022");
        type(activity, R.id.edt_check_code, "123");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.tip_check_len_err), toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWechatLoginWithoutAccountBindsAPhone() {
        // LoginActivity opens this with the token of a WeChat login the server could not match
        open(LoginActivity.class);
        RegisterActivity.startForWxToken("wx-token");
        RegisterActivity activity = startNext(RegisterActivity.class);
        assertEquals(string(R.string.bind_phone), text(activity, R.id.tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.box_password).getVisibility());

        // an existing phone needs no password
        type(activity, R.id.edt_phone_email, "13800000001");
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        activity.findViewById(R.id.tv_get_checkcode).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_register).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.box_password).getVisibility());
        type(activity, R.id.edt_check_code, "123456");
        activity.findViewById(R.id.btn_register).performClick();
        waitFor(UserManager::isLoggedIn);
        assertEquals("测试用户", UserManager.getUser().nickname);
        assertTrue(activity.isFinishing());
    }
}
