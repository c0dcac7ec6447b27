/*
 * Lists the user's games in two tabs, installed and downloading. The tabs come from parallel
 * fragment and title lists fed to a TabPagerAdapter, linked to a SmartTabLayout. The launching
 * intent can open the downloading tab directly.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.ui.game.MyDownloadGameFragment;
import com.pelnotia.gamebox.ui.game.MyLocalGameFragment;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyGameActivity extends TitleActivity {

    /**
     * Index order matters here and must match createTitles: the isFromDownload jump in setupPager
     * selects index 1, the MyDownloadGameFragment.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MyLocalGameFragment());
        fragments.add(new MyDownloadGameFragment());
        return fragments;
    }

    private List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.installed));
        titles.add(getString(R.string.downloading));
        return titles;
    }

    private void setupPager() {
        ViewPager viewPager = (ViewPager) findView(R.id.vp_games);
        SmartTabLayout tabLayout = (SmartTabLayout) findView(R.id.tab_games);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(createFragments());
        pagerAdapter.setTitles(createTitles());
        viewPager.setAdapter(pagerAdapter);
        // Tabs are attached before the page switch, so the tab strip follows the preselected page.
        tabLayout.setViewPager(viewPager);
        // The extra defaults to false, which leaves the installed tab at index 0 selected.
        if (getIntent().getBooleanExtra("isFromDownload", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_game);
        titleBar.setTitle(R.string.my_game);
        setupPager();
    }

}
