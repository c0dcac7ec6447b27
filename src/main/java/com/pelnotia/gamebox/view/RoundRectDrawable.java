/*
 * A Drawable that fills a rounded rectangle of one color, with the same radius on every corner,
 * and supports tinting. onBoundsChange rebuilds the path and draw only paints that stored path.
 * setTintList, setTintMode and state changes combine the tint list and mode into a PorterDuff
 * filter. That filter is applied only while the paint carries no color filter of its own.
 */
package com.pelnotia.gamebox.view;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

public class RoundRectDrawable extends Drawable {

    private final Paint paint;
    private PorterDuffColorFilter tintFilter;
    private Path path;
    private float[] radii;
    private PorterDuff.Mode tintMode;
    private ColorStateList tintList;

    public RoundRectDrawable(int color, float radius) {
        this.paint = new Paint(5);
        this.paint.setColor(color);
        this.path = new Path();
        // Eight values, an x and a y radius for each of the four corners, as Path.addRoundRect
        // expects.
        this.radii = new float[8];
        Arrays.fill(this.radii, radius);
    }

    private PorterDuffColorFilter createTintFilter(ColorStateList tint,
                                                   PorterDuff.Mode tintMode) {
        if (tint == null || tintMode == null)
            return null;
        // Picks the tint for the current drawable state and falls back to transparent when no
        // state matches.
        final int color = tint.getColorForState(getState(), Color.TRANSPARENT);
        return new PorterDuffColorFilter(color, tintMode);
    }

    private void updatePath(Rect bounds) {
        if (bounds == null)
            bounds = getBounds();
        path.reset();
        path.addRoundRect(new RectF(bounds), radii, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        final Paint paint = this.paint;
        final boolean clearColorFilter;
        // The tint is applied only for this draw call and is removed afterwards, so a filter set
        // through setColorFilter always takes precedence and is never overwritten.
        if (tintFilter != null && paint.getColorFilter() == null) {
            paint.setColorFilter(tintFilter);
            clearColorFilter = true;
        } else {
            clearColorFilter = false;
        }
        canvas.drawPath(path, paint);
        if (clearColorFilter) {
            paint.setColorFilter(null);
        }
    }

    @Override
    public boolean isStateful() {
        return (tintList != null && tintList.isStateful()) || super.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Returning true tells the caller that the appearance changed and a redraw is needed.
        if (tintList != null && tintMode != null) {
            this.tintFilter = createTintFilter(tintList, tintMode);
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tintList = tint;
        tintFilter = createTintFilter(tintList, tintMode);
        invalidateSelf();
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        tintFilter = createTintFilter(tintList, tintMode);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the alpha of the color.
        return PixelFormat.TRANSLUCENT;
    }
}
