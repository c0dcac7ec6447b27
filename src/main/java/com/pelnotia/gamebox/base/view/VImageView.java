/*
 * Image view that loads images through Glide with request options built from XML attributes and
 * the scale type, and can size itself from an image's aspect ratio. The constructor reads the
 * placeholder, error drawable, fixed side and ratio, and setScaleType maps the scale type to a
 * matching Glide transformation. load stores each loaded image's height-to-width ratio, which
 * onMeasure combines with fixedSide to derive the free side.
 */
package com.pelnotia.gamebox.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.util.CommonUtils;
import com.pelnotia.gamebox.base.util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * The calls on options drop the returned object and rely on each call changing options itself.
 */
@SuppressLint("CheckResult")
public class VImageView extends RImageView {
    private RequestOptions options = new RequestOptions();
    private float ratio;
    private int fixedSide;

    public VImageView(Context context) {
        super(context);
    }

    public VImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The placeholder goes to options even when null and is shown at once if present. The
        // error drawable goes to options only when present.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VImageView, defStyleAttr, 0);

        Drawable placeholder = ta.getDrawable(R.styleable.VImageView_placeholderDrawable);
        options.placeholder(placeholder);
        if (placeholder != null) {
            setImageDrawable(placeholder);
        }

        placeholder = ta.getDrawable(R.styleable.VImageView_errorDrawable);
        if (placeholder != null) {
            options.error(placeholder);
        }

        // A fixedSide of -1, the default, or a ratio of 0 leaves measuring to the superclass.
        fixedSide = ta.getInt(R.styleable.VImageView_imageFixedSide, -1);
        ratio = ta.getFloat(R.styleable.VImageView_imageRatio, 0);

        ta.recycle();
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Drops the transformation chosen through setScaleType for later loads.
     */
    public VImageView reset() {
        options.dontTransform();
        return this;
    }

    public void load(Object url) {
        // Cleared first so a stale image never shows while the new one loads or when the activity
        // is no longer alive.
        setImageDrawable(null);
        if (!CommonUtils.isActivityAlive(getContext())) return;
        // A null or blank url shows the placeholder, if any, without starting a request.
        if (url == null || StringUtils.isBlank(url.toString())) {
            if (options.getPlaceholderDrawable() != null) {
                setImageDrawable(options.getPlaceholderDrawable());
            }
        } else {
            Glide.with(getContext()).load(url).apply(options).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    int width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
                    // Ratio is height over width, so a 400 by 600 image gives 1.5 and, with
                    // fixedSide 0 and width 300, a measured height of 450.
                    ratio = (float) height / width;
                    setImageDrawable(drawable);
                }
            });
        }
    }

    public void loadGif(Object gifUrl) {
        if (!CommonUtils.isActivityAlive(getContext())) return;
        if (gifUrl == null || StringUtils.isBlank(gifUrl.toString())) {
            if (options.getPlaceholderDrawable() != null) {
                setImageDrawable(options.getPlaceholderDrawable());
            }
        } else {
            // Unlike load, this targets the view directly, so ratio is not updated.
            Glide.with(getContext()).asGif().load(gifUrl).apply(options).into(this);
        }
    }

    /**
     * Affects only later loads; the current image is left as is.
     */
    public VImageView setPlaceholder(Drawable placeholderDrawable) {
        options.placeholder(placeholderDrawable);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any fixedSide other than 0 fixes the height; an exact zero height is measured as given.
        if (fixedSide == -1 || ratio <= 0 || (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getSize(heightMeasureSpec) == 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int measureSpec = fixedSide == 0 ? widthMeasureSpec : heightMeasureSpec;
            int size = MeasureSpec.getSize(measureSpec);
            int mode = MeasureSpec.getMode(measureSpec);
            int spec = MeasureSpec.makeMeasureSpec((int) (size * ratio), mode);
            if (fixedSide != 0) widthMeasureSpec = spec;
            if (fixedSide == 0) heightMeasureSpec = spec;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Any call made during superclass construction comes before options is assigned, so it
        // only sets the scale type.
        if (options == null) return;
        // Scale types not listed, such as CENTER and MATRIX, leave the options unchanged.
        switch (scaleType) {
            case CENTER_CROP:
                options.centerCrop();
                break;
            case CENTER_INSIDE:
                options.centerInside();
                break;
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
                options.fitCenter();
                break;
            case FIT_XY:
                options.optionalCenterInside();
                break;
        }
    }
}
