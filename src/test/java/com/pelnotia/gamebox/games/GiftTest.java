/*
 * Tests the gift screens by driving the app's own activities: the gift tab of a game's detail, the
 * gift centre reached from the game tab, and the user's own gift codes. Each test opens a screen
 * through the base helpers, waits for list rows to bind, then taps buttons and checks the toast,
 * the button text or state, whether the code box is shown, and the clipboard. Claims carry over to
 * later screens in the same test: a gift claimed in one detail screen shows as taken, with a
 * smaller share, when the detail is opened again. In the centre test, the gift codes list for the
 * logged-in account holds only that account's single claim.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.ui.common.MyGiftFragment;
import com.pelnotia.gamebox.ui.game.GameAreaFragment;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.game.GameDetailGiftFragment;
import com.pelnotia.gamebox.ui.gift.GiftCenterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GiftTest extends GamesTestBase {

    /**
     * Reads the first item of the primary clip as text. With nothing copied, getPrimaryClip
     * returns null and this throws, which fails the test.
     */
    private static String clipboard() {
        ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cb.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void gameGiftsShowRemainingShareAndClaimShowsAndCopiesTheCode() {
        login();
        // openDetail returns only once the game name is filled, so the pager and its gift page
        // exist when the page is switched below.
        GameDetailActivity activity = openDetail(1);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = fragment(activity, GameDetailGiftFragment.class).getView().findViewById(R.id.recycler_view);
        // Rows arrive asynchronously. row() lays the list out on every poll, so rows bound since
        // the last check are found.
        waitFor(() -> row(list, "星海至尊礼包") != null);
        View first = row(list, "星海新手礼包");
        // An unclaimed gift shows its remaining share ("40%" here) and keeps its code box hidden.
        assertNotNull(find(first, "40%"));
        assertEquals(View.GONE, first.findViewById(R.id.re_gift_code).getVisibility());

        // claiming the second gift reveals that row's code, not the first one's
        View second = row(list, "星海至尊礼包");
        // Only the second row's claim button is pressed. The claim answers asynchronously, so the
        // next line polls until that row's code box appears.
        second.findViewById(R.id.btn_progress).performClick();
        waitFor(() -> second.findViewById(R.id.re_gift_code).getVisibility() == View.VISIBLE);
        assertEquals("领取成功", toast());
        assertEquals(string(R.string.gift_is_get), ((TextView) second.findViewById(R.id.btn_progress)).getText().toString());
        // Checks the first row again to catch a claim that reveals the code in the wrong row.
        assertEquals(View.GONE, first.findViewById(R.id.re_gift_code).getVisibility());
        assertEquals("XHYZ-VIP-2233", ((TextView) second.findViewById(R.id.tv_gift_code)).getText().toString());
        second.findViewById(R.id.tv_copy_btn).performClick();
        assertEquals("XHYZ-VIP-2233", clipboard());
        // bound again, as when scrolled back, the row still shows the gift taken with its code
        list.getAdapter().notifyDataSetChanged();
        View rebound = row(list, "星海至尊礼包");
        assertEquals(string(R.string.gift_is_get), ((TextView) rebound.findViewById(R.id.btn_progress)).getText().toString());
        assertEquals(View.VISIBLE, rebound.findViewById(R.id.re_gift_code).getVisibility());

        // opened again: claimed, with one code less left (49 of 50)
        GameDetailActivity again = openDetail(1);
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list2 = fragment(again, GameDetailGiftFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> row(list2, "星海至尊礼包") != null);
        View claimed = row(list2, "星海至尊礼包");
        assertEquals(string(R.string.gift_is_get), ((TextView) claimed.findViewById(R.id.btn_progress)).getText().toString());
        // The share is remaining over total, so 49 / 50 = 0.98 and the row shows "98%".
        assertNotNull(find(claimed, "98%"));
    }

    @Test
    public void loggedOutTheGameGiftsStillShow() {
        // There is no login() here, so the gift list must load for a visitor too.
        GameDetailActivity activity = openDetail(1);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = fragment(activity, GameDetailGiftFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor(() -> row(list, "星海至尊礼包") != null);
        assertNotNull(find(row(list, "星海新手礼包"), "40%"));
    }

    @Test
    public void giftCentreFromTheGameTabListsAllGamesGiftsAndClaimsIntoMyGiftCodes() {
        // Logs in with explicit credentials, so the claim below belongs to this account.
        login("13800000002", "654321");
        // Starting from host() leaves an intent for next(), which checks its class and builds the
        // game tab from it.
        FragmentHolderActivity.builder(host()).setFragment(GameAreaFragment.class).start();
        FragmentHolderActivity gameTab = next(FragmentHolderActivity.class);
        gameTab.findViewById(R.id.tv_gift_bag).performClick();
        FragmentHolderActivity centre = next(FragmentHolderActivity.class);
        assertNotNull(fragment(centre, GiftCenterFragment.class));
        RecyclerView list = centre.findViewById(R.id.recycler_view);
        waitFor(() -> row(list, "王者新手礼包") != null);
        // Centre rows carry the game's name beside the gift, and each gift's own share, "5%" for
        // this one.
        assertNotNull(find(row(list, "王者新手礼包"), "王者小队"));
        assertNotNull(find(row(list, "王者新手礼包"), "5%"));

        View row = row(list, "星海新手礼包");
        row.findViewById(R.id.btn_progress).performClick();
        waitFor(() -> row(list, "星海新手礼包").findViewById(R.id.re_gift_code).getVisibility() == View.VISIBLE);
        View claimed = row(list, "星海新手礼包");
        // In the centre a claimed gift disables its button, where the detail tab instead changes
        // the button's text.
        assertFalse(claimed.findViewById(R.id.btn_progress).isEnabled());
        assertNotNull(find(claimed, "XHYZ-NEW-8866"));
        claimed.findViewById(R.id.tv_copy_btn).performClick();
        assertEquals("XHYZ-NEW-8866", clipboard());
        // In the centre, copying also raises the copy-success toast.
        assertEquals(string(R.string.tip_copy_str_success), toast());

        // my gift codes: the one claimed (not user 1's), with its code
        FragmentHolderActivity.builder(host()).setFragment(MyGiftFragment.class).start();
        RecyclerView mine = next(FragmentHolderActivity.class).findViewById(R.id.recycler_view);
        waitFor(() -> row(mine, "XHYZ-NEW-8866") != null);
        assertNotNull(find(row(mine, "XHYZ-NEW-8866"), "星海新手礼包"));
        // getDataCount counts adapter data, not laid-out rows, so exactly one code is listed for
        // this account.
        assertEquals(1, ((BaseRecyclerAdapter<?>) mine.getAdapter()).getDataCount());
    }
}
