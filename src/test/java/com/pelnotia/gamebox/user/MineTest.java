/*
 * Drives the Mine tab of MainActivity through three states: logged out, logged in as a non-member,
 * and logged in as a member. Each test opens MainActivity on tab 4 through openMineTab and logs in
 * where needed. It then clicks views by id and checks the activity started next with startNext.
 * The member test logs in by WeChat while the tab is already open, so it waits for the shown name
 * to change. It then switches to a second account to check that account's own diamond VIP page.
 */
package com.pelnotia.gamebox.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.ui.MainActivity;
import com.pelnotia.gamebox.ui.user.AccountSecurityActivity;
import com.pelnotia.gamebox.ui.user.DVipActivity;
import com.pelnotia.gamebox.ui.user.LoginActivity;
import com.pelnotia.gamebox.ui.user.MyDVipActivity;
import com.pelnotia.gamebox.ui.user.MyFavorityActivity;
import com.pelnotia.gamebox.ui.user.UserInfoSettingActivity;
import com.pelnotia.gamebox.ui.user.VipDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MineTest extends AccountTestBase {

    /**
     * Builds the launch intent by hand because the tab index travels as the "showTab" extra, and 4
     * is the index this file uses for the Mine tab.
     */
    private MainActivity openMineTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("showTab", 4);
        return open(MainActivity.class, intent);
    }

    @Test
    public void loggedOutItOffersLogin() {
        MainActivity main = openMineTab();
        assertEquals(string(R.string.unlogin), text(main, R.id.tv_name));
        assertEquals(string(R.string.login_to_read_more), text(main, R.id.tv_aidou_id_title));

        // Without a login, the account security entry does not open its screen: the toast
        // tip_unlogin shows and the login screen is the activity started next.
        main.findViewById(R.id.tv_account_security).performClick();
        assertEquals(string(R.string.tip_unlogin), toast());
        startNext(LoginActivity.class);
    }

    @Test
    public void loggedInItShowsTheUserAndOpensTheMenuScreens() {
        // Logging in before the tab opens means its first draw already shows the user, so the
        // labels are read with no wait.
        login();
        MainActivity main = openMineTab();
        assertEquals("测试用户", text(main, R.id.tv_name));
        assertEquals("test", text(main, R.id.tv_aidou_id));
        // not a member: the diamond badge offers it, and tapping it opens the offer page
        assertEquals(string(R.string.dvip), text(main, R.id.tv_dviplv));
        main.findViewById(R.id.tv_dvip).performClick();
        startNext(DVipActivity.class);

        // Each click is followed by its own startNext, so every started activity is taken in click
        // order before the next entry is clicked.
        main.findViewById(R.id.tv_vip).performClick();
        startNext(VipDetailActivity.class);
        main.findViewById(R.id.tv_account_security).performClick();
        startNext(AccountSecurityActivity.class);
        main.findViewById(R.id.tv_fav).performClick();
        startNext(MyFavorityActivity.class);
        main.findViewById(R.id.box_info).performClick();
        startNext(UserInfoSettingActivity.class);
    }

    @Test
    public void aMemberSeesHisVipLevelAndDiamondPage() {
        MainActivity main = openMineTab();
        // The login screen opens over the tab that is already showing; the tab's name changes only
        // once the WeChat answer arrives, hence the wait instead of an immediate read.
        open(LoginActivity.class);
        wechatAnswers("wx-code-3");
        waitFor(() -> "微信用户".equals(text(main, R.id.tv_name)));
        assertEquals("VIP3", text(main, R.id.tv_viplv));
        assertEquals("钻石VIP2", text(main, R.id.tv_dviplv));

        main.findViewById(R.id.tv_dviplv).performClick();
        MyDVipActivity dvip = startNext(MyDVipActivity.class);
        waitFor(() -> "钻石VIP2".equals(text(dvip, R.id.tv_dvip_lv)));
        assertEquals("微信用户", text(dvip, R.id.tv_name));
        assertEquals(dvip.getString(R.string.outdated_time, "2099-12-31"), text(dvip, R.id.tv_outdate));
        // The member page fills its list asynchronously, so it is checked only after the level
        // label has been awaited above.
        assertEquals(2, ((RecyclerView) dvip.findViewById(R.id.rv_right)).getAdapter().getItemCount());

        // another member sees his own diamond VIP
        UserManager.onLogout();
        // The first user is logged out before the second login, so the page opened directly here
        // shows only the new account's level and expiry date.
        login("13800000030", "123456");
        MyDVipActivity own = open(MyDVipActivity.class);
        waitFor(() -> "钻石VIP1".equals(text(own, R.id.tv_dvip_lv)));
        assertEquals(own.getString(R.string.outdated_time, "2100-01-01"), text(own, R.id.tv_outdate));
    }
}
