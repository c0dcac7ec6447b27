/*
 * Covers the coupon centre, a coupon's detail screen and my coupons. tabList reaches the page
 * fragment for a tab through the ViewPager's FragmentPagerAdapter and waits for its view and first
 * rows. It then lays the list out again so rows can be clicked or read. openDetail clicks a row on
 * the centre's first tab and follows the CouponDetailActivity that opens. A paid coupon first asks
 * for confirmation in a TipDialog. After that comes either a tip to set a pay password or the
 * InputPayPasswordDialog, depending on whether setPayPassword ran.
 */
package com.pelnotia.gamebox.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.ui.coin.BeansWalletActivity;
import com.pelnotia.gamebox.ui.coupon.CouponCenterActivity;
import com.pelnotia.gamebox.ui.coupon.CouponDetailActivity;
import com.pelnotia.gamebox.ui.coupon.MyCouponActivity;
import com.pelnotia.gamebox.ui.dialog.CouponGetterDialog;
import com.pelnotia.gamebox.ui.dialog.InputPayPasswordDialog;
import com.pelnotia.gamebox.ui.dialog.TipDialog;

import org.junit.Test;

/**
 * The coupon centre, a coupon's detail (free claim, or buying with the pay password) and my
 * coupons.
 */
public class CouponTest extends CoinTestBase {

