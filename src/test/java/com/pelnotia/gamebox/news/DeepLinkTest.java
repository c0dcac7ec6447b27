package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.coin.MineralPowerFragment;
import com.pelnotia.gamebox.ui.coin.MyVipGrowthRecordFragment;
import com.pelnotia.gamebox.ui.coin.RegularUnLockCoinActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;
import com.pelnotia.gamebox.ui.user.BorrowMoneyActivity;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.DVipTryOpenActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends NewsTestBase {

    /**
     * Each test sets this before calling open, which handles links from it.
     */
    private BaseActivity host;

    private Intent open(String url) {
        UrlHelper.handleDeepLink(host, url, false);
        // Idling the main looper lets work the handler posts, rather than runs at once, start its
        // screen before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each open sees only what its own link
        // started; null means nothing was started.
        return nextStarted();
    }

    private void assertOpens(Class<?> screen, String url) {
        Intent opened = open(url);
        // The URL is the assertion message, so a failure names the link that broke.
        assertNotNull(url, opened);
        assertEquals(url, screen.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void eachTargetOpensItsScreenAndOtherUrlsTheWebPage() throws Exception {
        login();
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Tabs travel as the showTab extra: GameTab is 0, TopLineTab 1 and CircleTab 3. The -1
        // default marks a missing extra.
        assertEquals(0, open("gameboxlink://GameTab").getIntExtra("showTab", -1));
        assertEquals(1, open("gameboxlink://TopLineTab").getIntExtra("showTab", -1));
        Intent circles = open("gameboxlink://CircleTab");
        assertEquals(MainActivity.class.getName(), circles.getComponent().getClassName());
        assertEquals(3, circles.getIntExtra("showTab", -1));
        // Spaces around the link are tolerated, and gameId is read as an int, here 2.
        assertEquals(2, open(" gameboxlink://GameDetail?gameId=2 ").getIntExtra("gameId", -1));
        // A gameId that is not a number starts nothing.
        assertNull(open("gameboxlink://GameDetail?gameId=x"));
        assertOpens(RegularUnLockCoinActivity.class, "gameboxlink://UnlockCoin");
        // MineralPower names no screen class; it is identified by the fragment extra,
        // MineralPowerFragment, for a holder screen to show.
        assertEquals(MineralPowerFragment.class, open("gameboxlink://MineralPower").getSerializableExtra("fragment"));
        assertOpens(BuyCoinActivity.class, "gameboxlink://BuyCoin");
        // SignIn starts no activity. It shows a dialog on the host, tagged SignInRecordDialog.
        open("gameboxlink://SignIn");
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("SignInRecordDialog"));
        assertOpens(BorrowMoneyActivity.class, "gameboxlink://BorrowMoney");
        assertOpens(DVipActivity.class, "gameboxlink://DVip");
        assertOpens(DVipTryOpenActivity.class, "gameboxlink://DVipTry");
        assertEquals(MyVipGrowthRecordFragment.class, open("gameboxlink://VipGrowthRecord").getSerializableExtra("fragment"));
        assertOpens(CouponCenterActivity.class, "gameboxlink://CouponCenter");
        // SendRedpacket needs a verified phone, so the test waits until AppCache reports the
        // account verified.
        waitFor(() -> AppCache.getAppCache().isVerified());
        assertOpens(SendRedPacketActivity.class, "gameboxlink://SendRedpacket");
        // An unknown gameboxlink target starts nothing; it does not fall back to the web page.
        assertNull(open("gameboxlink://Unknown"));
        Intent web = open("https://portal.example/event.html");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.example/event.html", web.getStringExtra("url"));
        // Checks the screen class for a numeric gameId; the earlier GameDetail line only read the
        // extra.
        assertEquals(GameDetailActivity.class.getName(), open("gameboxlink://GameDetail?gameId=1").getComponent().getClassName());
    }

    @Test
    public void targetsNeedingAnAccountAskToLogIn() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Logged out, BuyCoin opens LoginActivity in place of the coin screen and shows the
        // tip_unlogin toast.
        assertOpens(LoginActivity.class, "gameboxlink://BuyCoin");
        assertEquals(host.getString(com.pelnotia.gamebox.R.string.tip_unlogin), toast());
        // a red packet needs a verified phone
        assertNull(open("gameboxlink://SendRedpacket"));
        assertEquals(host.getString(com.pelnotia.gamebox.R.string.tip_is_not_authentic_phone_for_redpacket), toast());
    }
}
