/*
 * Vertical-by-default LinearLayoutManager whose vertical scrolling can be frozen while the list is
 * settling. When canScroll is false and the RecyclerView reports scroll state 2
 * (SCROLL_STATE_SETTLING), fling motion is stopped while finger drags still scroll.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ControlScrollLayoutManager extends LinearLayoutManager {

    private boolean canScroll = true;
    /**
     * When null, the freeze never applies and every vertical scroll goes through.
     */
    private RecyclerView recyclerView;

    public ControlScrollLayoutManager(Context context, RecyclerView recyclerView) {
        this(context, LinearLayoutManager.VERTICAL, false, recyclerView);
    }

    public ControlScrollLayoutManager(Context context, int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        super(context, orientation, reverseLayout);
        this.recyclerView = recyclerView;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 禁止滚动时，拦截惯性滑动
        if (canScroll || recyclerView == null || recyclerView.getScrollState() != 2) {
            return super.scrollVerticallyBy(dy, recycler, state);
        }
        // Returning 0 reports no distance consumed, so the list stays where it is.
        return 0;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
