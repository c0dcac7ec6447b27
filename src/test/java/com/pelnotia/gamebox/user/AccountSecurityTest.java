/*
 * Checks the account security screen for a logged-in account whose real name is not verified. It
 * covers the account and WeChat state shown, a WeChat bind fed through a simulated SDK answer, and
 * the routes to the real-name and modify-password screens.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.dialog.TipDialog;
import com.pelnotia.gamebox.ui.user.AccountSecurityActivity;
import com.pelnotia.gamebox.ui.user.ModifyPasswordActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import org.junit.Test;

public class AccountSecurityTest extends AccountTestBase {

    @Test
    public void showsRealNameAndWechatStateBindsWechatAndRoutesOn() {
        login("13800000007", "123456");
        AccountSecurityActivity activity = open(AccountSecurityActivity.class);
        waitFor(() -> string(R.string.unrecognized).equals(text(activity, R.id.tv_recognize_state)));
        assertEquals("13800000007", text(activity, R.id.tv_account));
        assertEquals(string(R.string.disbind), text(activity, R.id.tv_bind_wx));

        // bind WeChat: WeChat's answer comes back through the SDK's event
        activity.findViewById(R.id.tv_bind_wx_title).performClick();
        // WeChat is not installed here, so the click only shows this toast. wechatAnswers then
        // delivers the reply as WeChat would.
        assertEquals(string(R.string.tip_wechat_not_install), toast());
        wechatAnswers("wx-code-7");
        waitFor(() -> string(R.string.bind_success).equals(toast()));
        // back on the screen, the state is reloaded
        returnTo(activity);
        // The bound state only appears after returnTo's pause and resume reload it.
        waitFor(() -> string(R.string.binded).equals(text(activity, R.id.tv_bind_wx)));

        // a pay password needs a verified real name: the tip leads to the real-name screen
        activity.findViewById(R.id.tv_pay_password).performClick();
        waitFor(() -> tipDialog(activity) != null);
        TipDialog tip = tipDialog(activity);
        assertNotNull(tip);
        tip.getView().findViewById(R.id.btn_right).performClick();
        // startNext throws unless the last activity the app asked for is the real-name screen.
        startNext(RealnameRecognizeActivity.class);

        activity.findViewById(R.id.tv_modify_password).performClick();
        ModifyPasswordActivity modify = startNext(ModifyPasswordActivity.class);
        assertEquals(string(R.string.modify_password), text(modify, R.id.tv_title));
    }
}
