/*
 * Tests SearchActivity: hot words and tags before a search, results in three tabs (games,
 * articles, circles), a history kept across visits, and tags that open a tag game list. openSearch
 * starts the screen the way the app does, from another activity, and waits for the hot tags to
 * load. search() types a word and presses the search button. The result boxes switch at once, but
 * rows arrive asynchronously, so each test polls for them.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.BaseActivity;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.game.TagGameListFragment;
import com.pelnotia.gamebox.ui.search.CircleSearchResultFragment;
import com.pelnotia.gamebox.ui.search.GameSearchResultFragment;
import com.pelnotia.gamebox.ui.search.SearchActivity;
import com.pelnotia.gamebox.ui.search.TopLineSearchResultFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends GamesTestBase {

    /**
     * A BaseActivity on top gives startWithTab(0) a screen to start from. The controller is
     * returned so a test can pause, stop and destroy the screen.
     */
    private static ActivityController<SearchActivity> openSearch() {
        Robolectric.buildActivity(BaseActivity.class).setup();
        SearchActivity.startWithTab(0);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, nextIntent()).setup();
        SearchActivity activity = controller.get();
        // The hot tag box shows only after the hot data has loaded, so later checks of hot words
        // and tags need no wait.
        waitFor(() -> activity.findViewById(R.id.box_hot_tag).getVisibility() == View.VISIBLE);
        return controller;
    }

    private static void search(SearchActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.edt_search)).setText(word);
        activity.findViewById(R.id.tv_search).performClick();
    }

    /**
     * Returns the history chip texts in child order. The tests expect index 0 to be the newest
     * word.
     */
    private static String[] history(SearchActivity activity) {
        ViewGroup box = activity.findViewById(R.id.fl_history);
        String[] words = new String[box.getChildCount()];
        for (int i = 0; i < words.length; i++) {
            words[i] = ((TextView) box.getChildAt(i)).getText().toString();
        }
        return words;
    }

    private static RecyclerView results(SearchActivity activity, Class<? extends android.support.v4.app.Fragment> tab) {
        return fragment(activity, tab).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void hotWordsTagsAndGameArticleCircleResults() {
        SearchActivity activity = openSearch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_hot_search).getVisibility());
        assertNotNull(row(activity.findViewById(R.id.rcv_hot_search), "赛车狂飙"));
        // root() lays out the whole window, so the hot tag layout's children are measured and
        // visible to find().
        assertNotNull(find(root(activity).findViewById(R.id.fl_hot_game_tag), "角色扮演"));
        // Before any search in this test the history box is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.box_history).getVisibility());

        search(activity, "星海");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_search_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.box_hot_search).getVisibility());
        RecyclerView games = results(activity, GameSearchResultFragment.class);
        waitFor(() -> row(games, "星海远征") != null);
        assertNull(row(games, "赛车狂飙"));
        // The tag hint stays hidden for "星海". tagsOpenTheirGameList shows it for "竞速", a hot tag.
        assertEquals(View.GONE, fragment(activity, GameSearchResultFragment.class).getView().findViewById(R.id.tv_game_tag).getVisibility());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        RecyclerView articles = results(activity, TopLineSearchResultFragment.class);
        waitFor(() -> row(articles, "星海远征新版本前瞻") != null);
        pager.setCurrentItem(2);
        RecyclerView circles = results(activity, CircleSearchResultFragment.class);
        waitFor(() -> row(circles, "星海远征玩家圈") != null);

        // clearing the input goes back to history and hot words
        activity.findViewById(R.id.iv_clear).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.box_search_result).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_history).getVisibility());
        // The history now leads with the word just searched.
        assertEquals("星海", history(activity)[0]);
    }

    @Test
    public void aSearchWithoutResultsDropsTheRowsOfTheSearchBefore() {
        SearchActivity activity = openSearch().get();
        search(activity, "星海");
        RecyclerView games = results(activity, GameSearchResultFragment.class);
        waitFor(() -> row(games, "星海远征") != null);
        // Waiting for the old row to disappear shows that a search with no results empties the
        // list rather than keeping the previous rows.
        search(activity, "无此游戏");
        waitFor(() -> row(games, "星海远征") == null);
        // a word with "&" is searched whole, not cut at it
        search(activity, "星海");
        waitFor(() -> row(games, "星海远征") != null);
        // If the word were cut at "&", "星海" alone would still match and this row would remain.
        search(activity, "星海&赛车");
        waitFor(() -> row(games, "星海远征") == null);
    }

    @Test
    public void historyKeepsTheTenNewestWordsAcrossVisitsAndCanBeCleared() {
        ActivityController<SearchActivity> controller = openSearch();
        SearchActivity activity = controller.get();
        // Searches 词0 to 词10, eleven words, so the limit of ten drops 词0. Searching 词5 again moves
        // it to the front without a duplicate. That gives 词5, 词10, 词9, 词8, 词7, 词6, 词4, 词3, 词2, 词1,
        // so words[9] is 词1.
        for (int i = 0; i <= 10; i++) {
            search(activity, "词" + i);
        }
        search(activity, "词5");
        String[] words = history(activity);
        assertEquals(10, words.length);
        assertEquals("词5", words[0]);
        assertEquals("词10", words[1]);
        assertEquals("词1", words[9]);
        // The first screen is destroyed before the second visit, so the history shown there must
        // come from storage.
        controller.pause().stop().destroy();

        SearchActivity again = openSearch().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.box_history).getVisibility());
        assertEquals(10, history(again).length);
        assertEquals("词5", history(again)[0]);
        // Clearing removes both the box and every chip.
        again.findViewById(R.id.tv_remove_history).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.box_history).getVisibility());
        assertEquals(0, history(again).length);
    }

    @Test
    public void tagsOpenTheirGameList() {
        SearchActivity activity = openSearch().get();
        // A hot tag opens a FragmentHolderActivity holding TagGameListFragment. That list shows
        // only games with the tag, so 星海远征 must be absent.
        find(root(activity).findViewById(R.id.fl_hot_game_tag), "休闲").performClick();
        FragmentHolderActivity tagList = next(FragmentHolderActivity.class);
        assertNotNull(fragment(tagList, TagGameListFragment.class));
        waitFor(() -> shows(tagList, "方块消消乐"));
        assertNull(find(root(tagList), "星海远征"));

        // a searched word that is a hot tag offers its tag list
        search(activity, "竞速");
        TextView tagHint = fragment(activity, GameSearchResultFragment.class).getView().findViewById(R.id.tv_game_tag);
        waitFor(() -> tagHint.getVisibility() == View.VISIBLE);
        tagHint.performClick();
        FragmentHolderActivity raceList = next(FragmentHolderActivity.class);
        waitFor(() -> shows(raceList, "赛车狂飙"));
    }
}
