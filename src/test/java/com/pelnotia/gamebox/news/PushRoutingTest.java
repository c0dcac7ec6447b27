/*
 * Checks how PushActionActivity turns a push's JSON data into a started screen. route starts the
 * router with the data as an extra, asserts that it finishes itself, and returns the intent it
 * started, or null. The first test covers each page value, an unknown value and data that is not
 * JSON. The second shows a push through PushToast, taps its content and routes the resulting
 * intent.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Toast;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.helper.PushToast;
import com.pelnotia.gamebox.ui.circle.CircleMsgActivity;
import com.pelnotia.gamebox.ui.circle.CircleRecordListFragment;
import com.pelnotia.gamebox.ui.coin.RegularUnLockCoinActivity;
import com.pelnotia.gamebox.ui.common.MessageFragment;
import com.pelnotia.gamebox.ui.common.PushActionActivity;
import com.pelnotia.gamebox.ui.common.WebViewActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.DVipTryOpenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushRoutingTest extends NewsTestBase {

    /** Routes a push's data as a tap on it does, and answers the screen it opened. */
    private Intent route(String data) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushActionActivity.class).putExtra("data", data);
        PushActionActivity router = Robolectric.buildActivity(PushActionActivity.class, push).setup().get();
        // The router shows nothing itself: it must be finishing right after setup, whether or not
        // it started a screen.
        assertTrue(router.isFinishing());
        return nextStarted();
    }

    private void assertOpens(Class<?> screen, String data) {
        Intent opened = route(data);
        // The JSON data is the assertion message, naming the push that was routed wrongly.
        assertEquals(data, screen.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void eachPageValueOpensItsScreen() throws Exception {
        login();
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertOpens(WebViewActivity.class, "{\"page\":\"web\",\"url\":\"https://portal.example/news.html\"}");
        // A numeric gameId in the JSON is passed on as the int gameId extra, here 3.
        Intent game = route("{\"page\":\"gameDetail\",\"gameId\":3}");
        assertEquals(3, game.getIntExtra("gameId", -1));
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        Intent apply = route("{\"page\":\"circleApply\"}");
        // circleApply and the notice pages open a holder screen, so they are told apart by their
        // fragment extra, not by class name.
        assertEquals(CircleRecordListFragment.class, apply.getSerializableExtra("fragment"));
        assertOpens(CircleMsgActivity.class, "{\"page\":\"circleNotice\"}");
        Intent packet = route("{\"page\":\"redpacket\",\"red_packet_no\":\"RP1\"}");
        assertEquals(DismantlRedEnvelopeActivity.class.getName(), packet.getComponent().getClassName());
        // red_packet_no is passed on under the needOpen extra: RP1 here.
        assertEquals("RP1", packet.getStringExtra("needOpen"));
        assertEquals(MessageFragment.class, route("{\"page\":\"myNotice\"}").getSerializableExtra("fragment"));
        // An unknown page value falls back to MessageFragment, as myNotice does.
        assertEquals(MessageFragment.class, route("{\"page\":\"somethingNew\"}").getSerializableExtra("fragment"));
        assertOpens(DVipActivity.class, "{\"page\":\"dvip\"}");
        assertOpens(DVipTryOpenActivity.class, "{\"page\":\"dvip_try\"}");
        assertOpens(CouponCenterActivity.class, "{\"page\":\"coupon_center\"}");
        assertOpens(RegularUnLockCoinActivity.class, "{\"page\":\"unlock_coin\"}");
        // Data that is not JSON starts nothing, yet route has already asserted that the router
        // finished.
        assertNull(route("not json"));
    }

    @Test
    public void pushToastShowsAndATapRoutesIt() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        // The arguments are the title, the body and the data a tap will route.
        PushToast.show("新服开启", "星海远征 S2 开服", "{\"page\":\"coupon_center\"}");
        Toast toast = ShadowToast.getLatestToast();
        // The toast's custom view shows the title, then the body.
        assertEquals("[新服开启, 星海远征 S2 开服]", texts(toast.getView()).toString());
        // Tapping box_content starts PushActionActivity with the data, not the target itself. The
        // router is then built from that intent to reach the coupon centre.
        toast.getView().findViewById(R.id.box_content).performClick();
        Intent router = nextStarted();
        assertEquals(PushActionActivity.class.getName(), router.getComponent().getClassName());
        Robolectric.buildActivity(PushActionActivity.class, router).setup();
        assertEquals(CouponCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
