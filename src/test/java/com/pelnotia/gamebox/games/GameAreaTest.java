/*
 * Opens GameAreaFragment in a FragmentHolderActivity and checks the area tabs, their pages and the
 * error state. currentPage finds the page in view by taking the tab fragment, which is first in
 * the activity's fragments. It then indexes that fragment's child fragments by the pager's current
 * item, so it relies on the children being listed in page order. The retry test stops the backend
 * before opening the tab. Before pressing retry, it starts the backend again and points the
 * gamebox.backend property at it.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.game.GameAreaFragment;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import org.junit.Test;

import backend.BackendServer;

public class GameAreaTest extends GamesTestBase {

    private static FragmentHolderActivity openGameTab() {
        FragmentHolderActivity.builder(host()).setFragment(GameAreaFragment.class).start();
        return next(FragmentHolderActivity.class);
    }

    /** The area page the pager shows. */
    private static View currentPage(FragmentHolderActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        GameAreaFragment tab = (GameAreaFragment) activity.getSupportFragmentManager().getFragments().get(0);
        return layout(tab.getChildFragmentManager().getFragments().get(pager.getCurrentItem()).getView());
    }

    @Test
    public void areaTabsShowEachAreasBannerDescriptionAndGames() {
        FragmentHolderActivity activity = openGameTab();
        waitFor(() -> shows(activity, "方块消消乐"));
        SmartTabLayout tabs = activity.findViewById(R.id.tab);
        // The first tab is the selected area, and its page is what currentPage returns until
        // another tab is clicked.
        assertEquals("精选", find(tabs.getTabAt(0), "精选").getText().toString());
        View page = currentPage(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.banner).getVisibility());
        // an area seen for the first time shows its description
        assertNotNull(find(page, "精选好玩的游戏，每周更新"));
        assertNotNull(find(page, "8.1分 · 12.35万人在玩"));

        tabs.getTabAt(1).performClick();
        waitFor(() -> find(currentPage(activity), "扮演英雄，书写传奇") != null);
        page = currentPage(activity);
        // The second area's page hides its banner view and does not list the first area's game.
        assertEquals(View.GONE, page.findViewById(R.id.banner).getVisibility());
        assertNotNull(find(page, "王者小队"));
        assertNull(find(page, "方块消消乐"));
    }

    @Test
    public void gameRowsShowTheirIcons() {
        FragmentHolderActivity activity = openGameTab();
        waitFor(() -> shows(activity, "星海远征"));
        // The title's grandparent is the row view, which also holds the icon.
        View row = (View) find(currentPage(activity), "星海远征").getParent().getParent();
        ImageView icon = row.findViewById(R.id.iv_icon);
        waitFor(() -> icon.getDrawable() != null);
        // The icon loads asynchronously; 96 is the intrinsic width of the loaded image.
        assertEquals(96, icon.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void failedAreaRequestShowsRetryThatLoadsTheAreas() {
        BackendServer.stop();
        FragmentHolderActivity activity = openGameTab();
        waitFor(() -> activity.findViewById(R.id.box_error).getVisibility() == View.VISIBLE);
        // While the error box is visible, the list box is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.box_list).getVisibility());

        // The value start returns becomes the backend property before retry, so the retried
        // request goes to the restarted server.
        System.setProperty("gamebox.backend", BackendServer.start());
        activity.findViewById(R.id.btn_error_retry).performClick();
        waitFor(() -> shows(activity, "星海远征"));
        assertEquals(View.GONE, activity.findViewById(R.id.box_error).getVisibility());
        assertTrue(shows(activity, "角色扮演"));
    }
}
