/*
 * Sends red packets through the app's screens and checks what the backend reports afterwards.
 * setPayPassword stores the password that the sending tests later enter. sendScreen reaches the
 * send screen from the waiting list once the user is verified and the usable amount of 1000 shows.
 * enterPayPassword fills the pay dialog, which payDialog finds by its fragment tag. The tests
 * cover a packet to another user, tried first with a wrong password and then taken by that user
 * after a second login, the checks on amount and own number, and a packet split among a circle's
 * members.
 */
package com.pelnotia.gamebox.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.ui.pay.SetPayPasswordActivity;
import com.pelnotia.gamebox.ui.redpacket.ChooseCircleActivity;
import com.pelnotia.gamebox.ui.redpacket.ChooseMembersActivity;
import com.pelnotia.gamebox.ui.redpacket.DismantlRedEnvelopeActivity;
import com.pelnotia.gamebox.ui.redpacket.RedPacketRecordActivity;
import com.pelnotia.gamebox.ui.redpacket.RedpacketDetailActivity;
import com.pelnotia.gamebox.ui.redpacket.SendMultipleRedPacketActivity;
import com.pelnotia.gamebox.ui.redpacket.SendRedPacketActivity;
import com.pelnotia.gamebox.view.PayPsdEditView;

import org.junit.Test;

/** Sending red packets to a user and to a circle's members: quota, pay password, own number. */
public class SendRedPacketTest extends CirclesTestBase {

