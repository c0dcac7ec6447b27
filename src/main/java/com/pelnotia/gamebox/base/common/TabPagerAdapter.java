/*
 * Pages through a caller-supplied list of fragments, with optional titles, for a ViewPager; the
 * setters replace the lists and return this for chaining but send no change notice.
 */
package com.pelnotia.gamebox.base.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return CommonUtils.sizeOf(fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (CommonUtils.isValidIndex(position, titles))
            return titles.get(position);
        // Falls back to the superclass title when titles has no entry for this position.
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int i) {
        return CommonUtils.isValidIndex(i, fragments) ? fragments.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id follows the fragment object rather than its position, so FragmentPagerAdapter
        // tags and finds each fragment by that object's hash.
        return fragments.get(position).hashCode();
    }

    public TabPagerAdapter setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    public TabPagerAdapter setTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }
}
