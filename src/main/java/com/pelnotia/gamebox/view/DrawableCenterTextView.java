/*
 * Centres a TextView's text and its compound drawables together as one block by adding equal extra
 * padding on opposite sides. basePadding holds the padding callers asked for; centerContent
 * measures text plus drawables, computes the offsets, and reapplies base plus offsets through
 * super.setPadding. It reruns on size, drawable, text and padding changes, and skipSizeChange
 * keeps its own padding change from triggering another pass.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DrawableCenterTextView extends AppCompatTextView {

    /**
     * Extra pixels added on both the left and right sides, above basePadding.
     */
    private int offsetX;
    private int offsetY;
    // 基础Padding
    private int[] basePadding;
    // 跳过尺寸变化
    private boolean skipSizeChange;

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // Captures the padding from XML before any centering has been added.
        basePadding = new int[]{getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
    }

    private boolean centerContent() {
        final int w = getWidth();
        final int h = getHeight();
        // The zero-size check comes first, so calls before the first layout return before
        // drawables or basePadding are read.
        if (w == 0 || h == 0) return false;
        // 每次居中需要计算需要偏移的距离
        final Paint p = getPaint();
        Drawable[] ds = getCompoundDrawables();
        Drawable l = ds[0];
        Drawable t = ds[1];
        Drawable r = ds[2];
        Drawable b = ds[3];
        int dx = 0;
        int dy = 0;
        float tw = p.measureText(getText(), 0, getText().length()) + basePadding[0] + basePadding[2];
        int space = getCompoundDrawablePadding();

        if (l != null) {
            tw += l.getIntrinsicWidth() + space;
            // Width 200, text 60 wide, no base padding, a 20px left drawable and 10px drawable
            // padding give tw 90 and dx 55, so 55px goes on each side; with both side drawables,
            // the second assignment uses their combined width.
            dx = Math.max(0, (int) ((w - tw) / 2));
        }
        if (r != null) {
            tw += r.getIntrinsicWidth() + space;
            dx = Math.max(0, (int) ((w - tw) / 2));
        }
        // dy is computed only when a top or bottom drawable exists; otherwise it stays 0 and
        // Gravity.CENTER alone places the text vertically.
        float th = p.descent() - p.ascent() + basePadding[1] + basePadding[3];
        if (t != null) {
            th += t.getIntrinsicHeight() + space;
            dy = Math.max(0, (int) ((h - th) / 2));
        }
        if (b != null) {
            th += b.getIntrinsicHeight() + space;
            dy = Math.max(0, (int) ((h - th) / 2));
        }
        // skipSizeChange makes an onSizeChanged before the next onLayout return without centering
        // again.
        if (dx != offsetX || dy != offsetY) {
            // The flag is set before super.setPadding so the resulting size change does not rerun
            // centerContent.
            skipSizeChange = true;
            offsetX = dx;
            offsetY = dy;
            super.setPadding(basePadding[0] + offsetX, basePadding[1] + offsetY, basePadding[2] + offsetX,
                    basePadding[3] + offsetY);
            // True tells setPadding that the padding has already been applied.
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (skipSizeChange) {
            skipSizeChange = false;
            return;
        }
        centerContent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        skipSizeChange = false;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        centerContent();
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        centerContent();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        basePadding[0] = left;
        basePadding[1] = top;
        basePadding[2] = right;
        basePadding[3] = bottom;
        // Zeroed offsets make any nonzero dx or dy count as a change, applied on top of the new
        // base; when both are 0, centerContent returns false and the plain padding is set below.
        offsetY = offsetX = 0;
        if (!centerContent()) {
            super.setPadding(left, top, right, bottom);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        centerContent();
    }
}
