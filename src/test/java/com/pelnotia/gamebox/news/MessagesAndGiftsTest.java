/*
 * Covers three lists reached from the mine tab while logged in: messages, gift codes and collected
 * articles. openList clicks a mine-tab entry and starts the FragmentHolderActivity it asked for.
 * It then takes the SimpleListFragment that activity hosts and waits until data has arrived and
 * the first row is bound. The tests read row texts, follow a message's link to a game, copy a gift
 * code to the clipboard, and read the articles page of the favourites pager.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.common.SimpleListFragment;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.topline.TopLineAdapter;
import com.pelnotia.gamebox.ui.user.MyFavorityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessagesAndGiftsTest extends NewsTestBase {

    /**
     * entry is the id of the mine-tab view to click. The screen it starts must be a
     * FragmentHolderActivity, or startNext throws an AssertionError.
     */
    private RecyclerView openList(int entry) throws Exception {
        login();
        mineTab().findViewById(entry).performClick();
        Activity holder = startNext(FragmentHolderActivity.class);
        SimpleListFragment<?> list = hosted(holder);
        RecyclerView rv = list.getView().findViewById(R.id.recycler_view);
        // Both checks are needed: the adapter can hold data before row 0 is laid out, and
        // findViewHolderForAdapterPosition returns null until it is.
        waitFor(() -> ((BaseRecyclerAdapter<?>) rv.getAdapter()).getDataCount() > 0 && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    @Test
    public void messagesListAndATapFollowsItsLink() throws Exception {
        RecyclerView rv = openList(R.id.tv_msg);
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        // texts lists the visible, non-empty TextViews in layout order. This pins the row to
        // exactly its title and its time, with nothing else shown.
        assertEquals("[领券中心上新, 2026-12-16 10:00]", texts(first).toString());
        View second = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("星海远征开新服啦", texts(second).get(0));
        second.performClick();
        Intent game = nextStarted();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        // The second message links to game 1, and its click passes that id on as the int gameId
        // extra.
        assertEquals(1, game.getIntExtra("gameId", -1));
    }

    @Test
    public void giftCodesListAndCopy() throws Exception {
        RecyclerView rv = openList(R.id.tv_gift_bag);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("[王者新手礼包, 新手礼包, WZXD-NEW-5678, 英雄体验卡x3, 复制]", texts(row).toString());
        // The copy button puts the row's code on the system clipboard, read back as the first item
        // of the primary clip.
        row.findViewById(R.id.tv_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) row.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WZXD-NEW-5678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectedArticlesList() throws Exception {
        login();
        mineTab().findViewById(R.id.tv_fav).performClick();
        Activity favs = startNext(MyFavorityActivity.class);
        ((ViewPager) favs.findViewById(R.id.vp_favs)).setCurrentItem(1);
        Fragment page = ((FragmentPagerAdapter) ((ViewPager) favs.findViewById(R.id.vp_favs)).getAdapter()).getItem(1);
        RecyclerView rv = page.getView().findViewById(R.id.recycler_view);
        // Waits until the adapter holds exactly one item, the article whose title is checked next.
        waitFor(() -> ((BaseRecyclerAdapter<?>) rv.getAdapter()).getDataCount() == 1);
        assertEquals("王者小队新手攻略", ((TopLineAdapter) rv.getAdapter()).getItem(0).article_title);
    }
}
