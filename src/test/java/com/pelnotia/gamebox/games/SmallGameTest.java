/*
 * Tests the H5 game path and one recharge rule. A game detail screen with no download button
 * starts SmallGameActivity, whose WebView loads the game page with JavaScript and DOM storage on.
 * The page's script bridge opens the login and recharge screens. The second test types an amount
 * into the recharge screen, erases it and confirms, expecting the empty-option toast. Both tests
 * use GamesTestBase helpers: openDetail, next, nextIntent, login, toast and string.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.little_game.SmallGameActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.ui.user.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmallGameTest extends GamesTestBase {

    @Test
    public void h5GameIsPlayedInItsWebView() {
        GameDetailActivity detail = openDetail(2);
        // Game 2's detail hides the download button, so btn_try is the way into the game.
        assertEquals(View.GONE, detail.findViewById(R.id.dbtn_download).getVisibility());
        detail.findViewById(R.id.btn_try).performClick();

        SmallGameActivity game = next(SmallGameActivity.class);
        // The WebView has no id of its own here, so it is read as the first child of the
        // ll_game_webview container.
        WebView webView = (WebView) ((ViewGroup) game.findViewById(R.id.ll_game_webview)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/files/h5/game2.html"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());

        // the game page asks the app to log in, then to pay
        SmallGameActivity.JsBridge bridge = (SmallGameActivity.JsBridge) shadowOf(webView).getJavascriptInterface("hmNative");
        // Calls the object registered as hmNative directly, as the page's script would. Each call
        // must start exactly one screen, which nextIntent reads back.
        bridge.showLogin();
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        bridge.showPay();
        assertEquals(RechargeActivity.class.getName(), nextIntent().getComponent().getClassName());

        game.findViewById(R.id.iv_back).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void anAmountTypedAndErasedIsNotCharged() {
        // Logging in first makes the toast checked below the amount validation's.
        login();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        EditText amount = recharge.findViewById(R.id.edt_other_amount);
        amount.setText("50");
        // Clearing the field must also drop the 50 it set. Otherwise confirm would go ahead
        // instead of showing tip_empty_pay_option.
        amount.setText("");
        recharge.findViewById(R.id.btn_confirm).performClick();
        assertEquals(string(R.string.tip_empty_pay_option), toast());
    }
}
