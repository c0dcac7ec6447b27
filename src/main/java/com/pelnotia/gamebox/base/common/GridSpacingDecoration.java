/*
 * Sets item offsets for a grid of spanCount equal columns so that every gap between items equals
 * spacing, with or without outer edges. For a BaseRecyclerAdapter, the header and footer get no
 * offset, and positions past the header are shifted so that data index 0 starts the first row.
 */
package com.pelnotia.gamebox.base.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge)
    {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
            RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() instanceof BaseRecyclerAdapter)
        {
            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) parent.getAdapter();
            if (adapter.getItemViewType(position) == 999)
            {
                return;
            }
            if (adapter.getItemViewType(position) == 1001)
            {
                return;
            }

            if (adapter.hasHeader())
            {
                --position;
            }
        }
        if (position < 0) return;

        // Assumes each item takes one span.
        int column = position % spanCount;

        if (includeEdge)
        {
            // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10, 20/20
            // and 10/30, so each inner gap is 10 + 20 = 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount)
            { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }
        else
        {
            // The same grid without edges gets 0/20, 10/10 and 20/0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount)
            {
                outRect.top = spacing; // item top
            }
        }
    }
}
