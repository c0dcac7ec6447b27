/*
 * Draws a divider drawable between the items of a list laid out by a LinearLayoutManager, in
 * either orientation. getItemOffsets reserves a gap before each item, on top when vertical and on
 * the left when horizontal. When drawLast is set it also reserves one after the last item, and
 * onDraw paints the drawable into these gaps. The size is dividerSize, or the drawable's intrinsic
 * height or width when dividerSize is 0; the orientation is read once and cached.
 */
package com.pelnotia.gamebox.base.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /**
     * -1 means not read yet. getOrientation fills it in once and never reads it again, so a later
     * orientation change on the manager is not picked up.
     */
    private int orientation = -1;
    private int dividerSize = 0;
    private boolean drawFirst = false;
    private boolean drawLast = false;

    public DividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    public DividerDecoration(Drawable divider, int dividerSize, boolean drawFirst, boolean drawLast) {
        this(divider);
        this.dividerSize = dividerSize;
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    private int getOrientation(RecyclerView parent) {
        if (orientation == -1) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
            } else {
                // Any other layout manager, including none, is rejected on first use.
                throw new IllegalStateException("LinearDecoration can only be used with a LinearLayoutManager.");
            }
        }
        return orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int childPosition = parent.getChildAdapterPosition(view);
        // && binds tighter than ||, so unlaid positions (-1) are always skipped, and position 0 is
        // skipped unless drawFirst is set.
        if (childPosition < 0 || childPosition == 0 && !drawFirst) {
            return;
        }

        if (orientation == -1)
            getOrientation(parent);

        if (this.orientation == LinearLayoutManager.VERTICAL) {
            // With dividerSize 0 and an intrinsic height of 2, each item after the first gets a
            // top offset of 2 px.
            outRect.top = dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize;
            if (drawLast && childPosition == state.getItemCount() - 1)
                outRect.bottom = outRect.top;

        } else {
            outRect.left = dividerSize == 0 ? divider.getIntrinsicWidth() : dividerSize;
            if (drawLast && childPosition == state.getItemCount() - 1)
                outRect.right = outRect.left;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        int orientation = this.orientation;
        if (orientation == -1)
            orientation = getOrientation(parent);

        int left, top, right, bottom, size;

        final int childCount = parent.getChildCount();
        if (orientation == LinearLayoutManager.VERTICAL) {
            top = left = bottom = right = 0;
            size = dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize;
            // In a vertical list the dividers span the parent's width inside its padding, and only
            // top and bottom change per child.
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else {
            top = left = bottom = right = 0;
            size = dividerSize == 0 ? divider.getIntrinsicWidth() : dividerSize;
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position < 0 || position == 0 && !drawFirst)
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // Puts the divider just above the child's top margin: a child top of 100, a top
                // margin of 4 and a size of 2 give bounds from 94 to 96.
                top = child.getTop() - params.topMargin - size;
                bottom = top + size;
            } else {
                left = child.getLeft() - params.leftMargin - size;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // Uses the same getItemCount() - 1 check as getItemOffsets, so the trailing divider matches the
        // trailing space.
        if (drawLast && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                final RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();

                if (orientation == LinearLayoutManager.VERTICAL) {
                    // The trailing divider sits just past the last child's bottom or right margin,
                    // in the space getItemOffsets put into outRect.bottom or outRect.right.
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + size;
                } else {
                    left = child.getRight() + params.rightMargin;
                    right = left + size;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
