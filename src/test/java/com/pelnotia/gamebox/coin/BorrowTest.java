/*
 * Exercises the loan and pledge screens for two users. The user logged in as 13800000030 holds 300
 * coins and may borrow and redeem. The default user holds 500 coins and is refused for lack of
 * diamond VIP. open reaches BorrowMoneyActivity through the deep link from the wallet and waits
 * for the expected quota, and records and borrowDialog are opened from that screen. For payment,
 * the test registers on EventBus only around the click that starts paying, and onPayResult keeps
 * the CircleEvent it receives.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.event.CircleEvent;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;
import com.pelnotia.gamebox.ui.dialog.BorrowDialog;
import com.pelnotia.gamebox.ui.dialog.RedeemDialog;
import com.pelnotia.gamebox.ui.user.BorrowMoneyActivity;
import com.pelnotia.gamebox.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/**
 * The diamond-VIP loan (BorrowMoneyActivity, BorrowDialog), its records, and the pledge page with
 * redeeming (MyPledgeFragment, RedeemDialog; the redeem fee goes through Alipay, which answers
 * unpaid).
 */
public class BorrowTest extends CoinTestBase {
    /**
     * Null until a CircleEvent arrives while the test is registered; the redeem test waits on it.
     */
    private CircleEvent payResult;

    @Subscribe
    public void onPayResult(CircleEvent event) {
        payResult = event;
    }

    /**
     * 800元 is the quota shown while no new loan has been taken.
     */
    private BorrowMoneyActivity open() {
        return open("800元");
    }

    /** BorrowMoneyActivity through its deep link, once it shows the user's loan quota. */
    private BorrowMoneyActivity open(String quota) {
        BeansWalletActivity from = start(BeansWalletActivity.class);
        // The deep link is handled from a started wallet activity, so BorrowMoneyActivity is the
        // next started activity.
        UrlHelper.handleDeepLink(from, "gameboxlink://BorrowMoney", false);
        BorrowMoneyActivity borrow = next(BorrowMoneyActivity.class);
        // The quota is filled in after the screen loads; callers pass the text they expect at that
        // point.
        waitFor(() -> quota.equals(text(borrow, R.id.tv_quota)));
        return borrow;
    }

    private static RecyclerView records(BorrowMoneyActivity borrow, int rows) {
        borrow.findViewById(R.id.tv_borrow_rcord).performClick();
        FragmentHolderActivity records = next(FragmentHolderActivity.class);
        RecyclerView list = list(records.findViewById(R.id.simple_rcv_root));
        waitFor(() -> rows(list) == rows);
        return list(records.findViewById(R.id.simple_rcv_root));
    }

    private static View borrowDialog(BorrowMoneyActivity borrow) {
        borrow.findViewById(R.id.btn_borrow_now).performClick();
        // The dialog's view is created after the fragment is added, so both are awaited.
        waitFor(() -> dialog(borrow, BorrowDialog.class) != null && dialog(borrow, BorrowDialog.class).getView() != null);
        return dialog(borrow, BorrowDialog.class).getView();
    }

    @Test
    public void diamondVipBorrowsWithinTheBalanceOnly() {
        login("13800000030", "123456");
        BorrowMoneyActivity borrow = open();
        View box = borrowDialog(borrow);
        EditText amount = box.findViewById(R.id.edt_amount);
        Button next = box.findViewById(R.id.btn_next);
        // The loan is checked against this coin balance of 300.
        waitFor(() -> com.pelnotia.gamebox.user.UserManager.getUser().bgcc_balance == 300);

        amount.setText("900");
        // 900 is cut to the quota of 800. The too-big tip still shows and next stays disabled,
        // because 800 exceeds the 300 balance.
        assertEquals("800", amount.getText().toString());
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, box.findViewById(R.id.tv_to_big).getVisibility());

