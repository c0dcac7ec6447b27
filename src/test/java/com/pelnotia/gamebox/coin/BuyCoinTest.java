/*
 * Tests the coin purchase screen. open logs in, starts BuyCoinActivity and waits for the stock of
 * 200 to show. One test checks that a typed amount is cut to the stock and that an option above
 * the stock leaves nothing chosen. The other confirms with the rule box checked, catches the
 * CircleEvent posted on EventBus, and checks that no VIP reward dialog follows.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.ui.coin.BuyCoinActivity;
import com.pelnotia.gamebox.ui.dialog.VipRewardDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/**
 * Buying coins: the options and the stock limit, then paying through PayManager (Alipay's
 * stand-in answers unpaid, so no VIP upgrade follows).
 */
public class BuyCoinTest extends CoinTestBase {
    /**
     * Null until onPayResult receives an event while the test is registered.
     */
    private CircleEvent payResult;

    @Subscribe
    public void onPayResult(CircleEvent event) {
        payResult = event;
    }

    private BuyCoinActivity open() {
        login();
        BuyCoinActivity buy = start(BuyCoinActivity.class);
        waitFor(() -> "200".equals(text(buy, R.id.tv_coin_stock)));
        return buy;
    }

    @Test
    public void limitsTheAmountToTheStock() {
        BuyCoinActivity buy = open();
        EditText other = buy.findViewById(R.id.edt_other_amount);
        other.setText("500");
        // 500 is cut to the stock of 200, priced at 20.00元, which is 0.10 per coin.
        assertEquals("200", other.getText().toString());
        assertEquals("20.00元", text(buy, R.id.tv_other_money));

        // With nothing chosen, an option above the stock is not taken either.
        other.setText("");
        ((CheckBox) buy.findViewById(R.id.cb_rule)).setChecked(true);
        RecyclerView options = buy.findViewById(R.id.rcv_options);
        // AT_MOST lets the list wrap its options, and the layout pass binds rows so that position
        // 4 has a view holder.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, 2000);
        // With the custom amount cleared, clicking the fifth option, which is above the stock,
        // leaves nothing chosen, so confirm shows the empty-option tip.
        options.findViewHolderForAdapterPosition(4).itemView.performClick();
        buy.findViewById(R.id.btn_confirm).performClick();
        assertEquals(buy.getString(R.string.tip_empty_pay_option), toast());
    }

    @Test
    public void paysAnOptionThroughAlipayWhichStaysUnpaid() {
        BuyCoinActivity buy = open();
        EventBus.getDefault().register(this);
        try {
            ((CheckBox) buy.findViewById(R.id.cb_rule)).setChecked(true);
            // Confirming with the default option and the rule accepted starts the payment.
            // Registration spans only this step and is undone in finally.
            buy.findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> payResult != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(-2, payResult.what);
        assertNotNull(payResult.obj);
        settle(500);
        assertNull(dialog(buy, VipRewardDialog.class));
    }
}
