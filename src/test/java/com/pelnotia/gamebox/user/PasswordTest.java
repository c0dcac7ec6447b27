/*
 * Walks the forgotten-password path from the login screen through ModifyPasswordActivity, then
 * logs in with the new password. The forget link appears only after the rule box is ticked and the
 * phone is submitted. The reset screen takes the phone over and requests a code, and it shows step
 * two only after the code is accepted.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.ui.user.ModifyPasswordActivity;

import org.junit.Test;

public class PasswordTest extends AccountTestBase {

    @Test
    public void resetsAForgottenPasswordFromTheLoginScreen() {
        LoginActivity login = open(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_rule)).setChecked(true);
        type(login, R.id.edt_phone_email, "13800000005");
        login.findViewById(R.id.img_next_phone).performClick();
        // The link becomes visible only after the phone step answers, so it is waited for rather
        // than clicked at once.
        waitFor(() -> login.findViewById(R.id.tv_forget_pw).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.tv_forget_pw).performClick();

        ModifyPasswordActivity activity = startNext(ModifyPasswordActivity.class);
        assertEquals(string(R.string.reset_password), text(activity, R.id.tv_title));
        assertEquals("13800000005", text(activity, R.id.edt_phone_email));
        activity.findViewById(R.id.tv_get_checkcode).performClick();
        waitFor(() -> string(R.string.tip_get_check_code_success).equals(toast()));
        type(activity, R.id.edt_check_code, "123456");
        activity.findViewById(R.id.btn_next).performClick();
        waitFor(() -> activity.findViewById(R.id.box_step2).getVisibility() == View.VISIBLE);

        // the two new passwords must agree
        type(activity, R.id.edt_password, "abc12345");
        // These two passwords differ only in their last digit, and the refusal toast is read with
        // no wait. The screen stays on step two, so only the second field is retyped.
        type(activity, R.id.edt_password2, "abc12346");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(string(R.string.tip_2password_diff), toast());

        type(activity, R.id.edt_password2, "abc12345");
        activity.findViewById(R.id.btn_next).performClick();
        waitFor(() -> string(R.string.modify_password_success).equals(toast()));
        assertTrue(activity.isFinishing());

        // A login with the new password shows that the reset was kept.
        login("13800000005", "abc12345");
    }
}
