/*
 * Exercises the coin tab of MainActivity and its daily sign-in: the balance and collectable
 * amounts, the task list and where its rows lead, and the sign-in record dialog. Most tests go
 * through openCoinTab, which logs in, starts the tab and waits until its data has loaded. Dialogs
 * are found through the fragment manager by their class's simple name. Lists are measured and laid
 * out by hand before view holders are asked for, because rows that were never laid out have no
 * holder. Coin totals are checked on a freshly started BeansWalletActivity, which reads the
 * balance again.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;
import com.pelnotia.gamebox.ui.dialog.SignInRecordDialog;
import com.pelnotia.gamebox.ui.dialog.SignInSuccessDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The coin tab (MainActivity opens on it) and the daily sign-in it offers.
 */
public class CoinHomeTest extends CoinTestBase {

    /**
     * Game coins reading 20 marks the page's first load as finished. The extra second on the main
     * looper lets delayed posts and animations run before a test reads anything.
     */
    private MainActivity openCoinTab() {
        login();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> "20".equals(text(main, R.id.tv_get_game_gold)));
        settle(1000);
        return main;
    }

    @Test
    public void showsBalanceCategoriesTasksAndCollectsThePot() {
        MainActivity main = openCoinTab();
        // The account starts at 500 coins, with 15 topline coins and 20 game coins waiting to be
        // collected.
        assertEquals("500", text(main, R.id.tv_coin_nums));
        assertEquals("15", text(main, R.id.tv_get_topline_gold));
        TextView circle = main.findViewById(R.id.tv_get_circle_gold);
        assertEquals("0", circle.getText().toString());
        // A zero amount leaves the circle's collect button disabled.
        assertFalse(circle.isEnabled());
        assertEquals("1金豆≈0.1元", text(main, R.id.tv_notice));
        // The task adapter is attached only once its data arrives, so the test waits for it before
        // counting the four rows.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rcv_coin_tip)).getAdapter() != null);
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rcv_coin_tip)).getAdapter().getItemCount());

        TextView pot = main.findViewById(R.id.tv_get_mineral_gold);
        // The pot's amount arrives later than the rest of the page. Its button becomes clickable
        // only once the amount is 30.
        waitFor(() -> "30".equals(pot.getText().toString()));
        assertTrue(pot.isEnabled());
        pot.performClick();
        // The pot (pot service) and the category coins (get_valid_bean) are both collected, then the
        // page reloads: the balance holds them (500 + 30 + 20 + 15) and nothing is left to collect.
        waitFor(() -> "0".equals(text(main, R.id.tv_get_mineral_gold)) && "0".equals(text(main, R.id.tv_get_game_gold)));
        assertFalse(pot.isEnabled());
        // toast() reads the text view inside the latest toast's custom layout, not the toast's
        // plain message.
        assertEquals(main.getString(R.string.tip_recv_pot_success), toast());
        // The balance is read after a reload, so the test waits for 565 rather than asserting it
        // straight away.
        waitFor(() -> "565".equals(text(main, R.id.tv_coin_nums)));
        assertEquals("0", text(main, R.id.tv_get_topline_gold));
    }

    @Test
    public void taskLinksOpenTheGameAndNewsTabs() {
        MainActivity main = openCoinTab();
        RecyclerView tasks = main.findViewById(R.id.rcv_coin_tip);
        waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 4);
        // An exact width and an AT_MOST height of 4000 give all four rows room to bind. Without
        // this layout, findViewHolderForAdapterPosition returns null.
        tasks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        tasks.layout(0, 0, 1080, 4000);
        tasks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent the click started. A -1 here would mean the
        // showTab extra is missing. The first row asks for tab 0 and the second for tab 1.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("showTab", -1));
        tasks.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("showTab", -1));
    }

    @Test
    public void loggedOutShowsThePriceNotice() {
        // Without a login the tab still loads the price notice, so nothing else is waited for.
        MainActivity main = start(MainActivity.class);
        waitFor(() -> "1金豆≈0.1元".equals(text(main, R.id.tv_notice)));
    }

    @Test
    public void signsInForTodayFromTheRecordDialog() {
        MainActivity main = openCoinTab();
        // Not signed in today: the record dialog opens by itself and today's card can be taken.
        waitFor(() -> dialog(main, SignInRecordDialog.class) != null);
        SignInRecordDialog records = dialog(main, SignInRecordDialog.class);
        RecyclerView days = records.getView().findViewById(R.id.recyclerView);
        // The record holds seven day cards; the short settle lets them lay out before one is
        // clicked.
        waitFor(() -> rows(days) == 7);
        settle(100);
        // For this account today's card sits at position 2, which makes a streak of three once it
        // is signed.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();

        waitFor(() -> dialog(main, SignInSuccessDialog.class) != null);
        View success = dialog(main, SignInSuccessDialog.class).getView();
        // The success dialog shows the day's reward of 10 coins.
        assertEquals("+ 10" + main.getString(R.string.coin), text(success, R.id.tv_img_coin));
        // Signing clears the unsigned-in marker on the tab at once.
        assertEquals(View.GONE, main.findViewById(R.id.iv_un_sign_in_dot).getVisibility());
        // the record dialog behind counts the day just signed
        assertEquals("已连续签到3天", text(records.getView(), R.id.tv_durative_sign_in_count));

        success.findViewById(R.id.iv_close).performClick();
        settle(100);
        // Closing the success dialog also removes the record dialog beneath it.
        assertNull(dialog(main, SignInRecordDialog.class));
        // the day's coins are in the wallet
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        // 510 is the starting 500 plus the 10 coins just signed for.
        waitFor(() -> "510".equals(text(wallet, R.id.tv_balance)));
    }

    @Test
    public void theRecordDialogIsMadeAgainOnARotation() {
        MainActivity main = openCoinTab();
        waitFor(() -> dialog(main, SignInRecordDialog.class) != null);
        // recreated() saves the activity's state and restores it into a new instance through the
        // controller kept for it. The fragment manager then brings the dialog back under the same
        // tag.
        MainActivity turned = recreated(main);
        // A restored dialog fragment gets its view after it is attached, so the test waits for
        // both.
        waitFor(() -> dialog(turned, SignInRecordDialog.class) != null && dialog(turned, SignInRecordDialog.class).getView() != null);
        RecyclerView days = dialog(turned, SignInRecordDialog.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(days) == 7);
        settle(100);
        // The seventh day's reward is shown with a grouping comma.
        assertEquals("1,000" + main.getString(R.string.coin), text(days.findViewHolderForAdapterPosition(6).itemView, R.id.tv_coin_reward));
    }

    @Test
    public void theRecordDialogClosedBeforeItsRecordArrivesStaysClosed() {
        login();
        BeansWalletActivity from = start(BeansWalletActivity.class);
        // Old toasts are cleared so that the null check at the end sees only what this flow shows.
        ShadowToast.reset();
        // The link is followed and the dialog closed while this thread holds the monitor of
        // backendData(). Anything else that synchronizes on that object waits until the block
        // ends. The test then checks that neither the dialog nor a toast appears afterwards.
        synchronized (backendData()) {
            UrlHelper.handleDeepLink(from, "gameboxlink://SignIn", false);
            // settle(0) runs only the tasks already due on the main looper, without moving its
            // clock.
            settle(0);
            dialog(from, SignInRecordDialog.class).getView().findViewById(R.id.img_close).performClick();
            settle(0);
        }
        answered();
        assertNull(dialog(from, SignInRecordDialog.class));
        assertNull(toast());
    }

    /**
     * The fourth task row (position 3) is the sign-in task; its tag view shows whether it is done.
     * The list is laid out first so the holder exists.
     */
    private static TextView signInTask(MainActivity main) {
        RecyclerView tasks = main.findViewById(R.id.rcv_coin_tip);
        waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 4);
        tasks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        tasks.layout(0, 0, 1080, 4000);
        return tasks.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_tag);
    }

    @Test
    public void aSignInIsTheUsersOwnDoneTaskPowerAndCoinRecord() {
        // A different account from the default, one that has not signed in today.
        login("13800000005", "123456");
        MainActivity main = start(MainActivity.class);
        assertEquals("去完成", signInTask(main).getText().toString());
        waitFor(() -> dialog(main, SignInRecordDialog.class) != null);
        RecyclerView days = dialog(main, SignInRecordDialog.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows(days) == 7);
        settle(100);
        // For this account today's card is the first one, worth 5 coins as the records below show.
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> dialog(main, SignInSuccessDialog.class) != null);

        // the tab opened again: the task is done, and the day's mineral power counts (its screen)
        MainActivity again = start(MainActivity.class);
        TextView task = signInTask(again);
        assertEquals("已完成", task.getText().toString());
        // A done task shows its done label and can no longer be clicked.
        assertFalse(task.isEnabled());
        again.findViewById(R.id.tv_mineral_power).performClick();
        FragmentHolderActivity power = next(FragmentHolderActivity.class);
        // The sign-in alone gives this account 1 mineral power, formatted with the screen's own
        // string.
        String mine = ResourceUtils.getFormattedString(R.string.tip_my_mineral_power_, "1");
        waitFor(() -> mine.equals(text(power, R.id.tv_my_mpower)));

        // the asset records, from the coin box's wallet once loaded, hold today's sign-in only, and
        // no locked coins
        again.findViewById(R.id.box_coin).performClick();
        BeansWalletActivity wallet = next(BeansWalletActivity.class);
        // The wallet is fully loaded once act_beans is visible. The assets button is clicked only
        // after that.
        waitFor(() -> wallet.findViewById(R.id.act_beans).getVisibility() == View.VISIBLE);
        wallet.findViewById(R.id.btn_assets).performClick();
        FragmentHolderActivity records = next(FragmentHolderActivity.class);
        RecyclerView list = list(records.findViewById(R.id.simple_rcv_root));
        // Two rows: a date header for today, then the sign-in record itself.
        waitFor(() -> rows(list) == 2);
        // The list is laid out again now that its rows have arrived, so their view holders can be
        // fetched.
        list(records.findViewById(R.id.simple_rcv_root));
        assertEquals("今天", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals("签到奖励", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_title));
        assertEquals("+5", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_result));
        assertEquals(View.GONE, records.findViewById(R.id.ll_lock_coin).getVisibility());
    }
}
