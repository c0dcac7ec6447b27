/*
 * Screen that lists server openings in four swipeable tabs under a titled bar. onCreate inflates
 * the layout before initViewPager looks up the pager and tab strip, because findView needs the
 * inflated views. createFragments and createTitles build two parallel lists that the pager adapter
 * pairs up by position. The tab at index i shows title i over fragment i.
 */
package com.pelnotia.gamebox.ui.server;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class OpenServerActivity extends TitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_server);
        titleBar.setTitle(R.string.open_server_list);
        initViewPager();
    }

    /**
     * Order here decides tab order: index 0 is ServerAllFragment, 1 today, 2 tomorrow, 3 the
     * seven-day list.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ServerAllFragment());
        fragments.add(new ServerTodayFragment());
        fragments.add(new ServerTomorrowFragment());
        fragments.add(new ServerFuture7DayFragment());
        return fragments;
    }

    /**
     * Must stay in the same order and count as createFragments, since titles are matched to
     * fragments by index.
     */
    private List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.coming_soon));
        titles.add(getString(R.string.today));
        titles.add(getString(R.string.tomorrow));
        titles.add(getString(R.string.future_7_day));
        return titles;
    }

    /**
     * Needs setContentView to have run first; both views come from act_open_server.
     */
    public void initViewPager() {
        final ViewPager mViewPager = findView(R.id.item_server);
        SmartTabLayout tabLayout = findView(R.id.tab_server);
        // The child fragment manager is the activity's support manager, so the four fragments live
        // as long as this screen.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabPagerAdapter.setFragments(createFragments());
        tabPagerAdapter.setTitles(createTitles());
        mViewPager.setAdapter(tabPagerAdapter);
        tabLayout.setViewPager(mViewPager);
    }
}
