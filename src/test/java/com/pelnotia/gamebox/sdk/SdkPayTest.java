/*
 * Drives EntryActivity with pay-command (2) intents built on SdkLoginTest's helpers, adding game
 * id, product name, price in fen and an extension string. It walks each pay option: the coupon
 * picker, coin pay through CoinPayActivity with the pay password set on the way, and the Alipay
 * and WeChat answers that arrive as CircleEvents on EventBus. Server data is read and changed
 * through reflection on BackendServer's static store map, so a test can alter a wallet after
 * login. Screens fill in after server replies, so each helper polls for a visible condition before
 * reading or clicking.
 */
package com.pelnotia.gamebox.sdk;

import static com.pelnotia.gamebox.sdk.SdkLoginTest.GAME_PACKAGE;
import static com.pelnotia.gamebox.sdk.SdkLoginTest.result;
import static com.pelnotia.gamebox.sdk.SdkLoginTest.sdkIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.opensdk.EntryActivity;
import com.pelnotia.gamebox.opensdk.ui.CoinPayActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;
import org.robolectric.shadows.ShadowToast;

/** A game asks the app to pay: pay options, coin pay with the pay password, Alipay (unpaid). */
public class SdkPayTest extends GameBoxTestBase {

    static EntryActivity payEntry() {
        // The default order is 1000 fen, which shows as 10.00元 once Alipay is chosen.
        return payEntry(1000);
    }

    /**
     * Prices are in fen: 3000 is shown as 30.00元, and as 30 coins when paid in coins.
     */
    static EntryActivity payEntry(int priceFen) {
        Intent intent = sdkIntent(2, GAME_PACKAGE).putExtra("_hmpay_game_id", "101")
                .putExtra("_hmpay_product_name", "60钻石").putExtra("_hmpay_price", priceFen)
                .putExtra("_hmpay_extend", "role=7");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, intent).setup().get();
        // pay/check answered: rate and usable coupons shown
        waitFor(() -> entry.findViewById(R.id.tv_coupon) != null && text(entry, R.id.tv_coupon).endsWith("张可用"));
        return entry;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until from has started an activity, checks its class, then builds and sets up an
     * activity from that same intent so the test can drive it. getNextStartedActivity consumes the
     * intent, so the next call sees the next start.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits for both the fragment and its view, since a dialog fragment can be found by tag before
     * its view has been created.
     */
    static View dialog(FragmentActivity activity, String tag) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The stand-in's wallet of the user. */
    @SuppressWarnings("unchecked")
    static JsonObject wallet(int userId) throws Exception {
        // Reads the private static store field by reflection and scans the coin_wallets array for
        // the matching user_id. The object returned sits inside the map, so editing it changes the
        // stored wallet.
        Field store = BackendServer.class.getDeclaredField("store");
        store.setAccessible(true);
        for (JsonElement w : ((Map<String, JsonElement>) store.get(null)).get("coin_wallets").getAsJsonArray()) {
            if (w.getAsJsonObject().get("user_id").getAsInt() == userId) return w.getAsJsonObject();
        }
        // Asking for a user who has no wallet fails the test here.
        throw new AssertionError("no wallet of user " + userId);
    }