    private static RecyclerView tabList(TitleActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.vp_content);
        // getItem is how the test reaches the page fragment for the given tab index.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        waitFor(() -> page.getView() != null);
        RecyclerView list = list(page.getView());
        waitFor(() -> rows(list) > 0);
        return list(page.getView());
    }

    private CouponDetailActivity openDetail(int position) {
        CouponCenterActivity center = start(CouponCenterActivity.class);
        tabList(center, 0).findViewHolderForAdapterPosition(position).itemView.performClick();
        CouponDetailActivity detail = next(CouponDetailActivity.class);
        // The detail screen has loaded once its receive button becomes visible.
        waitFor(() -> detail.findViewById(R.id.btn_to_receive).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void centreShowsTheGroupAndTheTabs() {
        login();
        CouponCenterActivity center = start(CouponCenterActivity.class);
        waitFor(() -> "新人专享券".equals(text(center, R.id.tv_draw_text)));
        assertEquals(View.VISIBLE, center.findViewById(R.id.novice_coupon).getVisibility());
        // A second centre screen opened before the claim keeps offering it, to show the backend
        // refusing a repeat.
        CouponCenterActivity openedBefore = start(CouponCenterActivity.class);
        waitFor(() -> "收入囊中".equals(text(openedBefore, R.id.btn_to_receive)));
        RecyclerView list = tabList(center, 0);
        // The first tab holds two coupons: position 0 is free and position 1 is paid.
        assertEquals(2, rows(list));
        assertEquals("全平台5元券", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_coupon_name));
        assertEquals("8.5折券", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_coupon_name));

        center.findViewById(R.id.btn_to_receive).performClick();
        waitToast("领取成功");
        // the claim used up the group's can_buy_count and counts among the claims
        waitFor(() -> "已领取".equals(text(center, R.id.btn_to_receive)));
        // The claim count shown on the centre goes up with this claim.
        assertEquals("129人已领取", text(center, R.id.tv_people_num));
        // its coupons are among my unused coupons; a screen opened before can't claim it again
        RecyclerView unused = tabList(start(MyCouponActivity.class), 0);
        // The group adds its coupons to the one unused coupon the account starts with, making
        // three. The newest is listed first.
        waitFor(() -> rows(unused) == 3);
        assertEquals("新人8.5折券", text(unused.findViewHolderForAdapterPosition(0).itemView, R.id.tv_coupon_name));
        openedBefore.findViewById(R.id.btn_to_receive).performClick();
        // The older screen still shows the claim button; the backend refuses it with 2090.
        waitToast("领取次数已用完(2090)");
    }

    @Test
    public void claimsAFreeCoupon() {
        login();
        CouponDetailActivity detail = openDetail(0);
        assertEquals(detail.getString(R.string.free_to_get), text(detail, R.id.btn_to_receive));
        detail.findViewById(R.id.btn_to_receive).performClick();
        // A free claim shows the getter dialog, titled with success and naming the coupon claimed.
        CouponGetterDialog got = shown(detail, CouponGetterDialog.class);
        assertEquals(detail.getString(R.string.get_success), text(got.getView(), R.id.tv_title));
        assertEquals("全平台5元券", text(got.getView(), R.id.tv_coupon_name));
    }

    @Test
    public void paidCouponNeedsAPayPassword() {
        login();
        CouponDetailActivity detail = openDetail(1);
        detail.findViewById(R.id.btn_to_receive).performClick();
        TipDialog confirm = shown(detail, TipDialog.class);
        confirm.getView().findViewById(R.id.btn_right).performClick();
        // The confirmation is replaced by a second TipDialog under the same tag, so the wait is
        // for a different instance.
        waitFor(() -> dialog(detail, TipDialog.class) != confirm && dialog(detail, TipDialog.class) != null);
        TipDialog tip = dialog(detail, TipDialog.class);
        waitFor(() -> tip.getView() != null);
        assertEquals(detail.getString(R.string.tip_to_set_pay_pwd), text(tip.getView(), R.id.tv_content));
        // Without a pay password the password prompt never opens.
        assertNull(dialog(detail, InputPayPasswordDialog.class));
    }

    @Test
    public void buysAPaidCouponWithThePayPassword() {
        login();
        setPayPassword();
        CouponDetailActivity detail = openDetail(1);
        detail.findViewById(R.id.btn_to_receive).performClick();
        TipDialog confirm = shown(detail, TipDialog.class);
        confirm.getView().findViewById(R.id.btn_right).performClick();
        InputPayPasswordDialog password = shown(detail, InputPayPasswordDialog.class);
        // The prompt shows the 50-coin price; spaces are removed before comparing.
        assertEquals("50" + detail.getString(R.string.coin), text(password.getView(), R.id.tv_amount).replace(" ", ""));
        EditText input = password.getView().findViewById(R.id.edt_pay_password);
        // Filling the field submits the password; no button is pressed.
        input.setText("246813");
        waitToast("支付密码错误(2058)");
        // A wrong password gives no coupon.
        assertNull(dialog(detail, CouponGetterDialog.class));
        input.setText(PAY_PASSWORD);
        waitFor(() -> dialog(detail, CouponGetterDialog.class) != null);
        settle(100);
        // The password dialog is gone once the coupon is bought.
        assertNull(dialog(detail, InputPayPasswordDialog.class));
        BeansWalletActivity wallet = start(BeansWalletActivity.class);
        // 450 is 500 less the 50-coin price.
        waitFor(() -> "450".equals(text(wallet, R.id.tv_balance)));
        // the bought coupon is the newest of my unused coupons
        RecyclerView unused = tabList(start(MyCouponActivity.class), 0);
        // The account's one unused coupon plus the bought one.
        waitFor(() -> rows(unused) == 2);
        assertEquals("8.5折券", text(unused.findViewHolderForAdapterPosition(0).itemView, R.id.tv_coupon_name));
        assertEquals("未使用", text(unused.findViewHolderForAdapterPosition(0).itemView, R.id.tv_tag));
    }

    @Test
    public void myCouponsShowEachState() {
        login();
        MyCouponActivity mine = start(MyCouponActivity.class);
        RecyclerView unused = tabList(mine, 0);
        // The account starts with one unused coupon.
        assertEquals(1, rows(unused));
        assertEquals("未使用", text(unused.findViewHolderForAdapterPosition(0).itemView, R.id.tv_tag));
        RecyclerView overdue = tabList(mine, 2);
        assertNotNull(overdue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_state));
        // Rows on the third tab show the state image.
        assertEquals(View.VISIBLE, overdue.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_state).getVisibility());
    }
}
