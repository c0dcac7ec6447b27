package com.pelnotia.gamebox.ui.aigc.adapter;

import android.support.v4.app.g_2;
import android.support.v4.app.k;
import android.support.v4.app.o;

import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.List;

/**
 * Serves pages from a list that setFragments supplies.
 */
public class WorksPagerAdapter extends o {

    private List<g_2> fragments;

    public WorksPagerAdapter(k fm) {
        super(fm);
    }

    @Override
    public int e() {
        return CommonUtils.sizeOf(fragments);
    }

    @Override
    public g_2 v(int position) {
        if (CommonUtils.isValidIndex(position, fragments)) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public long w(int position) {
        // Uses the fragment's hashCode as its id. Unlike v, there is no index check, so a bad
        // position throws.
        return fragments.get(position).hashCode();
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show up here.
     */
    public void setFragments(List<g_2> fragments) {
        this.fragments = fragments;
    }

}
