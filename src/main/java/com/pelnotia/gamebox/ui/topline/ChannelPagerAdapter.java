package com.pelnotia.gamebox.ui.topline;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.bean.ChannelTabInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One list fragment per channel, created up front, with its position as the fragment's index.
 */
public class ChannelPagerAdapter extends FragmentPagerAdapter {
    private List<ChannelTabInfo> channels;
    private List<Fragment> fragments = new ArrayList<>();

    public ChannelPagerAdapter(FragmentManager fm, List<ChannelTabInfo> channels) {
        super(fm);

        // An empty list creates no fragments.
        this.channels = channels;
        if (CommonUtils.isEmpty(channels)) {
            return;
        }

        int size = channels.size();
        for (int i = 0; i < size; i++) {
            fragments.add(TopLineListFragment.newInstance(i, channels.get(i)));
        }
    }

    @Override
    public int getCount() {
        return CommonUtils.sizeOf(channels);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (CommonUtils.isValidIndex(position, channels)) {
            return channels.get(position).name;
        }
        return "";
    }

    @Override
    public void notifyDataSetChanged() {
        fragments.clear();
        int size = CommonUtils.sizeOf(channels);
        for (int i = 0; i < size; i++) {
            fragments.add(TopLineListFragment.newInstance(i, channels.get(i)));
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt fragment at position.
        return fragments.get(position);
    }

    /**
     * Pages are told apart by channel id: after the channels change, a channel keeps its fragment
     * and a new channel gets the one prebuilt for its position.
     */
    @Override
    public long getItemId(int position) {
        return channels.get(position).id;
    }

    /**
     * A shown page moves to where its channel now is, and stays that position's fragment; a page
     * whose channel is gone is dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        ChannelTabInfo channel = ((Fragment) object).getArguments().getParcelable("channelBean");
        for (int i = 0; i < CommonUtils.sizeOf(channels); i++) {
            if (channels.get(i).id == channel.id) {
                fragments.set(i, (Fragment) object);
                return i;
            }
        }
        return POSITION_NONE;
    }

    /**
     * Keeps the fragment the pager shows at position, so getItem hands out that one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }
}
