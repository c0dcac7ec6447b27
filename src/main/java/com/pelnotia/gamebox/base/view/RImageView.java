/*
 * An ImageView that clips its drawing to a rounded rectangle whose four corner radii are given in
 * dp. Until setCornerRadii is called, radii stays null and the view draws like a plain image view.
 */
package com.pelnotia.gamebox.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 可设置四个圆角的 ImageView。
 */
public class RImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float[] radii;

    public RImageView(Context context) {
        super(context);
    }

    public RImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 圆角半径，单位 dp，顺序为左上、右上、右下、左下。
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Converts dp to pixels: with density 3, a 4 dp corner becomes 12 px.
        float density = getResources().getDisplayMetrics().density;
        // addRoundRect takes eight values, an x and a y radius for each corner in the same corner
        // order, so each value is repeated to keep its corner circular.
        radii = new float[]{topLeft * density, topLeft * density, topRight * density, topRight * density,
                bottomRight * density, bottomRight * density, bottomLeft * density, bottomLeft * density};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radii != null) {
            clipPath.reset();
            // The clip is rebuilt from the current width and height on every draw, so it follows
            // any change in size.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
