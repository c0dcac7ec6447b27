/*
 * Shows the user's favourites as two tabs, games and toplines, in a ViewPager linked to a
 * SmartTabLayout. createFragments and createTitles build parallel lists, so the title at each
 * index labels the fragment at that same index.
 */
package com.pelnotia.gamebox.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.TitleActivity;
import com.pelnotia.gamebox.base.common.TabPagerAdapter;
import com.pelnotia.gamebox.ui.game.FavorityGameFragment;
import com.pelnotia.gamebox.ui.topline.MyTopLineListFragment;
import com.pelnotia.gamebox.view.smartTabLayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFavorityActivity extends TitleActivity {

    /**
     * The order must match createTitles: index 0 is games, index 1 is toplines.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FavorityGameFragment());
        fragments.add(new MyTopLineListFragment());
        return fragments;
    }

    private List<String> createTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.game));
        titles.add(getString(R.string.topline));
        return titles;
    }

    private void setupPager() {
        ViewPager viewPager = (ViewPager) findView(R.id.vp_favs);
        SmartTabLayout tabLayout = (SmartTabLayout) findView(R.id.tab_favs);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(createFragments());
        pagerAdapter.setTitles(createTitles());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 exceeds the two pages, so both favourites fragments stay alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_favority);
        titleBar.setTitle(R.string.my_fav);
        setupPager();
    }

}
