/*
 * Exercises the on-chain transfer screen and the address list that it opens in a
 * FragmentHolderActivity. openAddresses taps the wallet button and records the started Intent in
 * addressesIntent; the transfer test later replays that Intent as the request when it hands the
 * picked address back. addresses polls until the list has the expected row count. One test adds,
 * edits and deletes addresses, feeding each edit screen's OK result back to the holder by hand.
 * The other test picks an address, enters a code and an amount, and confirms with the pay
 * password.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.coin.UpLinkActivity;
import com.pelnotia.gamebox.ui.coin.WalletAddressEditActivity;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * On-chain transfer (UpLinkActivity) and its wallet addresses: list, add, edit, delete.
 */
public class WalletAddressTest extends CoinTestBase {
    /**
     * A well-formed address; the add test builds its invalid variants from it by replacing the
     * first character or the last four.
     */
    private static final String ADDRESS = "AH4vwAeAVpNxPnNsyXZJDm8Q8bS43FGmpr";

    /**
     * Set by openAddresses; only the transfer test reads it, to route the picked result back to
     * UpLinkActivity.
     */
    private Intent addressesIntent;

    private FragmentHolderActivity openAddresses(UpLinkActivity uplink) {
        uplink.findViewById(R.id.tv_wallet).performClick();
        // Peeking leaves the Intent in Robolectric's started-activity queue, so the next() call
        // below still sees it.
        addressesIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next(FragmentHolderActivity.class);
    }

    /**
     * Polls until the adapter holds count rows, then returns a new lookup of the list rather than
     * the instance it polled.
     */
    private RecyclerView addresses(FragmentHolderActivity holder, int count) {
        RecyclerView list = list(holder.findViewById(R.id.simple_rcv_root));
        waitFor(() -> rows(list) == count);
        return list(holder.findViewById(R.id.simple_rcv_root));
    }

    @Test
    public void addsEditsAndDeletesAddresses() {
        login();
        FragmentHolderActivity holder = openAddresses(start(UpLinkActivity.class));
        RecyclerView list = addresses(holder, 1);
        assertEquals("我的钱包", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));

        holder.findViewById(R.id.btn_add_address).performClick();
        WalletAddressEditActivity add = next(WalletAddressEditActivity.class);
        ((EditText) add.findViewById(R.id.edt_wallet_name)).setText("交易所");
        ((EditText) add.findViewById(R.id.edt_wallet_address)).setText("B" + ADDRESS.substring(1));
        // An address starting with B gets the starts-with-A tip.
        add.findViewById(R.id.btn_commit).performClick();
        assertEquals(add.getString(R.string.tip_wallet_address_startswith_A), toast());
        ((EditText) add.findViewById(R.id.edt_wallet_address)).setText(ADDRESS.substring(0, 30) + "xxxx");
        add.findViewById(R.id.btn_commit).performClick();
        assertEquals(add.getString(R.string.tip_wallet_address_err), toast());
        ((EditText) add.findViewById(R.id.edt_wallet_address)).setText(ADDRESS);
        add.findViewById(R.id.btn_commit).performClick();
        finished(add);
        assertEquals("添加成功", toast());
        // The add screen finishes with RESULT_OK, but Robolectric does not deliver it, so the next
        // line passes it to the holder.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(holder).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        // The request code of the add screen does not matter: any OK result reloads.
        list = addresses(holder, 2);
        // After the reload, the new entry is at position 0, ahead of the existing one.
        assertEquals("交易所", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        WalletAddressEditActivity edit = next(WalletAddressEditActivity.class);
        // The edit screen opened from a row is filled with that row's address, so only the name is
        // changed here.
        assertEquals(ADDRESS, text(edit, R.id.edt_wallet_address));
        ((EditText) edit.findViewById(R.id.edt_wallet_name)).setText("冷钱包");
        edit.findViewById(R.id.btn_commit).performClick();
        finished(edit);
        assertEquals("保存成功", toast());
        shadowOf(holder).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
        list = addresses(holder, 2);
        // The row count is already 2 before and after the rename, so the test polls on the first
        // row's name itself.
        waitFor(() -> "冷钱包".equals(text(addresses(holder, 2).findViewHolderForAdapterPosition(0).itemView, R.id.tv_name)));

        // A long press on the second row opens the delete confirmation; its right button confirms,
        // and the list drops back to one row.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        TipDialog confirm = shown(holder, TipDialog.class);
        confirm.getView().findViewById(R.id.btn_right).performClick();
        addresses(holder, 1);
    }

    @Test
    public void transfersOnChainWithACodeAndThePayPassword() {
        login();
        setPayPassword();
        UpLinkActivity uplink = start(UpLinkActivity.class);
        FragmentHolderActivity holder = openAddresses(uplink);
        RecyclerView list = addresses(holder, 1);
        // Tapping a row picks that address: the holder finishes with a result Intent instead of
        // opening the edit screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(holder.isFinishing());
        Intent picked = shadowOf(holder).getResultIntent();
        finished(holder);
        // The picked result is handed to UpLinkActivity together with the Intent captured when the
        // list was opened, since Robolectric does not route it.
        shadowOf(uplink).receiveResult(addressesIntent, Activity.RESULT_OK, picked);
        assertEquals("AerkQ1fgKrJvXQiMW43UzLyWgurYvkwaYR", text(uplink, R.id.edt_wallet_address));

        ((EditText) uplink.findViewById(R.id.edt_uplink_code)).setText("LC00000000000000000000000000000001");
        // Entering the code loads how many coins may be sent, 200 here.
        waitFor(() -> text(uplink, R.id.tv_can_uplink_coin).contains("200"));
        EditText amount = uplink.findViewById(R.id.edt_coin_nums);
        amount.setText("900");
        // The amount field caps input at the sendable 200, so 900 reads back as 200.
        assertEquals("200", amount.getText().toString());
        ((CheckBox) uplink.findViewById(R.id.cb_rule)).setChecked(true);
        assertTrue(uplink.findViewById(R.id.btn_send).isEnabled());

        uplink.findViewById(R.id.btn_send).performClick();
        InputPayPasswordDialog password = shown(uplink, InputPayPasswordDialog.class);
        ((EditText) password.getView().findViewById(R.id.edt_pay_password)).setText(PAY_PASSWORD);
        // Lets pending work run after the password is typed; the transfer then finishes the screen
        // and toasts success.
        settle(1500);
        waitFor(uplink::isFinishing);
        assertEquals(uplink.getString(R.string.tip_operation_success), toast());
    }
}
