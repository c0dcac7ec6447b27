/*
 * Builds a horizontally scrolling row of text tabs from a ViewPager's adapter, one per page. A tab
 * click moves the pager, and the pager's page-selected callback runs selectTab. That colours the
 * tab, scrolls it to the centre and triggers a redraw. dispatchDraw then paints the underline
 * below the pager's current tab. setViewPager must run before any tab or underline appears.
 */
package com.pelnotia.gamebox.view.smartTabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotia.gamebox.base.util.ViewUtils;

/**
 * A row of text tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a
 * tab shows its page; the current page's tab is selected and underlined.
 */
public class SmartTabLayout extends HorizontalScrollView {
    private LinearLayout tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Few tabs share the whole width; many scroll.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        // The strip fills the scroll view, so fillViewport can stretch it when the tabs are
        // narrower than the view.
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Same colour as the selected tab's text.
        indicatorPaint.setColor(Color.parseColor("#ff833b"));
        indicatorHeight = ViewUtils.dpToPx(2.0f);
    }

    /**
     * Builds the tabs from the pager's current adapter. Calling it again, e.g. after the pages
     * changed, rebuilds them.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page changes no longer move this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        tabStrip.removeAllViews();
        // The pager must already have an adapter; its count decides how many tabs are built.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = ViewUtils.dpToPx(12.0f);
            tab.setPadding(padding, 0, padding, 0);
            // Each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the field, so after a later setViewPager call the newest pager is
                    // moved.
                    viewPager.setCurrentItem(position);
                }
            });
            // With weight 1, spare width from a stretched strip is split equally among the tabs.
            // When the tabs are wider than the view, each keeps its text width and the row
            // scrolls.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        };
        pager.addOnPageChangeListener(pageListener);
        // onPageSelected fires only on changes, so the starting page is selected here.
        selectTab(pager.getCurrentItem());
    }

    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.parseColor("#ff833b") : Color.parseColor("#333333"));
        }
        View selected = getTabAt(position);
        if (selected != null) {
            // Centres the tab: in a 360px view, a 100px tab at left 500 scrolls to 500 - 130 =
            // 370. Targets before the start or past the end stop at the scroll view's edges.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
        // Redraws so dispatchDraw moves the underline.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the underline lies over the tabs.
        super.dispatchDraw(canvas);
        if (viewPager == null) {
            return;
        }
        // Tab positions are in strip coordinates, which match the scrolled canvas, so the bar
        // stays under its tab while scrolling.
        View selected = getTabAt(viewPager.getCurrentItem());
        if (selected != null) {
            canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), indicatorPaint);
        }
    }
}
