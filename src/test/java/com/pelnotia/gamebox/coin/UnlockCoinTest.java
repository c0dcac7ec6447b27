/*
 * Drives the two unlock screens against the backend after logging in and checks the numbers they
 * show. The free-unlock test starts from 800 locked coins with a limit of 100. It requires the
 * rule box before a click unlocks anything, then opens the wallet and a fresh unlock screen to see
 * that the balance and the used-up limit persist. The paid-unlock test checks the amount rules,
 * the rule box and the fee in the pay dialog. It then checks that a failed payment leaves the
 * dialog open and the locked total unchanged.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;
import com.pelnotia.gamebox.ui.coin.FlexibleUnlockCoinActivity;
import com.pelnotia.gamebox.ui.coin.RegularUnLockCoinActivity;
import com.pelnotia.gamebox.ui.dialog.FlexibleUnlockPayDialog;

import org.junit.Test;

/**
 * Unlocking locked coins: the free unlock once the rule is accepted, and the paid (flexible)
 * unlock whose fee goes through Alipay, which answers unpaid.
 */
public class UnlockCoinTest extends CoinTestBase {

    @Test
    public void freeUnlockNeedsTheRuleThenUnlocksTheQuota() {
        login();
        RegularUnLockCoinActivity unlock = start(RegularUnLockCoinActivity.class);
        // The locked total loads asynchronously, so the test polls until it reads 800 before
        // asserting anything else.
        waitFor(() -> "800".equals(text(unlock, R.id.tv_lock_total_coin)));
        assertEquals("100", text(unlock, R.id.tv_current_time_unlock_coin_limit));
        TextView button = unlock.findViewById(R.id.tv_unlock_status);

        button.performClick();
        // With the rule box unchecked, the click only toasts the rule tip.
        assertEquals(unlock.getString(R.string.tip_regular_unlock_coin_rule), toast());

        ((CheckBox) unlock.findViewById(R.id.cb_rule)).setChecked(true);
        button.performClick();
        // The locked total drops by exactly the limit read earlier: 800 - 100 = 700.
        waitFor(() -> "700".equals(text(unlock, R.id.tv_lock_total_coin)));
        assertEquals("解锁成功", toast());
        assertFalse(button.isEnabled());
        assertEquals(unlock.getString(R.string.unlocked_2), button.getText().toString());
        // the quota moved to the balance and is used up
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        // A fresh wallet activity shows the balance as 600 after the unlock, rather than reusing
        // any state from the unlock screen.
        waitFor(() -> "600".equals(text(wallet, R.id.tv_balance)));
        RegularUnLockCoinActivity again = start(RegularUnLockCoinActivity.class);
        waitFor(() -> "700".equals(text(again, R.id.tv_lock_total_coin)));
        assertEquals("0", text(again, R.id.tv_current_time_unlock_coin_limit));
        assertFalse(again.findViewById(R.id.tv_unlock_status).isEnabled());
    }

    @Test
    public void paidUnlockChecksTheAmountAndStaysUnpaid() {
        login();
        FlexibleUnlockCoinActivity unlock = start(FlexibleUnlockCoinActivity.class);
        waitFor(() -> "800".equals(text(unlock, R.id.tv_lock_total_coin)));
        EditText coin = unlock.findViewById(R.id.edt_coin);

        // 250 is refused with the input tip while the rule box is still unchecked, so the amount
        // check runs before the rule check.
        coin.setText("250");
        unlock.findViewById(R.id.tv_unlock).performClick();
        assertEquals(unlock.getString(R.string.tip_input_unlock_coin), toast());
        // The field caps its own text: 900 is above the 800 locked, so it reads back as 800.
        coin.setText("900");
        assertEquals("800", coin.getText().toString());
        unlock.findViewById(R.id.tv_unlock).performClick();
        assertEquals(unlock.getString(R.string.tip_flexible_unlock_coin_rule), toast());

        ((CheckBox) unlock.findViewById(R.id.cb_rule)).setChecked(true);
        unlock.findViewById(R.id.tv_unlock).performClick();
        FlexibleUnlockPayDialog pay = shown(unlock, FlexibleUnlockPayDialog.class);
        // The fee text is a formatted resource that holds markup, and stripping the tags lets it
        // match the plain text in the dialog; for the 800 entered, the fee is 40.
        assertEquals(unlock.getString(R.string.unlock_poundage, "40").replaceAll("<[^>]*>", ""),
                text(pay.getView(), R.id.tv_unlock_poundage));

        pay.getView().findViewById(R.id.tv_goto_pay).performClick();
        // The payment answers unpaid, so the pay-fail toast arrives later and the test waits for
        // it instead of reading the latest toast.
        waitToast(unlock.getString(R.string.pay_fail));
        assertNotNull(dialog(unlock, FlexibleUnlockPayDialog.class));
        assertEquals("800", text(unlock, R.id.tv_lock_total_coin));
    }
}
