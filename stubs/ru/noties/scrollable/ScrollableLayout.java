// Stand-in for ru.noties.scrollable: a layout whose header scrolls away before the inner scrolling
// view scrolls, written from the app's callers. Children are stacked top to bottom; the last one
// is made tall enough to fill the layout once the layout has scrolled by maxScrollY. A vertical
// drag scrolls the layout itself while its header is (partly) shown, and leaves the drag to the
// inner view once the header is gone, or (dragging down) while the inner view can still scroll up.
package ru.noties.scrollable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class ScrollableLayout extends ViewGroup {

    private final List<OnScrollChangedListener> scrollChangedListeners = new ArrayList<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
    private int maxScrollY;
    private boolean selfUpdateScroll;

    private VelocityTracker velocityTracker;
    private boolean dragging;
    private float downY;
    private float lastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        // This stub passes attrs only to ViewGroup and reads none of the library's own XML
        // attributes, so maxScrollY stays 0 until setMaxScrollY is called. The library reads
        // settings such as scrollable_maxScroll from XML.
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListeners.add(listener);
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = Math.max(0, maxScrollY);
        requestLayout();
        scrollTo(0, getScrollY());
    }

    public int getMaxScrollY() {
        return maxScrollY;
    }

    /**
     * While true the layout leaves every drag to its children and keeps its scroll where it is
     * (used while a child handles the gesture itself, or in full screen).
     */
    public void setSelfUpdateScroll(boolean selfUpdateScroll) {
        this.selfUpdateScroll = selfUpdateScroll;
        if (selfUpdateScroll) {
            dragging = false;
            scroller.forceFinished(true);
        }
    }

    /** An animator (not started) that scrolls the layout to y. */
    public ValueAnimator animateScroll(int y) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), y);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    @Override
    public void scrollTo(int x, int y) {
        int newY = Math.max(0, Math.min(maxScrollY, y));
        int oldY = getScrollY();
        super.scrollTo(0, newY);
        if (oldY != newY) {
            for (OnScrollChangedListener listener : scrollChangedListeners) {
                listener.onScrollChanged(newY, oldY, maxScrollY);
            }
        }
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        int used = getPaddingTop() + getPaddingBottom();
        int maxWidth = 0;
        View last = null;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            last = child;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || child == last) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            measureChildWithMargins(child, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            used += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        if (last != null) {
            MarginLayoutParams lp = (MarginLayoutParams) last.getLayoutParams();
            // what is left of the height once the header part above has scrolled by maxScrollY
            int lastHeight = Math.max(0, height - used + maxScrollY - lp.topMargin - lp.bottomMargin);
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
            last.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(lastHeight, MeasureSpec.EXACTLY));
            maxWidth = Math.max(maxWidth, last.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = maxWidth + getPaddingLeft() + getPaddingRight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            top += lp.topMargin;
            int left = getPaddingLeft() + lp.leftMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- touch ----

    private boolean innerCanScrollUp() {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
    }

    /** Whether a drag by dy (finger movement; negative = up) is the layout's to take. */
    private boolean takesDrag(float dy) {
        if (dy < 0) {
            return getScrollY() < maxScrollY;
        }
        return getScrollY() > 0 && !innerCanScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (selfUpdateScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && takesDrag(dy)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (selfUpdateScroll) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!dragging) {
                    if (Math.abs(y - downY) > touchSlop && takesDrag(y - downY)) {
                        dragging = true;
                        lastY = y;
                    }
                    return true;
                }
                scrollTo(0, getScrollY() + (int) (lastY - y));
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, maxScrollY);
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
