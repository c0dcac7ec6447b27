/*
 * Pages over a fragment list that setFragments stores by reference. Count and lookup go through
 * CommonUtils helpers, and getItem returns null for an index that isValidIndex rejects.
 */
package com.pelnotia.gamebox.ui.aigc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.List;

public class WorksPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public WorksPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return CommonUtils.sizeOf(fragments);
    }

    @Override
    public Fragment getItem(int position) {
        if (CommonUtils.isValidIndex(position, fragments)) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the fragment's hashCode as its id. Unlike getItem, there is no index check, so a bad
        // position throws.
        return fragments.get(position).hashCode();
    }

    /**
     * Only stores the list; no change notification is sent from here.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

}
