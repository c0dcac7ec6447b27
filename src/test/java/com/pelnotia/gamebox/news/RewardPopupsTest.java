/*
 * Drives the reward popups that a web page's "gamebox" JavaScript interface opens, by calling that
 * interface's methods through reflection and then finding the dialog fragments it adds by tag. The
 * tests cover three cases: the real-name reward for a verified user and for one not yet verified,
 * the VIP upgrade popup with its two reward kinds, and the mineral power toast. Within one test,
 * the first js call opens a WebViewActivity and stores it in page. Later calls and every dialog
 * lookup reuse that page, so a test must call js before dialog.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.user.RealnameRecognizeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

public class RewardPopupsTest extends NewsTestBase {

    /**
     * Null until the first js call of a test. dialog dereferences it, so dialog must not run
     * before js.
     */
    private WebViewActivity page;

    /** A web page calling the bridge, as the reward pages do. */
    private void js(String name, Object... args) throws Exception {
        // Runs only while page is null, so each test instance opens the page once and keeps it for
        // all its bridge calls.
        if (page == null) {
            Robolectric.buildActivity(BaseActivity.class).setup();
            WebViewActivity.openUrl("https://portal.example/vip.html");
            page = startNext(WebViewActivity.class);
        }
        // Methods are matched by name alone, so every public method with that name is invoked with
        // the same arguments. A name that matches nothing does nothing instead of failing.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("gamebox");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // Lets invoke succeed even when the bridge's class is not public.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Runs what the call posted to the main looper, so a dialog or toast shown that way exists
        // before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment has that tag. The cast throws if the tagged fragment is not a
     * DialogFragment.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void realNameRewardIsShownAndSharedWhenVerified() throws Exception {
        login();
        js("Certification");
        waitFor(() -> dialog("GetRecognizeRewardSuccessDialog") != null);
        DialogFragment reward = dialog("GetRecognizeRewardSuccessDialog");
        // The dialog's texts are compared as one list string, so their order and count both
        // matter.
        assertEquals("[实名认证奖励领取成功, + 50金豆, + 3矿力, 领取, 去炫耀]", texts(reward.getView()).toString());
        reward.getView().findViewById(R.id.btn_show_off).performClick();
        // Idling commits the share sheet's fragment transaction before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog("ShareFragment"));

        // taken once: asked again it is refused; the main screen started with the app's data
        // cleared (as on another phone) shows it in the wallet and no longer offers it
        js("Certification");
        waitFor(() -> "已领取过认证奖励(4003)".equals(toast()));
        RuntimeEnvironment.getApplication().getSharedPreferences("_user", 0).edit().clear().commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "550".equals(((TextView) main.findViewById(R.id.tv_coin_nums)).getText().toString()));
        // Moves the looper clock a minute ahead so delayed work posted by the new MainActivity
        // runs before the rewarded flag is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(UserCache.getUserCache()::isCertificationRewarded);
        // Once the cache reports the reward as taken, the main screen must not add the
        // certification reward dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CertificationRewardDialog"));
    }

    @Test
    public void realNameRewardAsksToVerifyFirst() throws Exception {
        // This second account is not yet real-named, so the same bridge call shows a TipDialog
        // instead of the reward.
        login("13800000002", "654321");
        js("Certification");
        waitFor(() -> dialog("TipDialog") != null);
        assertEquals(page.getString(R.string.tip_to_recognize_real_name), texts(dialog("TipDialog").getView()).get(0));
        // The right button of that TipDialog leads to the real-name form, which startNext picks
        // up.
        dialog("TipDialog").getView().findViewById(R.id.btn_right).performClick();
        RealnameRecognizeActivity realname = startNext(RealnameRecognizeActivity.class);

        // once real-named through that form, the reward is given
        ((EditText) realname.findViewById(R.id.edt_real_name)).setText("王五");
        ((EditText) realname.findViewById(R.id.edt_idcard)).setText("110101199001011234");
        realname.findViewById(R.id.btn_commit).performClick();
        // The form must finish before the reward is asked again; otherwise the second call would
        // still meet the unverified state.
        waitFor(realname::isFinishing);
        js("Certification");
        waitFor(() -> dialog("GetRecognizeRewardSuccessDialog") != null);
    }

    @Test
    public void vipRewardPopupShowsCoinOrMineralPower() throws Exception {
        // One payload carries both rewards, and the first js argument picks which one shows. With
        // 2 the popup lists "+ 30矿力" from reward_mineral. With 1 it lists "+ 50金豆" from
        // reward_coin.
        String data = "{\"title\":\"升级到VIP2\",\"reward_coin\":\"50\",\"reward_mineral\":\"30\","
                + "\"share\":{\"title\":\"我升级了\",\"url\":\"https://portal.example/vip.html\"}}";
        // No wait is needed here, since js already idled the looper the dialog was shown on.
        js("getJson", 2, data);
        DialogFragment mineral = dialog("VipRewardDialog");
        assertEquals("[升级到VIP2, + 30矿力, 继续升级, 去炫耀]", texts(mineral.getView()).toString());
        // This button starts BuyCoinActivity and, after idling, the popup is gone.
        mineral.getView().findViewById(R.id.btn_get_coin).performClick();
        assertEquals(BuyCoinActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("VipRewardDialog"));

        // The same page is reused, so this popup replaces the dismissed one under the same tag.
        js("getJson", 1, data);
        assertEquals("[升级到VIP2, + 50金豆, 继续升级, 去炫耀]", texts(dialog("VipRewardDialog").getView()).toString());
        dialog("VipRewardDialog").getView().findViewById(R.id.btn_show_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog("ShareFragment"));
    }

    @Test
    public void mineralPowerProgressFromAPageIsShownUnlessStatusIsZero() throws Exception {
        // A status of 0 gives no toast at all.
        js("showMineralPowerTip", "{\"mineral\":{\"status\":0,\"name\":\"完成任务\",\"mineral\":\"3\"}}");
        assertNull(ShadowToast.getLatestToast());
        js("showMineralPowerTip", "{\"mineral\":{\"status\":1,\"name\":\"完成任务\",\"mineral\":\"3\"}}");
        // The toast joins the name and the mineral amount: name 完成任务 and mineral "3" give "完成任务|矿力
        // +3".
        assertEquals("完成任务|矿力 +3", toast());
    }
}
