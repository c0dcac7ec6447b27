// Stand-in for SpringView (com.liaoinstan.springview): a pull-to-refresh container, written from the
// app's callers. It hosts one content view (its first child). Pulling down when the content is at
// its top shows the header and, past the header's limit, refreshes; pulling up when the content is
// at its end and releasing past the same distance asks for more. The listener does the loading and
// calls onFinishFreshAndLoad() when done.
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.liaoinstan.springview.container.DefaultHeader;

public class SpringView extends ViewGroup {

    public interface OnFreshListener {
        /** pulled down past the header's limit (or callFresh): load the first page again */
        void onRefresh();

        /** pulled up past the limit at the end of the content: load the next page */
        void onLoadmore();
    }

    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private View contentView;
    private DefaultHeader header;
    private View headerView;
    private OnFreshListener listener;
    private boolean enableHeader = true;
    private boolean enableFooter = true;

    private boolean refreshing;
    private boolean dragging;
    private boolean pullingDown;
    private boolean beyondLimit;
    private float downY;
    private float lastY;
    private float offset;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (contentView == null && child != headerView) {
            contentView = child;
        }
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DefaultHeader header) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        headerView = header.getView(this);
        addView(headerView);
    }

    /** Turns both pulls on or off. */
    public void setEnable(boolean enable) {
        enableHeader = enable;
        enableFooter = enable;
    }

    public void setEnableHeader(boolean enableHeader) {
        this.enableHeader = enableHeader;
    }

    /** Opens the header and refreshes as if the user had pulled. */
    public void callFresh() {
        if (refreshing) {
            return;
        }
        if (header == null) {
            if (listener != null) {
                listener.onRefresh();
            }
            return;
        }
        refreshing = true;
        header.onStartAnim();
        animateOffset(header.getDragLimitHeight());
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Loading is done: close the header (or the pulled-up gap). */
    public void onFinishFreshAndLoad() {
        if (refreshing) {
            refreshing = false;
            if (header != null) {
                header.onFinishAnim();
            }
        }
        if (!dragging) {
            animateOffset(0);
        }
    }

    // ---- layout ----

    private int limit() {
        return header != null ? header.getDragLimitHeight() : (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (contentView != null && contentView.getVisibility() != GONE) {
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            width = contentView.getMeasuredWidth();
            height = contentView.getMeasuredHeight();
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        if (headerView != null) {
            headerView.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(limit(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (contentView != null) {
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        applyOffset();
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
    }

    private void applyOffset() {
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setTranslationY(offset);
        }
    }

    private void animateOffset(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    // ---- touch ----

    /** Starts a pull when the finger has moved past the slop towards an end the content is at. */
    private boolean startDragIfPulling(float y) {
        if (refreshing || contentView == null) {
            return false;
        }
        float dy = y - downY;
        if (Math.abs(dy) <= touchSlop) {
            return false;
        }
        if (dy > 0 && enableHeader && !contentView.canScrollVertically(-1)) {
            pullingDown = true;
        } else if (dy < 0 && enableFooter && !contentView.canScrollVertically(1)) {
            pullingDown = false;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        dragging = true;
        beyondLimit = false;
        lastY = y;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulling(ev.getY());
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !startDragIfPulling(ev.getY())) {
                    return true;
                }
                float next = offset + (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                setOffset(pullingDown ? Math.max(0, next) : Math.min(0, next));
                boolean beyond = Math.abs(offset) >= limit();
                if (beyond != beyondLimit) {
                    beyondLimit = beyond;
                    if (pullingDown && header != null) {
                        header.onLimitDes(beyond);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void release(boolean byUser) {
        boolean beyond = byUser && Math.abs(offset) >= limit();
        if (beyond && pullingDown && header != null) {
            refreshing = true;
            header.onStartAnim();
            animateOffset(limit());
            if (listener != null) {
                listener.onRefresh();
            }
            return;
        }
        if (header != null && pullingDown) {
            header.onLimitDes(false);
        }
        // Pulling up only shifts the content here and shows no footer, and there is no setFooter,
        // unlike SpringView, where a footer view set with setFooter appears below the content
        // during load-more.
        animateOffset(0);
        if (beyond && !pullingDown && listener != null) {
            listener.onLoadmore();
        }
    }
}
