/*
 * Checks the web page screen's JavaScript bridge named "gamebox". openPage launches
 * WebViewActivity for a URL, keeps the screen and its bridge, and reports page start to the
 * screen's WebViewClient. js then invokes one bridge method by name and returns its result. Logged
 * in, the loaded URL gains promote_id, token and userId. Bridge calls then copy text, open the
 * game, coupon, report and login screens, show a reward dialog, report a payment result back to
 * the page through evaluated JavaScript, and close the page. Logged out, the URL gains only
 * promote_id, and a call that needs an account goes to login with a toast.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.ui.common.ReportActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

public class WebViewBridgeTest extends NewsTestBase {

    /**
     * Both fields are set by openPage, so each test must call it before js.
     */
    private WebViewActivity page;
    private Object bridge;

    private void openPage(String url) {
        Robolectric.buildActivity(BaseActivity.class).setup();
        WebViewActivity.launch("活动", url, true, false);
        page = startNext(WebViewActivity.class);
        WebView webView = page.findViewById(R.id.webview);
        bridge = shadowOf(webView).getJavascriptInterface("gamebox");
        // the page starts, as the device reports it to the screen
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
    }

    /** What a page's script does: window.gamebox.name(args). */
    private Object js(String name, Object... args) throws Exception {
        // Only the first public method with a matching name is invoked. Its return value is passed
        // back after the main looper has run what the call posted.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                Object result = m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return result;
            }
        }
        // A name with no method fails the test at once.
        throw new AssertionError("no " + name);
    }

    @Test
    public void pageGetsItsParamsAndTheBridgeReachesItsScreens() throws Exception {
        login();
        openPage("https://portal.example/act.html?from=app");
        // The page's own query is kept, and the extra parameters follow after "&".
        assertEquals("https://portal.example/act.html?from=app&promote_id=0&token=test-token-1&userId=1",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // onLoginSuccess hands the page the logged-in token.
        assertEquals("test-token-1", js("onLoginSuccess"));

        js("copy", "GIFT-CODE-1");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js("seegame", 1);
        assertEquals(GameDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        js("gotoPage", "gameboxlink://CouponCenter");
        assertEquals(CouponCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The report call carries article id 204 and a reason. The started ReportActivity is
        // flagged as a news-article report.
        js("headline_report", 204, "违法违规", "");
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra("isReportTopLine", false));
        js("gotoLogin");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        js("reward", 3);
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("RewardDialog"));

        // pay with Alipay: the stand-in answers unpaid, and the page is told
        String order = "{\"out_trade_no\":\"T1\",\"orderInfo\":\"" + Base64.encodeToString("app_id=1".getBytes(), Base64.NO_WRAP) + "\"}";
        js("pay", 0, order);
        // The outcome reaches the page as the evaluated call onPayResult(-2), so the test waits on
        // the last evaluated JavaScript.
        waitFor(() -> "javascript:onPayResult(-2)".equals(shadowOf((WebView) page.findViewById(R.id.webview)).getLastEvaluatedJavascript()));

        js("close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void loggedOutCallsNeedingAnAccountGoToLogin() throws Exception {
        openPage("portal.example/act.html");
        assertEquals("http://portal.example/act.html?promote_id=0",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        js("headline_report", 204, "违法违规", "");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Besides opening LoginActivity, the call shows the tip_unlogin toast.
        assertEquals(page.getString(R.string.tip_unlogin), toast());
    }
}
