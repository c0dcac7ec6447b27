/*
 * Shows the circle message screen: a titled page with a tab strip and a swipe pager holding four
 * message lists, built in onCreate after the layout is set. initTabs pairs each fragment with the
 * title at the same index, so the two lists must keep the same order and length when a tab is
 * added or removed.
 */
package com.pelnotia.gamebox.ui.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description  : 圈子消息入口 Tab.</p>
 * <p>PackageName  : com.pelnotia.gamebox.ui.circle </p>
 */
public class CircleMsgActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_circle_msg);
        titleBar.setTitle(R.string.circle_msg);
        initTabs();
    }

    private void initTabs() {
        ViewPager viewPager = (ViewPager) findView(R.id.viewpager);
        SmartTabLayout tabLayout = (SmartTabLayout) findView(R.id.smart_tab);
        List<String> titles = new ArrayList<>(4);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new CircleMsgRemarkFragment());
        fragmentList.add(new CircleMsgLikeFragment());
        fragmentList.add(new CircleMsgNotifyFragment());
        fragmentList.add(new CircleRecordListFragment());
        titles.add(getString(R.string.comment));
        titles.add(getString(R.string.up_like));
        titles.add(getString(R.string.notice));
        titles.add(getString(R.string.record_for_applied));
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragmentList);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // With four pages, an off-screen limit of three keeps every tab's fragment alive, so
        // switching tabs does not rebuild a list or repeat its first request.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewPager);
    }
}
