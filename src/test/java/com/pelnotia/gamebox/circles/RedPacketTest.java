/*
 * Covers the circle red packet screens: the list of packets waiting to be opened, opening one and
 * landing on its detail, a packet's detail with its takers, the receive QR code with an amount,
 * and the received and sent record tabs. waiting builds the waiting-list screen as a push would,
 * and recordTabs is shared with SendRedPacketTest. The backend data gives packet RP1001 five
 * shares of 10 coins with one already taken, and RP1003 is refused as expired. The asserted counts
 * and balances follow from that data.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;
import com.pelnotia.gamebox.ui.dialog.InputDialog;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;
import com.pelnotia.gamebox.ui.redpacket.RedPacketRecordActivity;
import com.pelnotia.gamebox.ui.redpacket.RedpacketDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.RedpacketQrcodeActivity;
import com.pelnotia.gamebox.ui.redpacket.RedpacketRecordListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Waiting red packets, opening one, a packet's takers, the receive QR code and the records. */
public class RedPacketTest extends CirclesTestBase {

    /** What DismantlRedEnvelopeActivity.start(needOpen) starts (a push of a red packet). */
    static DismantlRedEnvelopeActivity waiting(String needOpen) {
        // needOpen may be null, as most tests pass it. A packet number makes the screen open that
        // packet by itself once its list has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DismantlRedEnvelopeActivity.class).putExtra("needOpen", needOpen);
        return build(DismantlRedEnvelopeActivity.class, intent);
    }

