/*
 * Drives MainActivity under Robolectric through its tabs, its back-press exit and its start-up
 * work for a logged-in user. Tabs are moved from the radio bar, by swiping and by the static start
 * methods, whose recorded intents are fed back into the same running screen. A logged-in start
 * shows the first-login reward, a pop-up ad dialog and, after a minute of looper time, the
 * real-name reward. A later start with the "_user" prefs cleared must show the prize in the wallet
 * instead of a second dialog. The update check, the silent phone check and a connectivity
 * broadcast that reloads the user are also checked.
 */
package com.pelnotia.gamebox.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnotia.gamebox.GameBoxTestBase;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.account.UserCache;
import com.pelnotia.gamebox.service.DownloadService;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: tabs, its start intents, back to close, and what it does at start-up. */
public class MainActivityTest extends GameBoxTestBase {

    /**
     * The start methods only record an intent, so this takes the next recorded one and passes it
     * to newIntent on the same controller. Call it right after each start call, because it
     * consumes intents in the order they were started.
     */
    private static void deliver(ActivityController<MainActivity> main) {
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Finds the dialog by its class's simple name as tag. It returns null both when the dialog is
     * not added and when its view is not built yet, so it also works as a "shown yet?" test inside
     * waitFor.
     */
    private static String dialogText(MainActivity main, Class<? extends DialogFragment> dialog, int id) {
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialog.getSimpleName());
        return shown == null || shown.getView() == null ? null : ((TextView) shown.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void tabsSwitchByBarSwipeAndStartIntents() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pages = main.get().findViewById(R.id.vp_content);
        // Page 2 is the one the screen opens on.
        assertEquals(2, pages.getCurrentItem());

        ((RadioButton) main.get().findViewById(R.id.rb_game)).setChecked(true);
        // Checking the game button moves the pager to page 0. Swiping to page 4 then checks the
        // mine button, so bar and pager follow each other both ways.
        assertEquals(0, pages.getCurrentItem());
        pages.setCurrentItem(4);
        assertTrue(((RadioButton) main.get().findViewById(R.id.rb_mine)).isChecked());

        MainActivity.startWithTab(main.get(), 1);
        deliver(main);
        // Tab 1 maps straight to page 1.
        assertEquals(1, pages.getCurrentItem());
        MainActivity.startWithCircle(main.get(), 1);
        deliver(main);
        // startWithCircle lands on page 3; the 1 it is given is not the page index.
        assertEquals(3, pages.getCurrentItem());
        MainActivity.startGameArea();
        deliver(main);
        // startGameArea takes no context, yet its intent is delivered to this screen like the
        // others and selects page 0.
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // A first press only shows the exit tip in the toast's tv_text; the screen keeps running.
        assertFalse(main.isFinishing());
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        assertEquals(main.getString(R.string.tip_click_to_exit), tip.getText().toString());
        main.onBackPressed();
        // No time passes between the two presses, so the second one falls inside the two-second
        // window and finishes the screen.
        assertTrue(main.isFinishing());
        // Closing also stops DownloadService.
        assertEquals(DownloadService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void loggedInStartShowsRewardsAndPopUpNotice() {
        login("13800000002", "654321");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prize arrives after a server answer, so the test waits for the dialog's text before
        // reading it.
        waitFor(() -> dialogText(main, com.pelnotia.gamebox.ui.dialog.FirstLoginRewardDialog.class, R.id.tv_prize) != null);
        assertEquals("100 金豆 + 5 矿力", dialogText(main, com.pelnotia.gamebox.ui.dialog.FirstLoginRewardDialog.class, R.id.tv_prize));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PopUpAdDialog") != null);

        // the real-name reward is asked a minute later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Idling the main looper for 60 seconds runs the delayed real-name reward request.
        waitFor(() -> dialogText(main, com.pelnotia.gamebox.ui.dialog.CertificationRewardDialog.class, R.id.tv_reward) != null);
        assertEquals("50 金豆 + 3 矿力", dialogText(main, com.pelnotia.gamebox.ui.dialog.CertificationRewardDialog.class, R.id.tv_reward));

        // started again with the app's data cleared (as on another phone): the coin tab shows the
        // prize in the wallet, and the prize, asked again, is not given twice
        RuntimeEnvironment.getApplication().getSharedPreferences("_user", 0).edit().clear().commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The coin count of 100 matches the 100 of the first prize, which is now read from the
        // wallet.
        waitFor(() -> UserCache.getUserCache().isFirstLoginRewarded() && "100".equals(text(again, R.id.tv_coin_nums)));
        assertEquals("矿力 5", text(again, R.id.tv_mineral_power));
        // The flag set on the server side keeps the reward dialog from showing a second time.
        assertNull(dialogText(again, com.pelnotia.gamebox.ui.dialog.FirstLoginRewardDialog.class, R.id.tv_prize));
    }

    @Test
    public void updateAndPhoneChecksRunAndReconnectRefreshesUser() {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the update check on resume keeps the WeChat group code; the silent phone check ends verified
        waitFor(() -> AppCache.getAppCache().getWxqrImg().endsWith("/files/popup.png") && AppCache.getAppCache().isVerified());

        // Setting a different nickname makes the next wait pass only once the user has really been
        // fetched again.
        UserManager.getUser().nickname = "old";
        // The connectivity broadcast is what triggers that refresh of the user.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "测试用户".equals(UserManager.getUser().nickname));
    }
}
