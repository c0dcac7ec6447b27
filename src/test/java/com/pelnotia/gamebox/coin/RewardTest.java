/*
 * Tests tipping an article with coins. tipDialog opens an article page, takes the JavaScript
 * interface registered on its WebView as "gamebox", and calls its private reward(int) by
 * reflection, as the page itself would. The RewardDialog then offers amounts. A chosen amount
 * opens the pay-password prompt if the balance covers it, and a recharge dialog if it does not.
 * Setting text in the prompt is enough to submit it.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.dialog.InputPayPwdForRewardDialog;
import com.pelnotia.gamebox.ui.dialog.RewardDialog;
import com.pelnotia.gamebox.ui.dialog.TipRechargeDialog;

import org.junit.Test;

import java.lang.reflect.Method;

/**
 * Tipping an article with coins: the page asks through its JS bridge, the amount is checked, and
 * the pay password sends it.
 */
public class RewardTest extends CoinTestBase {

    private static View enterPassword(WebViewActivity page, String password) {
        waitFor(() -> dialog(page, InputPayPwdForRewardDialog.class) != null
                && dialog(page, InputPayPwdForRewardDialog.class).getView() != null);
        // The prompt is fetched again on each call because a wrong password may leave a different
        // view in place.
        View view = dialog(page, InputPayPwdForRewardDialog.class).getView();
        ((EditText) view.findViewById(R.id.edt_pay_password)).setText(password);
        return view;
    }

    /** The article page asks for the tip dialog through its JS bridge. */
    private static WebViewActivity tipDialog() throws Exception {
        start(BeansWalletActivity.class);
        // openUrl is static; the screen it starts is taken with next().
        WebViewActivity.openUrl("http://127.0.0.1/article/7");
        WebViewActivity page = next(WebViewActivity.class);
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("gamebox");
        // reward is not public, so it is made accessible before it is invoked with article 7.
        Method reward = bridge.getClass().getDeclaredMethod("reward", int.class);
        reward.setAccessible(true);
        reward.invoke(bridge, 7);
        // The dialog is ready once its second amount reads 5.
        waitFor(() -> dialog(page, RewardDialog.class) != null && "5".equals(text(dialog(page, RewardDialog.class).getView(), R.id.tv_coin_2)));
        return page;
    }

    @Test
    public void tipsAnArticleWithThePayPassword() throws Exception {
        login();
        setPayPassword();
        // turned, the screen makes the tip dialog again
        WebViewActivity page = recreated(tipDialog());
        waitFor(() -> dialog(page, RewardDialog.class) != null && "5".equals(text(dialog(page, RewardDialog.class).getView(), R.id.tv_coin_2)));
        View tip = dialog(page, RewardDialog.class).getView();
        // The fifth amount slot is left hidden.
        assertEquals(View.INVISIBLE, tip.findViewById(R.id.tv_coin_5).getVisibility());

        tip.findViewById(R.id.tv_coin_2).performClick();
        View prompt = enterPassword(page, "246813");
        // A wrong password keeps the prompt open with the input cleared for another try.
        waitToast("支付密码错误(2058)");
        // The prompt's input is emptied after the failure.
        assertEquals("", text(prompt, R.id.edt_pay_password));
        enterPassword(page, PAY_PASSWORD);
        waitToast(page.getString(R.string.reward_success));
        settle(100);
        // The tip dialog closes after a successful tip.
        assertNull(dialog(page, RewardDialog.class));
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        // 495 is 500 less the 5-coin tip.
        waitFor(() -> "495".equals(text(wallet, R.id.tv_balance)));
    }

    @Test
    public void aTipAboveTheBalanceOffersARechargeInstead() throws Exception {
        // real-named, a pay password, no coins
        login("13800000006", "123456");
        setPayPassword();
        WebViewActivity page = tipDialog();
        // Five coins is more than a zero balance, so a recharge is offered and no password is
        // asked for.
        dialog(page, RewardDialog.class).getView().findViewById(R.id.tv_coin_2).performClick();
        waitFor(() -> dialog(page, TipRechargeDialog.class) != null);
        assertNull(dialog(page, InputPayPwdForRewardDialog.class));
    }
}
