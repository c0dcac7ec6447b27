/*
 * Covers the beans wallet and coin sending with the default account, which holds 500 coins. It
 * checks the wallet's balance and address, its asset records, a send refused above the balance,
 * and a send that succeeds only with the right pay password. The successful send needs
 * setPayPassword from the base class, which sets PAY_PASSWORD through the app's own screen. After
 * a send the balance is checked on a newly started wallet, so it is read fresh.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;
import com.pelnotia.gamebox.ui.coin.CoinSendActivity;

import org.junit.Test;

/**
 * The beans wallet (balance and address), its asset records, and sending coins by pay password.
 */
public class CoinWalletTest extends CoinTestBase {

    @Test
    public void walletShowsBalanceAndOpensTheRecords() {
        login();
        // the account answers the wallet's balance too
        assertEquals(500, com.pelnotia.gamebox.user.UserManager.getUser().bgcc_balance);
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        waitFor(() -> "500".equals(text(wallet, R.id.tv_balance)));
        assertEquals("AcGPK861egAnrcWH6NXTQHfDCx7pmoDRaL", text(wallet, R.id.tv_address_code));

        wallet.findViewById(R.id.btn_assets).performClick();
        FragmentHolderActivity records = next(FragmentHolderActivity.class);
        // The records screen shows its own count of 800, not the wallet's 500.
        waitFor(() -> "800".equals(text(records, R.id.tv_coin_count)));
        RecyclerView list = list(records.findViewById(R.id.simple_rcv_root));
        // Position 0 is a date header and position 1 a record. The list is laid out again once at
        // least six rows have arrived.
        waitFor(() -> rows(list) >= 6);
        list(records.findViewById(R.id.simple_rcv_root));
        assertEquals("2024-05-02", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals("+10", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_result));
    }

    @Test
    public void sendAboveTheBalanceIsRefused() {
        login();
        CoinSendActivity send = start(CoinSendActivity.class);
        waitFor(() -> "500".equals(text(send, R.id.tv_available_balance)));
        // "All" keeps 0.1 back for the fee.
        send.findViewById(R.id.btn_all).performClick();
        // 499.9 is the 500 balance less the 0.1 fee.
        assertEquals("499.9", text(send, R.id.tv_balance_value));

        ((EditText) send.findViewById(R.id.tv_address_value)).setText("AH4vwAeAVpNxPnNsyXZJDm8Q8bS43FGmpr");
        ((EditText) send.findViewById(R.id.tv_balance_value)).setText("500");
        ((EditText) send.findViewById(R.id.edt_pay_password)).setText(PAY_PASSWORD);
        // 500 is more than 499.9, the most the balance allows after the fee, so the send is
        // refused with the toast.
        send.findViewById(R.id.btn_send).performClick();
        assertEquals("发送金额不能超过余额+手续费", toast());
    }

    @Test
    public void sendsCoinsWithThePayPasswordOnly() {
        login();
        setPayPassword();
        CoinSendActivity send = start(CoinSendActivity.class);
        waitFor(() -> "500".equals(text(send, R.id.tv_available_balance)));
        ((EditText) send.findViewById(R.id.tv_address_value)).setText("AH4vwAeAVpNxPnNsyXZJDm8Q8bS43FGmpr");
        ((EditText) send.findViewById(R.id.tv_balance_value)).setText("100");
        ((EditText) send.findViewById(R.id.edt_pay_password)).setText("246813");
        send.findViewById(R.id.btn_send).performClick();
        // A wrong password is refused with error 2058 and the screen stays open for another try.
        waitToast("支付密码错误(2058)");
        assertFalse(send.isFinishing());

        ((EditText) send.findViewById(R.id.edt_pay_password)).setText(PAY_PASSWORD);
        send.findViewById(R.id.btn_send).performClick();
        // A successful send finishes the send screen.
        waitFor(send::isFinishing);
        assertEquals("发送成功", toast());
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        // 400 is 500 less the 100 sent; the fee does not show in this balance.
        waitFor(() -> "400".equals(text(wallet, R.id.tv_balance)));
    }

    @Test
    public void aUserWithoutAWalletStartsAtZero() {
        // An account that has no wallet yet.
        login("13800000006", "123456");
        // the wallet screen reads the balance: a first wallet at 0, not a logout
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        waitFor(() -> "0".equals(text(wallet, R.id.tv_balance)));
        // Reading a missing wallet yields a balance of 0 and leaves the user logged in.
        assertTrue(com.pelnotia.gamebox.user.UserManager.isLoggedIn());
    }
}
