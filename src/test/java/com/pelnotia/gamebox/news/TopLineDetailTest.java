/*
 * Opens a news article from the main screen's list and checks what the article screen does.
 * openArticle is each test's entry point: it logs in as one user, opens MainActivity on tab 1, and
 * clicks the second row of the pager's first page. The first test checks the loaded article URL
 * and a reading reward that arrives between nine and ten seconds of looper time. That reward then
 * shows as the user's mineral power and as the single row of the power history. The second test
 * opens the share sheet from the article screen: it reports a missing app, sends through an
 * installed one, and the successful share brings a share reward toast.
 */
package com.pelnotia.gamebox.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.common.BaseRecyclerAdapter;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.ui.coin.MineralPowerFragment;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.common.ShareFragment;
import com.pelnotia.gamebox.ui.topline.TopLineDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class TopLineDetailTest extends NewsTestBase {

    /** Opens the first recommended article from the news tab (as user 5, whose first-login prize is taken: rewards are the user's). */
    private TopLineDetailActivity openArticle() {
        login("13800000005", "123456");
        // Extra "showTab" 1 opens the main screen on the tab the list is read from. The tab strip
        // having more than one text is taken as the tabs having loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showTab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        waitFor(() -> texts(main.findViewById(R.id.smart_tab)).size() > 1);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
        // Row 1 is clicked, so the list must hold more than two items and that row must be laid
        // out. Otherwise findViewHolderForAdapterPosition returns null.
        waitFor(() -> list.getAdapter().getItemCount() > 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        return startNext(TopLineDetailActivity.class);
    }

    @Test
    public void articleLoadsAndAfterTenSecondsAsksTheReadingReward() {
        TopLineDetailActivity detail = openArticle();
        WebView web = detail.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Article 204 is loaded with promote_id appended to its query.
        assertTrue(url, url.contains("/files/h5/article204.html?articleId=204&promote_id="));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // String.valueOf turns a missing toast into "null", so the check works before any toast
        // exists.
        assertFalse(String.valueOf(toast()).contains("阅读资讯"));
        // Nine seconds bring no reading reward and the tenth brings it, so the timer lies between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> String.valueOf(toast()).contains("阅读资讯"));
        assertTrue(toast().contains("+5"));

        // the reward is the user's mineral power, and in their power history
        MineralPowerFragment.start(detail);
        Activity power = startNext(FragmentHolderActivity.class);
        // The expected label is tip_my_mineral_power_ formatted with "5", the single +5 this user
        // holds after the reading reward.
        String mine = ResourceUtils.getFormattedString(R.string.tip_my_mineral_power_, "5");
        waitFor(() -> mine.equals(((TextView) power.findViewById(R.id.tv_my_mpower)).getText().toString()));
        power.findViewById(R.id.tv_title_right).performClick();
        RecyclerView history = startNext(FragmentHolderActivity.class).findViewById(R.id.recycler_view);
        waitFor(() -> ((BaseRecyclerAdapter<?>) history.getAdapter()).getDataCount() > 0 && history.findViewHolderForAdapterPosition(0) != null);
        // Exactly one history row exists, the reading reward just given, and it carries both its
        // name and "+5".
        assertEquals(1, ((BaseRecyclerAdapter<?>) history.getAdapter()).getDataCount());
        assertTrue(texts(history.findViewHolderForAdapterPosition(0).itemView).containsAll(Arrays.asList("阅读资讯", "+5")));
    }

    @Test
    public void shareReportsEachOutcomeAndRewardsASuccess() {
        TopLineDetailActivity detail = openArticle();
        // On this screen the iv_close view opens the share sheet.
        detail.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShareFragment share = (ShareFragment) detail.getSupportFragmentManager().findFragmentByTag("ShareFragment");
        assertNotNull(share);

        // no WeChat app: told so, no reward
        share.getView().findViewById(R.id.tv_wechat).performClick();
        waitFor(() -> detail.getString(R.string.tip_wechat_not_install).equals(toast()));

        // QQ installed: shared, and the share is rewarded
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // The sheet is opened again for the second try.
        detail.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        share = (ShareFragment) detail.getSupportFragmentManager().findFragmentByTag("ShareFragment");
        share.getView().findViewById(R.id.tv_qq).performClick();
        // The send intent is read right after the tap, with no looper idle. Its text holds the
        // article's share URL with articleId 204.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/files/share/article204.html?articleId=204"));
        waitFor(() -> String.valueOf(toast()).contains("分享资讯"));
    }
}
