/*
 * Checks what game detail screens show and the paths that lead out of them. The first test waits
 * until the server info is visible, then walks the info fragment: screenshots, tags, the welfare
 * list that grows from three rows to four, coupons, circles and servers. It also opens the big
 * picture pager and a tag list. Other tests cover a game with a video, a missing id that closes
 * the screen and an unknown id that toasts the not-found answer. The last test claims coupons,
 * where a paid coupon asks for confirmation and then needs a pay password.
 */
package com.pelnotia.gamebox.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;
import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.ui.game.GameDetailActivity;
import com.pelnotia.gamebox.ui.game.GameDetailInfoFragment;
import com.pelnotia.gamebox.ui.game.TagGameListFragment;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GameDetailTest extends GamesTestBase {

    @Test
    public void detailShowsHeaderTabsScreenshotsTagsWelfareCouponsCirclesAndLatestServer() {
        GameDetailActivity activity = openDetail(1);
        // The server info box is waited on before any other view is read.
        waitFor(() -> activity.findViewById(R.id.server_info).getVisibility() == View.VISIBLE);
        View root = root(activity);
        assertEquals("星海远征", ((android.widget.TextView) activity.findViewById(R.id.tv_game_name)).getText().toString());
        assertNotNull(find(root, "开发商：示例游戏工作室"));
        assertNotNull(find(root, "下载量：123456"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_cover).getVisibility());
        SmartTabLayout tabs = activity.findViewById(R.id.smart_tab);
        for (String title : new String[]{"详情", "礼包", "评论", "资讯"}) {
            assertNotNull(title, find(tabs, title));
        }

        // The info page is laid out before its children are counted.
        View info = layout(fragment(activity, GameDetailInfoFragment.class).getView());
        assertEquals(2, ((ViewGroup) info.findViewById(R.id.box_game_pic)).getChildCount());
        FlexboxLayout tagBox = info.findViewById(R.id.box_tag);
        assertEquals(2, tagBox.getChildCount());
        // four welfare entries: three shown until "show all"
        RecyclerView welfare = info.findViewById(R.id.rcv_welfare);
        assertEquals(3, welfare.getAdapter().getItemCount());
        info.findViewById(R.id.tv_show_all_welfare).performClick();
        assertEquals(4, welfare.getAdapter().getItemCount());
        assertNotNull(find(layout(info), "星海远征满30减5"));
        assertNotNull(find(info, "100金豆领取"));
        assertNotNull(find(info, "免费领取"));
        assertNotNull(find(info, "星海远征玩家圈"));
        assertNotNull(find(info, "角色扮演/策略"));
        assertNotNull(find(info, "S1 星辰"));
        assertNotNull(find(info, "今日 10:00"));

        // a screenshot opens the big picture pager, back closes it
        ((ViewGroup) info.findViewById(R.id.box_game_pic)).getChildAt(1).performClick();
        // Tapping the second of the two screenshots opens the pager on that picture, hence the
        // index 2/2.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_big_pic).getVisibility());
        assertEquals("2/2", ((android.widget.TextView) activity.findViewById(R.id.tv_index)).getText().toString());
        // Back closes the big picture rather than the activity.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());

        // a tag opens the list of games with that tag
        tagBox.getChildAt(0).performClick();
        FragmentHolderActivity tagList = next(FragmentHolderActivity.class);
        // The tag list receives the tapped tag's text as its tag argument.
        assertEquals("角色扮演", ((TagGameListFragment) tagList.getSupportFragmentManager().getFragments().get(0)).getArguments().getString("tag"));
        waitFor(() -> shows(tagList, "王者小队"));
        assertTrue(shows(tagList, "星海远征"));
        // A game without that tag is not listed.
        assertTrue(!shows(tagList, "赛车狂飙"));
    }

    @Test
    public void gameWithVideoShowsTheVideoInsteadOfTheCover() {
        GameDetailActivity activity = openDetail(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.box_game_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_cover).getVisibility());
    }

    @Test
    public void unknownGameOrMissingIdClosesTheScreen() {
        Robolectric.buildActivity(com.pelnotia.gamebox.base.BaseActivity.class).setup();
        // Id 0 counts as missing: the screen finishes at once and toasts the data error.
        GameDetailActivity.start(0);
        GameDetailActivity noId = next(GameDetailActivity.class);
        assertTrue(noId.isFinishing());
        assertEquals(string(R.string.tip_data_error), toast());

        ShadowToast.reset();
        GameDetailActivity.start(99);
        GameDetailActivity unknown = next(GameDetailActivity.class);
        // An unknown id still opens the screen, and the not-found answer shows as a toast once it
        // arrives.
        waitFor(() -> toast() != null);
        assertEquals("游戏不存在(404)", toast());
    }

    @Test
    public void couponsAreClaimedFreeOrAfterThePayChecks() {
        login();
        GameDetailActivity activity = openDetail(1);
        RecyclerView coupons = layout(fragment(activity, GameDetailInfoFragment.class).getView()).findViewById(R.id.rcv_coupon);
        row(coupons, "星海远征满30减5").findViewById(R.id.btn_get).performClick();
        // The free coupon is claimed directly, and the getter dialog appears.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CouponGetterDialog") != null);

        // a paid coupon asks to confirm, then needs a pay password (the test user has none)
        row(coupons, "星海远征满100减20").findViewById(R.id.btn_get).performClick();
        // The paid coupon first shows a confirm tip that contains its price text.
        assertTrue(tipDialog(activity).contains("100金豆"));
        activity.getSupportFragmentManager().findFragmentByTag("TipDialog").getView().findViewById(R.id.btn_right).performClick();
        // After the confirmation, the tip changes to the prompt to set a pay password.
        waitFor(() -> string(R.string.tip_to_set_pay_pwd).equals(tipDialog(activity)));
    }
}