        amount.setText("300");
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> box.findViewById(R.id.tv_borrow_success).getVisibility() == View.VISIBLE);
        next.performClick();
        // The second next closes the dialog. settle lets the quota refresh: 800 minus the 300
        // borrowed leaves 500.
        settle(100);
        assertNull(dialog(borrow, BorrowDialog.class));
        assertEquals("500元", text(borrow, R.id.tv_quota));
        // the loan is pledged with the coins
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        // The 300 coins are pledged for the loan, so the wallet shows 0.
        waitFor(() -> "0".equals(text(wallet, R.id.tv_balance)));
        // opened again: the quota left, and the loan last among the user's records
        RecyclerView list = records(open("500元"), 3);
        // The new loan is the third record, at position 2.
        assertEquals("300", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.tv_borrow));
    }

    @Test
    public void wechatAuthorizationIsTheUsers() {
        login("13800000002", "654321");
        BorrowMoneyActivity borrow = open("0元");
        assertEquals(borrow.getString(R.string.get_auth), text(borrow, R.id.tv_get_auth));
        borrow.findViewById(R.id.tv_get_auth).performClick();
        // Without WeChat installed the tap only shows a toast, so the answer is delivered through
        // WXEntryActivity instead.
        assertEquals(borrow.getString(R.string.tip_wechat_not_install), toast());
        // WeChat answers with a code through WXEntryActivity, which the app sends on
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-2";
        // errCode 0 is success in the WeChat SDK. After the code is sent on, a reopened screen
        // shows the authorized label.
        wechatAnswers(resp, WXEntryActivity.class);
        waitToast(borrow.getString(R.string.has_auth));
        BorrowMoneyActivity again = open("0元");
        waitFor(() -> borrow.getString(R.string.has_auth).equals(text(again, R.id.tv_get_auth)));
    }

    @Test
    public void aLoanNeedsDiamondVip() {
        login();
        View box = borrowDialog(open());
        waitFor(() -> com.pelnotia.gamebox.user.UserManager.getUser().bgcc_balance == 500);
        ((EditText) box.findViewById(R.id.edt_amount)).setText("300");
        box.findViewById(R.id.btn_next).performClick();
        // The default user has 500 coins but no diamond VIP, so the backend refuses with code 2063
        // and the success view stays hidden.
        waitToast("请先开通钻石VIP(2063)");
        assertEquals(View.GONE, box.findViewById(R.id.tv_borrow_success).getVisibility());
    }

    @Test
    public void showsLoanRecordsAndRefusesRedeemForALapsedVip() {
        login();
        BorrowMoneyActivity borrow = open();
        RecyclerView list = records(borrow, 2);
        assertEquals("200", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_borrow));

        borrow.findViewById(R.id.tv_my_pledge).performClick();
        FragmentHolderActivity pledge = next(FragmentHolderActivity.class);
        // The pledge view is polled until the fragment's layout exists and shows 200.
        waitFor(() -> pledge.findViewById(R.id.tv_pledge) != null && "200".equals(text(pledge, R.id.tv_pledge)));
        pledge.findViewById(R.id.btn_redeem_now).performClick();
        // The lapsed VIP is refused with a toast before any redeem dialog opens.
        assertEquals(pledge.getString(R.string.tip_dvip_outdate), toast());
        assertNull(dialog(pledge, RedeemDialog.class));
    }

    @Test
    public void diamondVipRedeemsUpToTheQuotaAndThePaymentStaysUnpaid() {
        login("13800000030", "123456");
        BorrowMoneyActivity borrow = open();
        borrow.findViewById(R.id.tv_my_pledge).performClick();
        FragmentHolderActivity pledge = next(FragmentHolderActivity.class);
        waitFor(() -> pledge.findViewById(R.id.tv_pledge) != null && "300".equals(text(pledge, R.id.tv_pledge)));
        pledge.findViewById(R.id.btn_redeem_now).performClick();
        waitFor(() -> dialog(pledge, RedeemDialog.class) != null && dialog(pledge, RedeemDialog.class).getView() != null);
        View box = dialog(pledge, RedeemDialog.class).getView();
        EditText amount = box.findViewById(R.id.edt_amount);
        amount.setText("250");
        // The field caps the entry, so 250 becomes 200.
        assertEquals("200", amount.getText().toString());

        box.findViewById(R.id.btn_next).performClick();
        // The first next shows the pay-way choice, and the second starts paying.
        waitFor(() -> box.findViewById(R.id.rg_pay_way).getVisibility() == View.VISIBLE);
        // Registration covers only the paying click, so no earlier event sets payResult. finally
        // unregisters even if the wait fails.
        EventBus.getDefault().register(this);
        try {
            box.findViewById(R.id.btn_next).performClick();
            waitFor(() -> payResult != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(-2, payResult.what);
        // settle gives the dialog time to react to the answer before its step is checked.
        settle(500);
        // Alipay answers unpaid: the dialog stays on the pay-way step.
        assertEquals(View.VISIBLE, box.findViewById(R.id.rg_pay_way).getVisibility());
        assertEquals(View.GONE, box.findViewById(R.id.tv_redeem_success).getVisibility());
    }
}
