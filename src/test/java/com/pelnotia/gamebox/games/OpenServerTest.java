/*
 * Tests the open-server schedule screen and the server dialog on a game's detail. The schedule
 * test waits on each tab's data count: 6 in all, 2 today, 1 tomorrow and 5 over the next seven
 * days. It then checks that tapping a tomorrow row's info area starts GameDetailActivity with
 * gameId 1. The dialog test taps rows and checks that the highlighted date colour follows the tap.
 * For game 1 a tap asks the download service for game1.apk, while for game 2 it starts
 * SmallGameActivity. Last, the dialog is closed while the server answer is held back, and no
 * dialog or toast may follow.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.ui.dialog.OpenServiceInfoDialog;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.game.GameDetailInfoFragment;
import com.pelnotia.gamebox.ui.little_game.SmallGameActivity;
import com.pelnotia.gamebox.ui.server.OpenServerActivity;
import com.pelnotia.gamebox.ui.server.ServerAllFragment;
import com.pelnotia.gamebox.ui.server.ServerFuture7DayFragment;
import com.pelnotia.gamebox.ui.server.ServerTodayFragment;
import com.pelnotia.gamebox.ui.server.ServerTomorrowFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OpenServerTest extends GamesTestBase {

    /**
     * Counts the adapter's data rather than laid-out children, so rows beyond the screen height
     * still count.
     */
    private static int rows(View tab) {
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
    }

    @Test
    public void scheduleTabsListTheirServersAndARowOpensTheGame() {
        OpenServerActivity activity = Robolectric.buildActivity(OpenServerActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.item_server);
        View all = fragment(activity, ServerAllFragment.class).getView();
        // Each tab loads asynchronously after it is created, so every count is polled rather than
        // asserted at once.
        waitFor(() -> rows(all) == 6);
        pager.setCurrentItem(1);
        View today = fragment(activity, ServerTodayFragment.class).getView();
        waitFor(() -> rows(today) == 2);
        assertNotNull(row(today.findViewById(R.id.recycler_view), "S8 王者"));
        pager.setCurrentItem(2);
        View tomorrow = fragment(activity, ServerTomorrowFragment.class).getView();
        waitFor(() -> rows(tomorrow) == 1);
        pager.setCurrentItem(3);
        View week = fragment(activity, ServerFuture7DayFragment.class).getView();
        waitFor(() -> rows(week) == 5);
        // "S9 传说" must not be among the five rows of the seven-day tab.
        assertNull(row(week.findViewById(R.id.recycler_view), "S9 传说"));
        pager.setCurrentItem(2);

        // Only the row's server_info area is tapped. nextIntent reads the started intent without
        // building the detail screen.
        row(tomorrow.findViewById(R.id.recycler_view), "S2 银河").findViewById(R.id.server_info).performClick();
        Intent intent = nextIntent();
        assertEquals(GameDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("gameId", 0));
    }

    /**
     * Waits until the detail shows its server info, taps the dialog button, then idles the main
     * looper so the dialog fragment's transaction commits. It then waits until the dialog's list
     * has an adapter, meaning the servers have arrived.
     */
    private static OpenServiceInfoDialog serverDialog(GameDetailActivity detail) {
        waitFor(() -> detail.findViewById(R.id.server_info).getVisibility() == View.VISIBLE);
        fragment(detail, GameDetailInfoFragment.class).getView().findViewById(R.id.go_server_dlg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OpenServiceInfoDialog dialog = (OpenServiceInfoDialog) detail.getSupportFragmentManager().findFragmentByTag("OpenServiceInfoDialog");
        waitFor(() -> dialog.getView() != null && ((RecyclerView) dialog.getView().findViewById(R.id.open_service_list)).getAdapter() != null);
        return dialog;
    }

    private static int dateColor(RecyclerView list, String server) {
        return ((TextView) row(list, server).findViewById(R.id.open_service_date)).getCurrentTextColor();
    }

    @Test
    public void serverDialogMovesTheSelectionAndDownloadsOrLaunches() {
        GameDetailActivity detail = openDetail(1);
        RecyclerView list = serverDialog(detail).getView().findViewById(R.id.open_service_list);
        // The first server starts selected. The selected date is drawn in #027DB4, and the others
        // in #161823.
        assertEquals(Color.parseColor("#027DB4"), dateColor(list, "S1 星辰"));

        // For game 1 one tap both moves the selection and asks for a download. settle() lets the
        // list's change animation run so the rebound rows show their new colours.
        row(list, "S2 银河").performClick();
        settle();
        assertEquals(Color.parseColor("#027DB4"), dateColor(list, "S2 银河"));
        assertEquals(Color.parseColor("#161823"), dateColor(list, "S1 星辰"));
        // Action 0 with a URL ending in /files/game1.apk is the download request for game 1's
        // package.
        Intent download = nextDownloadStart();
        assertEquals(0, download.getIntExtra("action", -1));
        assertEquals(true, download.getStringExtra("url").endsWith("/files/game1.apk"));

        // the selection keeps moving with each tap
        row(list, "S1 星辰").performClick();
        settle();
        assertEquals(Color.parseColor("#027DB4"), dateColor(list, "S1 星辰"));
        assertEquals(Color.parseColor("#161823"), dateColor(list, "S2 银河"));

        // an H5 game is launched
        GameDetailActivity h5 = openDetail(2);
        RecyclerView h5List = serverDialog(h5).getView().findViewById(R.id.open_service_list);
        // Game 2's rows start SmallGameActivity instead of a download.
        row(h5List, "S1 方块").performClick();
        assertNotNull(next(SmallGameActivity.class));

        // closed before its servers arrive, the dialog stays closed and nothing is reported
        GameDetailActivity again = openDetail(1);
        waitFor(() -> again.findViewById(R.id.server_info).getVisibility() == View.VISIBLE);
        // Clears earlier toasts so the final null check only sees what happens after the dialog is
        // closed.
        ShadowToast.reset();
        // While this lock is held the server answer cannot arrive, so the dialog opens and is
        // closed with ic_close before it has any servers.
        synchronized (backendData()) {
            fragment(again, GameDetailInfoFragment.class).getView().findViewById(R.id.go_server_dlg).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            again.getSupportFragmentManager().findFragmentByTag("OpenServiceInfoDialog").getView().findViewById(R.id.ic_close).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        answered();
        // After answered(), the late answer must neither reopen the dialog nor raise a toast.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("OpenServiceInfoDialog"));
        assertNull(toast());
    }
}