    @Test
    public void opensAWaitingPacket() {
        login();
        DismantlRedEnvelopeActivity waiting = waiting(null);
        // The list holds two rows: row 1 is the packet whose title is checked, and row 0 is the
        // one opened below.
        RecyclerView list = list(content(waiting), 2);
        assertEquals("圈友小明的红包", text(row(list, 1), R.id.tv_title));

        row(list, 0).findViewById(R.id.btn_dismantling).performClick();
        // A row's open button shows the open-packet box with the sender's info, and tapping the
        // stamp then opens the packet.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.box_open_redpacket).getVisibility());
        assertTrue(text(content(waiting), R.id.tv_redpacket_info).startsWith("另一个用户(other)"));
        waiting.findViewById(R.id.iv_stamp).performClick();
        // The detail activity starts only after the open request answers, so the test waits for a
        // started activity before calling next.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RedpacketDetailActivity detail = next(RedpacketDetailActivity.class);
        assertEquals("恭喜发财，大吉大利", text(content(detail), R.id.tv_msg));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_dismantling).getVisibility());
        // one of the packet's 5 shares of 10 coins is the taker's
        BeansWalletActivity wallet = build(BeansWalletActivity.class, new Intent(RuntimeEnvironment.getApplication(), BeansWalletActivity.class));
        // 10 coins in five shares gives 2 per share, so the balance rises by 2 to 502, matching
        // the tv_coin value of 2 checked below.
        waitFor(() -> "502".equals(text(content(wallet), R.id.tv_balance)));

        // the take is recorded: the user is among the packet's takers, and it no longer waits
        Intent byNo = new Intent(RuntimeEnvironment.getApplication(), RedpacketDetailActivity.class)
                .putExtra("no", "RP1001").putExtra("type", 2);
        // Loading the same packet by number with type 2 reads it again from the backend. The user
        // is now the second taker, and the count goes from 1/5 to 2/5.
        RedpacketDetailActivity taken = build(RedpacketDetailActivity.class, byNo);
        RecyclerView takers = list(content(taken), 2);
        assertEquals("测试用户 test", text(row(takers, 1), R.id.tv_title));
        waitFor(() -> "已领取2/5个".equals(text(content(taken), R.id.tv_redpacket_detail)));
        assertEquals("2", text(content(taken), R.id.tv_coin));
        // A fresh waiting screen lists a single packet, the other one, because the taken packet no
        // longer waits.
        RecyclerView again = list(content(waiting(null)), 1);
        waitFor(() -> rows(again) == 1 && "圈友小明的红包".equals(text(row(again, 0), R.id.tv_title)));
    }

    /** A pushed packet opens by itself once the list holding it has loaded. */
    @Test
    public void opensThePushedPacket() {
        login();
        DismantlRedEnvelopeActivity waiting = waiting("RP1003");
        // With needOpen set, no tap is needed: the box becomes visible on its own after the list
        // loads.
        waitFor(() -> waiting.findViewById(R.id.box_open_redpacket).getVisibility() == View.VISIBLE);
        assertTrue(text(content(waiting), R.id.tv_redpacket_info).startsWith("圈友小明(xiaoming)"));
        // it has expired: opening it is refused and its row is marked expired
        waiting.findViewById(R.id.iv_stamp).performClick();
        // The backend refuses with an error code shown in the toast. Tapping row 1's open button
        // afterwards shows the out-of-date message in place of the sender info.
        waitFor(() -> "红包已过期(2075)".equals(toast()));
        row(list(content(waiting), 2), 1).findViewById(R.id.btn_dismantling).performClick();
        assertEquals(str(R.string.red_packet_out_of_date), text(content(waiting), R.id.tv_redpacket_info));
    }

    @Test
    public void showsAPacketWithItsTakers() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedpacketDetailActivity.class)
                .putExtra("no", "RP1001").putExtra("type", 2);
        RedpacketDetailActivity detail = build(RedpacketDetailActivity.class, intent);
        // The sender line is filled in only after the detail loads, so its length is awaited
        // before its text is compared.
        waitFor(() -> text(content(detail), R.id.tv_sender).length() > 0);
        assertEquals("来自圈子星海远征玩家圈(10301) 另一个用户(other)的红包", text(content(detail), R.id.tv_sender));
        assertEquals("已领取1/5个", text(content(detail), R.id.tv_redpacket_detail));
        // the user took none of it; no best luck while shares are left
        assertEquals(View.GONE, detail.findViewById(R.id.tv_coin).getVisibility());
        RecyclerView takers = list(content(detail), 1);
        assertEquals("圈友小明 xiaoming", text(row(takers, 0), R.id.tv_title));
        assertEquals(View.GONE, row(takers, 0).findViewById(R.id.tv_result).getVisibility());
    }

    @Test
    public void showsTheReceiveQrCodeWithAnAmount() {
        login();
        RedpacketQrcodeActivity qr = build(RedpacketQrcodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RedpacketQrcodeActivity.class));
        // The QR code image is already set when the screen is built, before any amount is chosen.
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());

        qr.findViewById(R.id.tv_set_amount).performClick();
        waitFor(() -> qr.getSupportFragmentManager().findFragmentByTag("InputDialog") != null);
        View input = ((InputDialog) qr.getSupportFragmentManager().findFragmentByTag("InputDialog")).getView();
        ((EditText) input.findViewById(R.id.edt_input)).setText("66");
        // Confirming 66 in the input dialog shows the amount under the code and turns the
        // set-amount label into the clear-amount action.
        input.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_coin_amount).getVisibility());
        assertEquals("66", text(content(qr), R.id.tv_coin_amount));
        assertEquals(str(R.string.clear_amount), text(content(qr), R.id.tv_set_amount));
    }

    /** The record screen's tabs: received, sent. */
    static java.util.List<View> recordTabs(RedPacketRecordActivity records) {
        // Collects the view of each RedpacketRecordListFragment in the order the fragment manager
        // lists them. Callers take index 0 as received and 1 as sent, so that order matters, and a
        // fragment without a created view adds null.
        java.util.List<View> tabs = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedpacketRecordListFragment) {
                tabs.add(f.getView());
            }
        }
        return tabs;
    }

    @Test
    public void showsReceivedAndSentRecords() {
        login();
        DismantlRedEnvelopeActivity waiting = waiting(null);
        // The title's right button opens a popup window. The latest popup's record entry opens
        // RedPacketRecordActivity.
        waiting.findViewById(R.id.tv_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_redpacket_record).performClick();
        java.util.List<View> tabs = recordTabs(next(RedPacketRecordActivity.class));
        RecyclerView received = list(tabs.get(0), 1);
        // Received amounts show with a plus sign and sent ones with a minus; the sent row also
        // reports how many of its shares were taken.
        assertEquals("+5", text(row(received, 0), R.id.tv_coin));
        RecyclerView sent = list(tabs.get(1), 1);
        assertEquals("-20", text(row(sent, 0), R.id.tv_coin));
        assertEquals("已领取2/4个", text(row(sent, 0), R.id.tv_result));
    }
}
