/*
 * Opens the mineral-power, its records and the VIP growth screens through the app's deep links.
 * Each link is followed from a logged-in wallet screen, and the FragmentHolderActivity it starts
 * is picked up with next(). The rewarded-video task depends on the ad configuration kept in
 * AppCache and on AdSdk's static instance. The test sets the first and clears the second by
 * reflection before clicking the task again.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.account.AppCache;
import com.pelnotia.gamebox.ad.AdSdk;
import com.pelnotia.gamebox.base.FragmentHolderActivity;
import com.pelnotia.gamebox.base.util.ResourceUtils;
import com.pelnotia.gamebox.helper.UrlHelper;
import com.pelnotia.gamebox.ui.coin.AwardAdActivity;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * Mineral-power tasks and records, and VIP growth records, opened through the app's deep links.
 */
public class MineralPowerTest extends CoinTestBase {

    /**
     * handleDeepLink starts the target screen; next() then checks the started intent is a
     * FragmentHolderActivity and builds it.
     */
    private FragmentHolderActivity openLink(String link) {
        login();
        BeansWalletActivity from = start(BeansWalletActivity.class);
        UrlHelper.handleDeepLink(from, link, false);
        return next(FragmentHolderActivity.class);
    }

    @Test
    public void showsTasksAndOpensTheRecords() {
        FragmentHolderActivity power = openLink("gameboxlink://MineralPower");
        // The account holds 13 mineral power.
        waitFor(() -> ResourceUtils.getFormattedString(R.string.tip_my_mineral_power_, "13").equals(text(power, R.id.tv_my_mpower)));
        RecyclerView tasks = list(power.findViewById(R.id.simple_rcv_root));
        // Six rows, counting section headers: a daily-task header at 0, the video task at 2 and an
        // other-task header at 4.
        waitFor(() -> rows(tasks) == 6);
        list(power.findViewById(R.id.simple_rcv_root));
        assertEquals(power.getString(R.string.everyday_task), text(tasks.findViewHolderForAdapterPosition(0).itemView, R.id.tv_title));
        assertEquals("看视频", text(tasks.findViewHolderForAdapterPosition(2).itemView, R.id.tv_name));
        assertEquals(power.getString(R.string.other_task), text(tasks.findViewHolderForAdapterPosition(4).itemView, R.id.tv_title));

        // The title's right-hand action opens the power records: three rows, the newest worth +2.
        power.findViewById(R.id.tv_title_right).performClick();
        FragmentHolderActivity records = next(FragmentHolderActivity.class);
        RecyclerView list = list(records.findViewById(R.id.simple_rcv_root));
        waitFor(() -> rows(list) == 3);
        list(records.findViewById(R.id.simple_rcv_root));
        assertEquals("+2", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_count));
    }

    @Test
    public void showsVipGrowthRecords() {
        FragmentHolderActivity growth = openLink("gameboxlink://VipGrowthRecord");
        RecyclerView list = list(growth.findViewById(R.id.simple_rcv_root));
        waitFor(() -> rows(list) == 3);
        list(growth.findViewById(R.id.simple_rcv_root));
        assertEquals("+100", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_result));
        // The current-value string is HTML, so the expected text is passed through fromHtml before
        // comparing with the view.
        assertEquals(android.text.Html.fromHtml(ResourceUtils.getFormattedString(R.string.current_growth_value_of_x, 320)).toString(),
                text(growth, R.id.tv_current_value));
        View lastLine = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.v_line);
        // The last record's connecting line is hidden, since nothing follows it.
        assertEquals(View.INVISIBLE, lastLine.getVisibility());
    }

    @Test
    public void rewardedVideoTaskClosesWhenNoAdIsShown() throws Exception {
        FragmentHolderActivity power = openLink("gameboxlink://MineralPower");
        RecyclerView tasks = list(power.findViewById(R.id.simple_rcv_root));
        waitFor(() -> rows(tasks) == 6);
        list(power.findViewById(R.id.simple_rcv_root));
        View watch = tasks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_go);

        // Without an ad configuration the task only says so.
        watch.performClick();
        // With no ad configuration, the click only shows a toast.
        assertEquals(power.getString(R.string.ad_config_not_found), toast());

        // With one (as user/getAdConfig answers it at start-up), the ad screen opens; the ad
        // stand-in shows no ad, so the screen closes again.
        AppCache.getAppCache().setAdConfigInfo("[{\"platform\":\"pangle\",\"appId\":\"5000001\",\"rewardedVideoAdList\":[{\"adId\":\"945000001\"}]}]");
        Field sdk = AdSdk.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        // The static AdSdk instance is set to null before the second click.
        sdk.set(null, null);
        watch.performClick();
        AwardAdActivity ad = next(AwardAdActivity.class);
        // The ad screen opens and then finishes by itself when no ad is shown.
        waitFor(ad::isFinishing);
    }
}
