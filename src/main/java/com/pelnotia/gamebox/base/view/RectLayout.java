/*
 * Frame layout that takes one side from the parent's measure spec and sets the other to that side
 * times ratio, both read from XML attributes. A fixedSide of 0 keeps the width, 1 keeps the
 * height, and any other value keeps whichever spec size is smaller.
 */
package com.pelnotia.gamebox.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnotia.gamebox.R;

/**
 * 按比例裁剪的矩形布局
 * fixedSide: 固定哪几边，将按比例裁剪未固定边
 * 0 - 固定宽
 * 1 - 固定高
 * 其他 - 取较小的那边为固定边
 */
public class RectLayout extends FrameLayout {
    private float ratio = 4f / 3;
    private int fixedSide = 0;

    public RectLayout(Context context) {
        this(context, null);
    }

    public RectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RectLayout);
        // Defaults are -1, which picks the smaller side, and a ratio of 1; these replace the field
        // initializers.
        fixedSide = ta.getInt(R.styleable.RectLayout_fixedSide, -1);
        ratio = ta.getFloat(R.styleable.RectLayout_ratio, 1);
        ta.recycle();
    }

    public int getFixedSide() {
        return fixedSide;
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height of zero is measured as given, with no ratio applied.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getSize(heightMeasureSpec) == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int fixedSide = getFixedSide();
        if (fixedSide != 0 && fixedSide != 1) {
            fixedSide = MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec) ? 1 : 0;
        }
        int size = MeasureSpec.getSize(fixedSide == 0 ? widthMeasureSpec : heightMeasureSpec);
        int mode = MeasureSpec.getMode(fixedSide == 0 ? widthMeasureSpec : heightMeasureSpec);
        // The derived side keeps the fixed side's mode; for example fixedSide 0, an exact width of
        // 400 and ratio 0.75 give an exact height of 300.
        int spec = MeasureSpec.makeMeasureSpec((int) (size * getRatio()), mode);
        super.onMeasure(fixedSide == 0 ? widthMeasureSpec : spec, fixedSide == 0 ? spec : heightMeasureSpec);
    }

    /**
     * 父view不拦截触摸事件
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Takes effect at the next measure pass; unlike setRatio it requests no layout.
     */
    public void setFixedSide(int fixedSide) {
        this.fixedSide = fixedSide;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
