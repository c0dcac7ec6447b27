/*
 * Exercises the login screen's step-by-step flow. An account step leads to a password step for
 * known accounts, or to code and first-password steps for new phones. It also checks the agreement
 * checkbox and its links, the server's error message, and that a password shown with
 * img_pwd_action is hidden again. WeChat login runs through WXEntryActivity and EventBus,
 * including an intent the SDK refuses. Results are read from UserManager, the toasts and whether
 * the screen finishes.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.user.LoginActivity;

import com.pelnotia.gamebox.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AccountTestBase {

    @Test
    public void logsInWithAccountAndPassword() {
        // login() signs in with the base class's default account; the token and nickname come back
        // from the test backend.
        login();
        assertEquals("test-token-1", UserManager.getToken());
        assertEquals("测试用户", UserManager.getUser().nickname);
        assertEquals(string(R.string.login_success), toast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        LoginActivity activity = open(LoginActivity.class);
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);

        // an empty account is refused before any request: the password step never comes
        activity.findViewById(R.id.img_next_phone).performClick();
        // An empty account is refused by this toast without any request being sent.
        assertEquals(string(R.string.tip_input_phone_email), toast());

        type(activity, R.id.edt_phone_email, "13800000001");
        activity.findViewById(R.id.img_next_phone).performClick();
        // A known account gets the password step once the server has answered.
        waitFor(() -> activity.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(string(R.string.tip_input_password), toast());

        type(activity, R.id.edt_password, "999999");
        activity.findViewById(R.id.btn_login).performClick();
        // The server's message is shown as sent, with its code in brackets. The user stays logged
        // out and the screen stays open.
        waitFor(() -> "账号或密码错误(1001)".equals(toast()));
        assertFalse(UserManager.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aShownPasswordIsHiddenAgainAfterGoingBack() {
        LoginActivity activity = open(LoginActivity.class);
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        type(activity, R.id.edt_phone_email, "13800000001");
        activity.findViewById(R.id.img_next_phone).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        type(activity, R.id.edt_password, "123456");
        // This click shows the typed password in clear text.
        activity.findViewById(R.id.img_pwd_action).performClick();

        // back to the account, then on to the password step again: it starts hidden
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.btn_login).getVisibility() == View.GONE);
        activity.findViewById(R.id.img_next_phone).performClick();
        waitFor(() -> activity.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        // Text class plus password variation is the hidden form, so a new visit to the password
        // step starts hidden again.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) activity.findViewById(R.id.edt_password)).getInputType());
    }

    @Test
    public void theAgreementMustBeAcceptedAndBothTitlesAreLinks() {
        LoginActivity activity = open(LoginActivity.class);
        CharSequence rule = ((TextView) activity.findViewById(R.id.tv_rule)).getText();
        Spanned spanned = (Spanned) rule;
        // The rule text begins with a 7-character prefix. The first title, brackets included,
        // spans indices 7 to 16, the joining character is at 17, and the second title spans 18 to
        // 23.
        assertEquals("《爱豆盒子服务协议》", spanned.subSequence(7, 17).toString());
        // One span at the opening bracket shows that each link begins on its bracket.
        assertEquals(1, spanned.getSpans(7, 8, ClickableSpan.class).length);
        // the privacy title link starts at its opening bracket
        assertEquals("《隐私协议》", spanned.subSequence(18, 24).toString());
        assertEquals(1, spanned.getSpans(18, 19, ClickableSpan.class).length);

        type(activity, R.id.edt_phone_email, "13800000001");
        activity.findViewById(R.id.img_next_phone).performClick();
        // Without the checkbox the toast repeats the rule text, and the password row stays
        // INVISIBLE rather than GONE.
        assertEquals("请先阅读并同意《爱豆盒子服务协议》和《隐私协议》", toast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_pwd).getVisibility());
    }

    @Test
    public void newPhoneLogsInWithACodeAndSetsItsFirstPassword() {
        LoginActivity activity = open(LoginActivity.class);
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        type(activity, R.id.edt_phone_email, "13900000011");
        activity.findViewById(R.id.img_next_phone).performClick();
        // An unknown phone gets the code box instead of the password step.
        waitFor(() -> activity.findViewById(R.id.box_check_code).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.tv_get_checkcode).performClick();
        waitFor(() -> string(R.string.tip_get_check_code_success).equals(toast()));
        type(activity, R.id.edt_check_code, "123456");
        activity.findViewById(R.id.img_next_code).performClick();
        // A correct code leads to the step for setting the first password.
        waitFor(() -> activity.findViewById(R.id.box_set_pwd).getVisibility() == View.VISIBLE);

        type(activity, R.id.edt_set_password, "135790");
        activity.findViewById(R.id.btn_set_and_login).performClick();
        waitFor(UserManager::isLoggedIn);
        assertEquals("13900000011", UserManager.getUser().phone);
        // The nickname is built from phone_user_x with the number's last four digits, "0011".
        assertEquals(activity.getString(R.string.phone_user_x, "0011"), UserManager.getUser().nickname);
        assertTrue(activity.isFinishing());

        // the new account now has a password: log out and log in with it
        UserManager.onLogout();
        // Logging in with the new password proves it was stored on the server.
        login("13900000011", "135790");
    }

    @Test
    public void logsInWithWechat() {
        LoginActivity activity = open(LoginActivity.class);
        ((CheckBox) activity.findViewById(R.id.cb_rule)).setChecked(true);
        // no WeChat app here: the screen says so and sends nothing
        activity.findViewById(R.id.iv_wechat).performClick();
        assertEquals(string(R.string.tip_wechat_not_install), toast());

        // The answer comes from the base class helper as WeChat's reply; it logs in the WeChat
        // user and finishes the login screen.
        wechatAnswers("wx-code-3");
        waitFor(UserManager::isLoggedIn);
        assertEquals("微信用户", UserManager.getUser().nickname);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIntentThatIsNotWechatsPostsNothing() {
        LoginActivity activity = open(LoginActivity.class);
        WechatAnswers answers = new WechatAnswers();
        // Registered so the test would see any BaseResp posted on the default bus.
        EventBus.getDefault().register(answers);
        // an answer's fields, but none of the SDK's: handleIntent refuses it
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-3";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The extras are built directly from the Resp's bundle and not through the SDK.
        Intent intent = new Intent(activity, WXEntryActivity.class).putExtras(bundle);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // The entry screen finishes even though it refuses the intent; nothing is posted and no
        // one logs in.
        assertTrue(entry.isFinishing());
        assertNull(answers.last);
        assertFalse(UserManager.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    /**
     * Keeps the last BaseResp posted on the bus; it stays null when nothing is posted.
     */
    public static class WechatAnswers {
        BaseResp last;

        @Subscribe
        public void onAnswer(BaseResp resp) {
            last = resp;
        }
    }
}
