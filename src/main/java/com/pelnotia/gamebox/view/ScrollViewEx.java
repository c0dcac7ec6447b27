/*
 * A ScrollView that can cap its height with the maxHeight attribute and forwards every scroll
 * change to a single listener.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.pelnotia.gamebox.R;

public class ScrollViewEx extends ScrollView {

    private int maxHeight;
    private OnScrollListener scrollListener;

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollViewEx);
        // A missing value gives 0, which means no height cap.
        maxHeight = a.getDimensionPixelSize(R.styleable.ScrollViewEx_maxHeight,0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec lets the view be shorter than the cap but never taller. It replaces the
        // parent's height spec completely, including an EXACTLY one.
        if(maxHeight>0){
            heightMeasureSpec= View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after ScrollView's own handling of the change, with the new and old
        // scroll offsets.
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops the callbacks.
     */
    public void setOnScollChangedListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollListener {
        void onScrolled(ScrollViewEx sv, int l, int t, int oldl, int oldt);
    }
}
