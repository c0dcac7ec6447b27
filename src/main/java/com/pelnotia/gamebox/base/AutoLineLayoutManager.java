package com.pelnotia.gamebox.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and wraps to a new row once the running width would pass getWidth().
 * Item sizes include margins.
 */
public class AutoLineLayoutManager extends RecyclerView.LayoutManager {
    public AutoLineLayoutManager() {
        super();
        setAutoMeasureEnabled(true);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // width is the right edge of the current row, height is the tallest item in it, and
        // lineTop is its top.
        int width = 0, height = 0, lineTop = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // 取得itemView
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            addView(view);
            // 测量itemView
            measureChildWithMargins(view, 0, 0);
            int itemWidth = getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
            int itemHeight = getDecoratedMeasuredHeight(view) + layoutParams.topMargin + layoutParams.bottomMargin;
            width += itemWidth;
            // Example: with getWidth() = 300 and items 120 wide, the first two end at 120 and 240. The
            // third reaches 360, so it wraps to x = 0 and width restarts at 120.
            if (width <= getWidth()) {
                layoutDecoratedWithMargins(view, width - itemWidth + layoutParams.leftMargin, lineTop + layoutParams
                        .topMargin, width - layoutParams.rightMargin, lineTop + itemHeight - layoutParams
                        .bottomMargin);
                height = Math.max(height, itemHeight);
            } else {
                // The new row starts below the tallest item of the previous row. An item wider
                // than getWidth() still gets placed, on a row of its own.
                lineTop = lineTop + height;
                layoutDecoratedWithMargins(view, layoutParams.leftMargin, lineTop + layoutParams.topMargin, itemWidth
                        - layoutParams.rightMargin, lineTop + itemHeight - layoutParams.bottomMargin);
                width = itemWidth;
                height = itemHeight;
            }
        }
    }
}
