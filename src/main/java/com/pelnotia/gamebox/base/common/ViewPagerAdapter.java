/*
 * Serves a fixed list of page views to a ViewPager. Each view is added to the container when its
 * page is instantiated and removed when destroyed, and the view itself is the page key. Titles are
 * optional and set separately.
 */
package com.pelnotia.gamebox.base.common;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotia.gamebox.base.util.CommonUtils;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public ViewPagerAdapter(List<View> list) {
        views = list;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object obj) {
        viewPager.removeView((View) obj);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to the base title when isValidIndex rejects the position, for example
        // position 3 with three titles.
        return CommonUtils.isValidIndex(position, titles) ? titles.get(position) : super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position) {
        View view = views.get(position);
        viewPager.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public ViewPagerAdapter setTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }
}
