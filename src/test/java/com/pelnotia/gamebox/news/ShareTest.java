/*
 * Exercises the share sheet, both when code shows it and when a web page asks the bridge to share.
 * openSheet shows a URL share through the builder and finds it on host. tap opens a fresh sheet
 * and presses one platform button. install registers a package with the shadow package manager, so
 * that platform's app counts as present. The tests check the toast for each platform with and
 * without its app, the text in the send intent, the copy-link and cancel buttons, and a
 * page-driven image share whose file is downloaded before the intent goes out.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.common.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

public class ShareTest extends NewsTestBase {

    /**
     * Set at the start of the first test. openSheet and tap read the sheet from this activity's
     * fragment manager, so host must be set first.
     */
    private BaseActivity host;

    /**
     * The builder names no host activity, so the lookup on host finds the sheet only when it
     * attached there. Idling commits the fragment before the lookup.
     */
    private ShareFragment openSheet() {
        ShareFragment.newBuilder().setShareType(4).setUrl("https://portal.example/share/1.html")
                .setTitle("好游戏").setText("快来玩").show();
        shadowOf(Looper.getMainLooper()).idle();
        return (ShareFragment) host.getSupportFragmentManager().findFragmentByTag("ShareFragment");
    }

    /**
     * Every tap opens a new sheet. A second of looper time lets the result toast appear and the
     * sheet close.
     */
    private void tap(int platform) {
        openSheet().getView().findViewById(platform).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void eachPlatformReportsItsOutcomeAndTheLinkCanBeCopied() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tap(R.id.tv_wechat);
        assertEquals("未安装微信", toast());
        tap(R.id.tv_moment);
        assertEquals("未安装微信", toast());
        tap(R.id.tv_weibo);
        assertEquals("分享失败", toast());
        // A platform result closes the sheet, which is why tap opens a new one each time.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ShareFragment"));

        install("com.tencent.mobileqq");
        // With the package installed, this button succeeds and its send intent targets that
        // package.
        tap(R.id.tv_qzone);
        assertEquals("分享成功", toast());
        Intent sent = nextStarted();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The shared text is the sheet's text and URL joined by one space.
        assertEquals("快来玩 https://portal.example/share/1.html", sent.getStringExtra(Intent.EXTRA_TEXT));

        ShareFragment sheet = openSheet();
        sheet.getView().findViewById(R.id.tv_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://portal.example/share/1.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sheet.getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ShareFragment"));
    }

    @Test
    public void aPageSharesAnImageDirectlyOnceItIsDownloaded() throws Exception {
        // The package is installed before the page opens, so the page's share can target it.
        install("com.tencent.mobileqq");
        Robolectric.buildActivity(BaseActivity.class).setup();
        WebViewActivity.openUrl("https://portal.example/act.html");
        WebViewActivity page = startNext(WebViewActivity.class);
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("gamebox");
        String json = "{\"title\":\"邀请\",\"imageUrl\":\"" + System.getProperty("gamebox.backend")
                + "/files/popup.png\",\"shareType\":2,\"type\":1}";
        Method share = bridge.getClass().getMethod("share", String.class);
        share.setAccessible(true);
        // The bridge's share method takes the JSON Base64-encoded without line wraps. No looper
        // idle follows the call, so the test waits for the success toast instead.
        share.invoke(bridge, Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP));
        waitFor(() -> "分享成功".equals(toast()));
        Intent sent = nextStarted();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra points at a local file, and a non-zero length shows the image was
        // downloaded before sending.
        assertTrue(new File(image.getPath()).length() > 0);
    }
}
