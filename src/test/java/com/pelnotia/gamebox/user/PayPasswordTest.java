/*
 * Sets, checks, modifies and resets the pay password of a WeChat-logged-in user from the account
 * security screen. Refusals show in a tip dialog: tipText waits for the dialog and reads its text,
 * and confirmTip dismisses it. Each password is typed twice, the first entry followed by a prompt
 * to repeat it. The modify and forget screens both start from PayPasswordActivity, which stays
 * open while they run.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.pay.ForgetPayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.ModifyPayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.PayPasswordActivity;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.user.AccountSecurityActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;

import org.junit.Test;

public class PayPasswordTest extends AccountTestBase {

    /**
     * The dialog and its view may appear only after the typing returns, so both are waited for
     * before tv_content is read.
     */
    private static String tipText(FragmentActivity activity) {
        waitFor(() -> tipDialog(activity) != null && tipDialog(activity).getView() != null);
        return text(tipDialog(activity).getView(), R.id.tv_content);
    }

    /**
     * Waiting until the dialog is gone keeps the next tipText from reading the old dialog.
     */
    private static void confirmTip(FragmentActivity activity) {
        tipDialog(activity).getView().findViewById(R.id.btn_right).performClick();
        waitFor(() -> tipDialog(activity) == null);
    }

    @Test
    public void setsChecksModifiesAndResetsThePayPassword() {
        // The pay password steps need a logged-in user, so isLoggedIn is awaited before the
        // security screen opens.
        open(LoginActivity.class);
        wechatAnswers("wx-code-3");
        waitFor(UserManager::isLoggedIn);
        AccountSecurityActivity security = open(AccountSecurityActivity.class);

        // set: a too simple one is refused, then the password is typed twice
        security.findViewById(R.id.tv_pay_password).performClick();
        SetPayPasswordActivity set = startNext(SetPayPasswordActivity.class);
        // 123456 is refused as too simple; 135790 is accepted, and the tip then asks for it again.
        type(set, R.id.edt_pay_password, "123456");
        assertEquals(string(R.string.tip_pay_password_to_simple), tipText(set));
        confirmTip(set);
        type(set, R.id.edt_pay_password, "135790");
        assertEquals(string(R.string.tip_input_password_again), text(set, R.id.tv_tip));
        type(set, R.id.edt_pay_password, "135790");
        waitFor(() -> string(R.string.setting_success).equals(toast()));
        // With paypass_set at 1 on the cached user, the next click on the same entry opens
        // PayPasswordActivity rather than the set screen.
        assertEquals(1, UserManager.getUser().paypass_set);

        // modify: the current password is checked by the server first
        security.findViewById(R.id.tv_pay_password).performClick();
        PayPasswordActivity pay = startNext(PayPasswordActivity.class);
        pay.findViewById(R.id.tv_modify_pay_password).performClick();
        ModifyPayPasswordActivity modify = startNext(ModifyPayPasswordActivity.class);
        type(modify, R.id.edt_pay_password, "975318");
        // A wrong current password gets the server's message, shown as it arrives.
        assertEquals("支付密码错误", tipText(modify));
        confirmTip(modify);
        type(modify, R.id.edt_pay_password, "135790");
        waitFor(() -> string(R.string.tip_input_pay_password_new).equals(text(modify, R.id.tv_tip)));
        // The new password is typed twice, as when setting it.
        type(modify, R.id.edt_pay_password, "246801");
        type(modify, R.id.edt_pay_password, "246801");
        waitFor(() -> string(R.string.modify_password_success).equals(toast()));
        assertTrue(modify.isFinishing());

        // forget: ID number and a code, then a new password
        pay.findViewById(R.id.tv_forget_pay_password).performClick();
        ForgetPayPasswordActivity forget = startNext(ForgetPayPasswordActivity.class);
        assertEquals("张三", text(forget, R.id.tv_name));
        forget.findViewById(R.id.btn_get_check_code).performClick();
        // The commit button is enabled only after a code has been requested.
        waitFor(() -> forget.findViewById(R.id.btn_commit).isEnabled());
        type(forget, R.id.edt_idcard, "110101199001011234");
        type(forget, R.id.edt_check_code, "123456");
        forget.findViewById(R.id.btn_commit).performClick();
        // The reset screen opens only after the server answers the commit, hence waitForNext.
        SetPayPasswordActivity reset = waitForNext(SetPayPasswordActivity.class);
        type(reset, R.id.edt_pay_password, "864209");
        type(reset, R.id.edt_pay_password, "864209");
        waitFor(() -> reset.isFinishing());
        // The success toast is read only after the reset screen is finishing.
        assertEquals(string(R.string.setting_success), toast());
    }
}
