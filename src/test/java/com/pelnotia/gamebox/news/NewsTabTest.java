/*
 * Tests MainActivity's news tab: channel tabs, each channel page's articles, paging, pull to
 * refresh and editing channels in a popup. openNewsTab starts MainActivity on tab 1 and waits for
 * the channel names in the tab strip. list and titles then reach a page's RecyclerView and article
 * titles through the pager's adapter. The paging tests append ten copies of the first stored
 * article, so fourteen are listed over pages of ten. The channel-edit test edits and closes the
 * popup, then checks the tabs, each page's articles, and that a new start keeps the saved order.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.topline.TopLineAdapter;
import com.pelnotia.gamebox.ui.topline.channel.dragsort.ChannelAdapter;
import com.pelnotia.gamebox.view.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NewsTabTest extends NewsTestBase {

    /**
     * openNewsTab sets this; list and titles read from whichever MainActivity it built last.
     */
    private MainActivity activity;

    /** MainActivity on its news tab (tab 1), once the channels have arrived. */
    private void openNewsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showTab", 1);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wait ends once the strip holds more than one text, which shows the channel names
        // have been added.
        waitFor(() -> texts(activity.findViewById(R.id.smart_tab)).size() > 1);
    }

    @Test
    public void channelTabsEachListAndTheRecommendBanner() {
        openNewsTab();
        assertEquals("[推荐, 新闻, 攻略]", texts(activity.findViewById(R.id.smart_tab)).toString());
        // 推荐: every article, under the banner
        waitFor(() -> titles(0).size() == 4);
        assertEquals("[星海远征评测：太空策略新标杆, 本周新游一览, 王者小队新手攻略, 星海远征资料片今日上线]",
                titles(0).toString());
        // The banner is awaited separately as the list's first child, since it may appear after
        // the articles are counted.
        waitFor(() -> list(0).getChildAt(0) instanceof Banner);

        // 攻略 (cateId 2): only its own article
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Index 2 is the third channel. Its list holds only its category's articles, one of the
        // four shown under 推荐.
        waitFor(() -> titles(2).size() == 1);
        assertEquals("[王者小队新手攻略]", titles(2).toString());
        // back to 推荐: the page shown is the one asked to refresh
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Checked at once, with no wait, so the four articles must already be there when the page
        // is shown again.
        assertEquals(4, titles(0).size());
    }

    /** The list of the channel page at index. */
    private RecyclerView list(int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // Each channel page's list is found by the same recycler_view id inside that page
        // fragment's view.
        return page.getView().findViewById(R.id.recycler_view);
    }

    private List<String> titles(int index) {
        TopLineAdapter adapter = (TopLineAdapter) list(index).getAdapter();
        List<String> out = new ArrayList<>();
        // Counts with getDataCount and reads items by data index, so only articles are listed;
        // getItemCount is used elsewhere to scroll to the end.
        for (int i = 0; i < adapter.getDataCount(); i++) {
            out.add(adapter.getItem(i).article_title);
        }
        return out;
    }

    @Test
    public void aScreenWithItsOwnPageSizeLeavesTheNewsPagesAlone() throws Exception {
        // the coupon centre lists 20 a page
        Robolectric.buildActivity(CouponCenterActivity.class).setup();
        newsOfTwoPages();
    }

    /** Lists 14 articles: page 1 (10), then the short page 2 once the list is scrolled to its end. */
    private RecyclerView newsOfTwoPages() throws Exception {
        // Ten deep copies of the first stored article, each retitled, are appended to the
        // backend's store. This raises the count from four to fourteen. deepCopy keeps the
        // retitling off the original.
        for (int i = 1; i <= 10; i++) {
            com.google.gson.JsonObject article = stored("headline_articles").get(0).getAsJsonObject().deepCopy();
            article.addProperty("article_title", "资讯" + i);
            stored("headline_articles").add(article);
        }
        openNewsTab();
        // Page 1 shows ten of the fourteen.
        waitFor(() -> titles(0).size() == 10);
        RecyclerView list = list(0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);    // as reaching the end of the list does
        // Loading more adds the remaining four as the short second page: 10 + 4 = 14.
        waitFor(() -> titles(0).size() == 14);
        return list;
    }

    @Test
    public void pullingToRefreshLetsTheNextPagesLoadAgain() throws Exception {
        RecyclerView list = newsOfTwoPages();
        // The list's direct parent is the SwipeRefreshLayout that wraps it.
        pull((SwipeRefreshLayout) list.getParent());
        // A refresh reloads page 1 alone, so the count falls back to ten.
        waitFor(() -> titles(0).size() == 10);
        list.scrollToPosition(0);                   // back at the top, then down to the end again
        // Waiting for row 0 to bind makes the next scroll a fresh move to the end. Reaching
        // fourteen again shows the refresh let further pages load.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> titles(0).size() == 14);
    }

    /** What a finger pulling the list down from its top ends in: the layout's refresh listener runs. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is the non-public field holding the layout's OnRefreshListener. It is read by
        // reflection so onRefresh can be called without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void managingChannelsNeedsLogin() {
        openNewsTab();
        activity.findViewById(R.id.img_manage).performClick();
        // Logged out, the manage button only shows the tip_unlogin toast, and no popup window is
        // created.
        assertEquals(activity.getString(R.string.tip_unlogin), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void addRemoveAndReorderAreSavedAndShown() throws Exception {
        login();
        openNewsTab();
        activity.findViewById(R.id.img_manage).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The channel list is the first child of the cmv view in the popup's content.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) popup.getContentView().findViewById(R.id.cmv)).getChildAt(0);
        ChannelAdapter adapter = (ChannelAdapter) list.getAdapter();
        // Rows must be measured and laid out before texts or findViewHolderForAdapterPosition can
        // see them, so this is repeated after every change.
        relayout(list);
        // [我的频道] 推荐 新闻 攻略 [推荐频道] 评测 福利
        assertEquals("[我的频道, 编辑, 推荐, 新闻, 攻略, 推荐频道, + 评测, + 福利]", texts(list).toString());
        list.findViewHolderForAdapterPosition(5).itemView.performClick();          // add 评测
        relayout(list);
        // After the add, 评测 is at position 4 among my channels. tv_edit on the header row at 0
        // switches to edit mode, where the header reads 完成 and a tap removes a channel.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        relayout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();          // 推荐 is fixed
        list.findViewHolderForAdapterPosition(3).itemView.performClick();          // remove 攻略
        relayout(list);
        // After 攻略 is removed, the rows are header, 推荐, 新闻, 评测. onItemMove(3, 2) moves 评测 from
        // position 3 to 2, as a drag would.
        adapter.onItemMove(3, 2);                                                   // 评测 before 新闻
        relayout(list);
        assertEquals("[我的频道, 完成, 推荐, 评测, 新闻, 推荐频道, + 攻略, + 福利]", texts(list).toString());

        // The tab strip is awaited after closing, since the edited channels may reach it only
        // then.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_close).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> texts(activity.findViewById(R.id.smart_tab)).toString().equals("[推荐, 评测, 新闻]"));
        // each page shows its own channel again
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> titles(1).size() == 1);
        assertEquals("[星海远征评测：太空策略新标杆]", titles(1).toString());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        // 新闻, now at index 2, lists two articles.
        waitFor(() -> titles(2).size() == 2);

        // the next start shows the saved channels, in their order
        openNewsTab();
        // Checked with no further wait, so the saved order must show as soon as the strip has more
        // than one tab.
        assertEquals("[推荐, 评测, 新闻]", texts(activity.findViewById(R.id.smart_tab)).toString());
    }

    private static void relayout(RecyclerView list) {
        // Exact 1080 by 1920 specs give the list a full screen, so every channel row is laid out
        // and visible to texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