    static String toast() {
        // Returns the text of the latest toast's tv_text view, or null when no toast has been
        // shown.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /** Opens the coupon picker, checks it lists n coupons, and picks the one at position. */
    static void pickCoupon(EntryActivity entry, int n, int position) {
        entry.findViewById(R.id.tv_coupon).performClick();
        waitFor(() -> entry.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) entry.findViewById(R.id.recycler_view)).getAdapter().getItemCount() >= n);
        RecyclerView coupons = entry.findViewById(R.id.recycler_view);
        assertEquals(n, ((BaseRecyclerAdapter<?>) coupons.getAdapter()).getDataCount());
        // Measuring and laying out the list at 1080 by 2000 creates its view holders; without a
        // layout, findViewHolderForAdapterPosition would find none.
        coupons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        coupons.layout(0, 0, 1080, 2000);
        coupons.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The picker counts as closed once its list is gone from the entry.
        waitFor(() -> entry.findViewById(R.id.recycler_view) == null);
    }

    @Test
    public void paysByCoinsWithThePayPasswordSetOnTheWay() throws Exception {
        login("13800000003", "123456");
        EntryActivity entry = payEntry(3000);
        // a 30-yuan order of game 101 meets user 3's 满10减2 and 满20减5 (not 满50减10, nor game 1's 满10减3)
        assertEquals("2张可用", text(entry, R.id.tv_coupon));
        assertEquals("60钻石", text(entry, R.id.tv_product_name));
        assertEquals("30.00元", text(entry, R.id.tv_price));
        assertEquals("30金豆", text(entry, R.id.tv_need_pay));

        // the coupon picker offers them; one lowers the price
        pickCoupon(entry, 2, 1);
        assertEquals("-5￥", text(entry, R.id.tv_coupon));
        assertEquals("25金豆", text(entry, R.id.tv_need_pay));

        // coins the wallet got since the login (on another device) show on the coin pay page
        wallet(3).addProperty("balance", 700);
        entry.findViewById(R.id.tv_go).performClick();
        CoinPayActivity coinPay = next(entry, CoinPayActivity.class);
        assertEquals("25金豆", text(coinPay, R.id.tv_price));
        waitFor(() -> "700".equals(text(coinPay, R.id.tv_balance)));

        // no pay password yet: the app offers its own screen to set one
        coinPay.findViewById(R.id.btn_pay).performClick();
        // The tip's right button leads to SetPayPasswordActivity.
        dialog(coinPay, "TipDialog").findViewById(R.id.btn_right).performClick();
        SetPayPasswordActivity set = next(coinPay, SetPayPasswordActivity.class);
        TextView edit = set.findViewById(R.id.edt_pay_password);
        edit.setText("135790");
        edit.setText("135790");
        // After the same six digits are entered twice, the password screen is expected to finish
        // on its own.
        waitFor(set::isFinishing);

        coinPay.findViewById(R.id.btn_pay).performClick();
        ((TextView) dialog(coinPay, "InputPayPasswordDialog").findViewById(R.id.edt_pay_password)).setText("111222");
        waitFor(() -> "支付密码错误(2058)".equals(toast()));
        assertFalse(entry.isFinishing());

        ((TextView) dialog(coinPay, "InputPayPasswordDialog").findViewById(R.id.edt_pay_password)).setText("135790");
        waitFor(entry::isFinishing);
        assertTrue(coinPay.isFinishing());
        Bundle result = result(entry);
        assertEquals(2, result.getInt("_hmmessage_command_type"));
        assertEquals(0, result.getInt("_hmboxapi_baseresp_errcode"));
        // The error string is expected to hold a 13-digit number.
        assertTrue(result.getString("_hmboxapi_baseresp_errstr").matches("\\d{13}"));
        assertEquals("tx-2", result.getString("_hmboxapi_baseresp_transaction"));
    }

    @Test
    public void offersTheCouponsClaimedInTheCouponCentreWithTheirShare() {
        login("13800000002", "654321");
        CouponCenterActivity center = Robolectric.buildActivity(CouponCenterActivity.class).setup().get();
        waitFor(() -> "收入囊中".equals(text(center, R.id.btn_to_receive)));
        center.findViewById(R.id.btn_to_receive).performClick();
        // Claiming is complete when the button changes from 收入囊中 to 已领取.
        waitFor(() -> "已领取".equals(text(center, R.id.btn_to_receive)));

        // a 60-yuan order meets both (新人5元券 满50, 新人8.5折券); the discount takes 15% off
        EntryActivity entry = payEntry(6000);
        assertEquals("2张可用", text(entry, R.id.tv_coupon));
        pickCoupon(entry, 2, 1);
        // 15% of 60 yuan is 9, so the discount coupon shows -9 and leaves 51 coins, more than the
        // 5-yuan coupon would take off.
        assertEquals("-9￥", text(entry, R.id.tv_coupon));
        assertEquals("51金豆", text(entry, R.id.tv_need_pay));
    }

    @Test
    public void alipayAnswersUnpaidAndClosingTellsTheGame() {
        login("13800000003", "123456");
        EntryActivity entry = payEntry();
        // A 10-yuan order leaves one of user 3's coupons usable.
        assertEquals("1张可用", text(entry, R.id.tv_coupon));
        entry.findViewById(R.id.rb_alipay).performClick();
        assertEquals("10.00元", text(entry, R.id.tv_need_pay));

        PayEvents events = new PayEvents();
        // The subscriber is registered before go is tapped so that the pay result event is not
        // missed.
        EventBus.getDefault().register(events);
        entry.findViewById(R.id.tv_go).performClick();
        // the order is made, then Alipay answers unpaid: the pay page stays for another try
        waitFor(() -> events.last != null);
        EventBus.getDefault().unregister(events);
        // -2 is the code expected for the unpaid answer, and closing the entry later returns the
        // same -2 as its errcode.
        assertEquals(-2, events.last.what);
        assertTrue(events.last.obj.toString().length() > 0);
        waitFor(() -> true);
        assertFalse(entry.isFinishing());

        entry.findViewById(R.id.iv_close).performClick();
        assertTrue(entry.isFinishing());
        // Closing the unpaid page sends the game a result rather than leaving the request without
        // an answer.
        assertEquals(-2, result(entry).getInt("_hmboxapi_baseresp_errcode"));
    }

    @Test
    public void aWechatPayAnswerReachesThePayPage() {
        login("13800000003", "123456");
        EntryActivity entry = payEntry();
        entry.findViewById(R.id.rb_wechat).performClick();
        PayEvents events = new PayEvents();
        EventBus.getDefault().register(events);
        entry.findViewById(R.id.tv_go).performClick();
        // the order is made; no WeChat app takes the request here
        waitFor(() -> events.last != null);
        // The first event carries the order; clearing last means the next event observed comes
        // from the WeChat answer.
        String order = events.last.obj.toString();
        events.last = null;
        // WeChat's answer for that order, unpaid, comes through WXPayEntryActivity
        PayResp resp = new PayResp();
        resp.errCode = -2;
        // extData is set to that order, and the next event is expected to carry the same order
        // back.
        resp.extData = order;
        wechatAnswers(resp, WXPayEntryActivity.class);
        EventBus.getDefault().unregister(events);
        assertEquals(-2, events.last.what);
        assertEquals(order, events.last.obj);
        assertFalse(entry.isFinishing());
    }

    @Test
    public void anOrderSentDuringTheLoginIsTheOneShown() {
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class, sdkIntent(2, GAME_PACKAGE)
                .putExtra("_hmpay_game_id", "101").putExtra("_hmpay_product_name", "60钻石").putExtra("_hmpay_price", 1000)).setup();
        // The first order of 10 yuan is stopped while the login happens.
        controller.pause().stop();
        login("13800000003", "123456");
        // the game sends a new order before the entry is back from the login screen
        controller.newIntent(sdkIntent(2, GAME_PACKAGE).putExtra("_hmpay_game_id", "101")
                .putExtra("_hmpay_product_name", "300钻石").putExtra("_hmpay_price", 3000));
        // The 30-yuan intent is delivered while the entry is stopped, and the page is expected to
        // show that later order after restart.
        controller.restart().resume();
        EntryActivity entry = controller.get();
        waitFor(() -> entry.findViewById(R.id.tv_product_name) != null);
        assertEquals("300钻石", text(entry, R.id.tv_product_name));
        assertEquals("30.00元", text(entry, R.id.tv_price));
    }

    /** The pay results the app posts (PayManager, CoinPayActivity). */
    public static class PayEvents {
        /**
         * Volatile so that a value written on the posting thread is seen by the test's polling
         * thread.
         */
        volatile CircleEvent last;

        @Subscribe
        public void onPayResult(CircleEvent event) {
            last = event;
        }
    }
}
