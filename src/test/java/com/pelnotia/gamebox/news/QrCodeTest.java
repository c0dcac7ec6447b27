/*
 * Checks what the mine tab's scan button does with each kind of scanned code. scan clicks the
 * button and takes the QrCodeCaptureActivity started for a result. It then feeds back a
 * SCAN_RESULT, drains the main looper and returns the next started intent, or null. A circle code
 * carries its circle id, and another link on the accepted host opens the web page. A red-packet
 * code opens the send screen for a different user but not for its maker. A code from another host
 * brings up an error dialog.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.third.QrCodeCaptureActivity;
import com.pelnotia.gamebox.ui.circle.JoinCircleActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class QrCodeTest extends NewsTestBase {

    /**
     * Each test sets this to the mine tab's MainActivity before scan is used.
     */
    private Activity mine;

    /** Scans from the mine tab; the capture screen answers contents. */
    private Intent scan(String contents) {
        mine.findViewById(R.id.tv_scan_qrcode).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(QrCodeCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // Taking the capture start off the application's queue too leaves the final nextStarted
        // with only what the result started.
        assertEquals(capture.intent, nextStarted());
        shadowOf(mine).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        // Idling lets work posted while the result is handled start its screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void joinCircleRedPacketAndWebCodesGoToTheirScreens() throws Exception {
        login();
        mine = mineTab();
        Intent join = scan("https://qrlink.example/mobile.php?type=0&circle_id=5");
        assertEquals(JoinCircleActivity.class.getName(), join.getComponent().getClassName());
        // circle_id in the query is passed on as the int circleId extra, here 5.
        assertEquals(5, join.getIntExtra("circleId", -1));

        Intent web = scan("https://qrlink.example/event.html");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        // a red-packet code made by "test" (as the app makes it), scanned by "test" then by "other"
        String code = UrlHelper.buildRedPacketUrl(20);
        // The 5 ms pause separates the two builds in time before they are compared.
        Thread.sleep(5);
        // made again a moment later, the code is another
        assertNotEquals(code, UrlHelper.buildRedPacketUrl(20));
        // Scanned by its maker, the code starts nothing and shows
        // tip_cannot_send_redpacket_to_self.
        assertEquals(null, scan(code));
        assertEquals(mine.getString(R.string.tip_cannot_send_redpacket_to_self), toast());
        // Logging in as the second account makes the scanner someone other than the maker.
        // Verification is awaited because sending a red packet needs a verified phone.
        UserManager.onLogout();
        login("13800000002", "654321");
        waitFor(() -> AppCache.getAppCache().isVerified());
        Intent send = scan(code);
        assertEquals(SendRedPacketActivity.class.getName(), send.getComponent().getClassName());
        // The code carries its maker's account, test, and its amount, 20, to the send screen.
        assertEquals("test", send.getStringExtra("aidouNumber"));
        assertEquals(20, send.getIntExtra("amount", -1));
    }

    @Test
    public void aForeignCodeIsRefused() {
        mine = mineTab();
        // Not logged in, a code from a host the app does not accept starts nothing. The refusal
        // shows as a TipDialog on the mine tab holding tip_screen_qrcode_err.
        assertEquals(null, scan("https://elsewhere.example/x"));
        assertNotNull(((FragmentActivity) mine).getSupportFragmentManager().findFragmentByTag("TipDialog"));
        assertTrue(texts(((FragmentActivity) mine).getSupportFragmentManager().findFragmentByTag("TipDialog").getView())
                .contains(mine.getString(R.string.tip_screen_qrcode_err)));
    }
}
