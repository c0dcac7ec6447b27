/*
 * Opens MainActivity on its community tab and checks the circle pager. It covers switching circles
 * and liking from a card, the unread dot, the follow tab's list and its order, and the publish
 * menu with its mask. openTab and circlePager are also used by the circle order test. They find
 * the tab by its first featured title and the pager through the AigcCircleFragment held by the
 * fragment manager.
 */
package com.pelnotia.gamebox.aigc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.bean.aigc.Article;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleCreateActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcArticleDetailActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMessageActivity;
import com.pelnotia.gamebox.ui.aigc.circle.AigcMyWorksActivity;
import com.pelnotia.gamebox.ui.aigc.fragment.AigcCircleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The AI-art community is MainActivity's tab 3 (AigcCircleFragment with one AigcArticleListFragment per circle). */
public class CircleTabTest extends AigcTestBase {

    /**
     * Switches to the community tab and waits for a featured title, which shows the tab's list has
     * loaded.
     */
    static MainActivity openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_circle).performClick();
        waitText(root(main), "本周精选：赛博城市");
        return main;
    }

    /** The pager of the tab's circles (关注, 精选, then the circle list). */
    static ViewPager circlePager(MainActivity main) {
        // Throws an AssertionError if no AigcCircleFragment is attached, so tests fail clearly if
        // the tab never opened.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AigcCircleFragment) {
                return f.getView().findViewById(R.id.viewpager);
            }
        }
        throw new AssertionError("no circle tab");
    }

    @Test
    public void showsCircleTabsArticlesUnreadDotAndLikes() {
        login();
        MainActivity main = openTab();
        View root = root(main);
        assertNotNull(text(root, "关注"));
        // The message icon's unread dot shows for the logged-in test user.
        waitFor(() -> main.findViewById(R.id.iv_unread).isShown());

        click(root, "二次元");
        waitText(root, "星空下的少女");
        // The card is the title's parent, so its like count and like button are read from the same
        // card.
        View card = (View) text(root, "星空下的少女").getParent();
        TextView likes = card.findViewById(R.id.circle_like_count);
        assertEquals("1", likes.getText().toString());
        card.findViewById(R.id.circle_like_layout).performClick();
        waitToast("点赞成功");
        // The like count goes from 1 to 2 after the toast.
        waitFor(() -> "2".equals(likes.getText().toString()));

        click(root, "星空下的少女");
        next(main, AigcArticleDetailActivity.class);
    }

    @Test
    public void followTabListsThePostsOfFollowedUsersPinnedFirst() {
        login();
        MainActivity main = openTab();
        View follow = ((FragmentPagerAdapter) circlePager(main).getAdapter()).getItem(0).getView();
        BaseQuickAdapter<?, ?> grid = (BaseQuickAdapter<?, ?>) view(follow, RecyclerView.class).getAdapter();
        // Waits until the follow page's grid holds exactly four articles.
        waitFor(() -> grid.getData().size() == 4);
        List<String> titles = new ArrayList<>();
        grid.getData().forEach(article -> titles.add(((Article) article).getTitle()));
        // The exact order is checked, so a change in how the list is sorted fails here.
        assertEquals("[本周精选：赛博城市, 胶片人像, 雪山湖泊, 星空下的少女]", titles.toString());
    }

    @Test
    public void publishMenuOpensCreatorsAndHidesMask() {
        login();
        MainActivity main = openTab();
        View mask = main.findViewById(R.id.mask);
        main.findViewById(R.id.img_publish).performClick();
        // Opening the publish menu shows the mask; choosing either entry hides it and starts its
        // screen.
        assertEquals(View.VISIBLE, mask.getVisibility());
        main.findViewById(R.id.img_publish_ai_image).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        next(main, FragmentHolderActivity.class);

        main.findViewById(R.id.img_publish).performClick();
        main.findViewById(R.id.img_publish_image).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        next(main, AigcArticleCreateActivity.class);

        // The header icons open the user's works and the messages screens.
        main.findViewById(R.id.iv_image).performClick();
        next(main, AigcMyWorksActivity.class);
        main.findViewById(R.id.iv_message).performClick();
        next(main, AigcMessageActivity.class);
    }
}