    /** Sets the pay password on the app's own screen, entering it twice. */
    static void setPayPassword(String password) {
        SetPayPasswordActivity set = build(SetPayPasswordActivity.class, new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SetPayPasswordActivity.class));
        PayPsdEditView edit = set.findViewById(R.id.edt_pay_password);
        edit.setText(password);
        edit.setText(password);
        // The screen finishing shows that both entries matched and the password was accepted.
        waitFor(set::isFinishing);
    }

    /** The send screen, from the waiting red packets' "send" button. */
    static SendRedPacketActivity sendScreen() {
        waitFor(() -> AppCache.getAppCache().isVerified());
        DismantlRedEnvelopeActivity waiting = RedPacketTest.waiting(null);
        waiting.findViewById(R.id.btn_send_redpack).performClick();
        SendRedPacketActivity send = next(SendRedPacketActivity.class);
        // The usable amount arrives after the screen opens. 1000 is the figure before any send,
        // and it drops by the amount sent.
        waitFor(() -> text(content(send), R.id.tv_usable_coin).contains("1000"));
        return send;
    }

    static Fragment payDialog(FragmentActivity activity) {
        // Returns null while no pay dialog is shown, which both enterPayPassword and the tests'
        // waits for the dialog to close rely on.
        return activity.getSupportFragmentManager().findFragmentByTag("InputPayPwdForRedPacketDialog");
    }

    static void enterPayPassword(FragmentActivity activity, String password) {
        // Waits for both the fragment and its view, since the fragment can be added before its
        // view exists. No confirm button is clicked: the tests rely on setting the text alone to
        // submit.
        waitFor(() -> payDialog(activity) != null && payDialog(activity).getView() != null);
        ((EditText) payDialog(activity).getView().findViewById(R.id.edt_pay_password)).setText(password);
    }

    @Test
    public void sendsToAUserAfterAWrongPayPassword() {
        login();
        setPayPassword("258147");
        SendRedPacketActivity send = sendScreen();
        ((EditText) send.findViewById(R.id.edt_aidou_account_number)).setText("other");
        ((EditText) send.findViewById(R.id.edt_amount)).setText("10");

        send.findViewById(R.id.btn_send).performClick();
        enterPayPassword(send, "111222");
        // The wrong password comes back as error 2058 in a toast and the dialog closes, so the
        // second send opens a new one.
        waitFor(() -> "支付密码错误(2058)".equals(toast()));
        waitFor(() -> payDialog(send) == null);

        send.findViewById(R.id.btn_send).performClick();
        enterPayPassword(send, "258147");
        waitFor(send::isFinishing);
        assertEquals(str(R.string.send_success), toast());
        waitFor(() -> payDialog(send) == null);
        // the packet counts in the month's quota
        DismantlRedEnvelopeActivity waiting = RedPacketTest.waiting(null);
        waiting.findViewById(R.id.btn_send_redpack).performClick();
        SendRedPacketActivity again = next(SendRedPacketActivity.class);
        // 1000 before, minus the 10 just sent, leaves 990.
        waitFor(() -> text(content(again), R.id.tv_usable_coin).contains("990"));
        // the packet is stored: it heads the sent records, whose total counts it
        View sentTab = RedPacketTest.recordTabs(build(RedPacketRecordActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), RedPacketRecordActivity.class))).get(1);
        // Two sent rows with the new packet first; with no message entered, its title is the
        // default greeting.
        RecyclerView sent = list(sentTab, 2);
        assertEquals("-10", text(row(sent, 0), R.id.tv_coin));
        assertEquals(str(R.string.red_packet_sentiment_default), text(row(sent, 0), R.id.tv_title));
        // The total of 30 is the 20 sent in the stored data plus this 10.
        assertEquals("30", text(sentTab, R.id.tv_redpacket_count));
        // it waits for the user it was sent to
        com.pelnotia.gamebox.user.UserManager.onLogout();
        login("13800000002", "654321");
        DismantlRedEnvelopeActivity otherWaiting = RedPacketTest.waiting(null);
        RecyclerView forOther = list(content(otherWaiting), 1);
        assertEquals(str(R.string.red_packet_sentiment_default), text(row(forOther, 0), R.id.tv_title));
        // taking its only share: the received record's detail shows the take, all taken, best luck
        row(forOther, 0).findViewById(R.id.btn_dismantling).performClick();
        otherWaiting.findViewById(R.id.iv_stamp).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next(RedpacketDetailActivity.class);
        View receivedTab = RedPacketTest.recordTabs(build(RedPacketRecordActivity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), RedPacketRecordActivity.class))).get(0);
        // The detail is opened from the received tab's first row, and the activity started by the
        // stamp is only consumed by the next call above.
        row(list(receivedTab, 1), 0).performClick();
        RedpacketDetailActivity detail = next(RedpacketDetailActivity.class);
        RecyclerView takers = list(content(detail), 1);
        assertEquals(str(R.string.best_of_luck), text(row(takers, 0), R.id.tv_result));
        // With one share the taker gets all 10 coins, is marked best luck, and the packet reads as
        // fully taken.
        waitFor(() -> "1个红包已被领完".equals(text(content(detail), R.id.tv_redpacket_detail)));
        assertEquals("10", text(content(detail), R.id.tv_coin));
    }

    @Test
    public void refusesAmountsOverTheQuotaAndOwnNumber() {
        login();
        SendRedPacketActivity send = sendScreen();
        ((EditText) send.findViewById(R.id.edt_amount)).setText("300");
        // 300 shows the warning and disables send, while 150 enables it again.
        assertEquals(View.VISIBLE, send.findViewById(R.id.tv_incorrect_tip).getVisibility());
        assertFalse(send.findViewById(R.id.btn_send).isEnabled());
        ((EditText) send.findViewById(R.id.edt_amount)).setText("150");
        assertTrue(send.findViewById(R.id.btn_send).isEnabled());

        ((EditText) send.findViewById(R.id.edt_aidou_account_number)).setText("test");
        send.findViewById(R.id.btn_send).performClick();
        assertEquals(str(R.string.tip_cannot_send_redpacket_to_self), toast());
    }

    @Test
    public void sendsToACirclesMembers() {
        login();
        setPayPassword("258147");
        SendRedPacketActivity send = sendScreen();
        send.findViewById(R.id.tv_send_multiple_red_packet).performClick();
        SendMultipleRedPacketActivity multi = nextForResult(send, SendMultipleRedPacketActivity.class);

        multi.findViewById(R.id.tv_choose_circle).performClick();
        ChooseCircleActivity choose = nextForResult(multi, ChooseCircleActivity.class);
        RecyclerView circles = choose.findViewById(R.id.swipe_target);
        // The list is measured and laid out inline, as in itemAt, so that row 0 has a view holder
        // to click.
        waitFor(() -> circles.getAdapter().getItemCount() == 2);
        circles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        circles.layout(0, 0, 1080, 2000);
        circles.findViewHolderForAdapterPosition(0).itemView.performClick();
        choose.findViewById(R.id.tv_title_right).performClick();
        returnResult(multi, choose);

        multi.findViewById(R.id.rl_members_or_num).performClick();
        ChooseMembersActivity members = nextForResult(multi, ChooseMembersActivity.class);
        // Waits for the circle's three members before choosing all of them; the member label then
        // reads a count of 3.
        list(content(members), 3);
        members.findViewById(R.id.btn_choose_all).performClick();
        members.findViewById(R.id.tv_title_right).performClick();
        returnResult(multi, members);
        assertEquals(multi.getString(R.string.member_x_count, 3), text(content(multi), R.id.tv_member_num));

        ((EditText) multi.findViewById(R.id.ed_total_money)).setText("30");
        multi.findViewById(R.id.btn_send).performClick();
        enterPayPassword(multi, "258147");
        waitFor(multi::isFinishing);
        assertEquals(str(R.string.send_success), toast());
        // The multi-send result reaches the single send screen, which then finishes as well.
        returnResult(send, multi);
        assertTrue(send.isFinishing());
    }
}
