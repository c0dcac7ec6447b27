/*
 * Shows the user's coupons in three tabs: unused, used and overdue. The tabs are
 * MyCouponListFragment instances with status 1, 2 and 3. Clicking opens the coupon center and
 * closes this screen.
 */
package com.pelnotia.gamebox.ui.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyCouponActivity extends TitleActivity {


    private void initTabs() {
        SmartTabLayout tabLayout = findView(R.id.tab);
        ViewPager viewPager = findView(R.id.vp_content);

        List<String> titles = new ArrayList<>();
        // Title order matches the fragments below, so tab 1 is unused, 2 is used and 3 is overdue.
        titles.add(getString(R.string.unused));
        titles.add(getString(R.string.used));
        titles.add(getString(R.string.overdue));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MyCouponListFragment.newInstance(1));
        fragments.add(MyCouponListFragment.newInstance(2));
        fragments.add(MyCouponListFragment.newInstance(3));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps each tab's fragment alive once the pager has
        // created it.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
    }

    public void onClick(View v) {
        CommonUtils.startActivityFromTop(CouponCenterActivity.class);
        // This screen closes after opening the coupon center.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycoupon);
        titleBar.setTitle(R.string.my_coupon);
        initTabs();
    }


}
