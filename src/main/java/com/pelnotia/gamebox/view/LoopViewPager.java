/*
 * A ViewPager that, while looping is on, moves to the next page every delayMillis milliseconds
 * using a main-thread Handler. It shows a list of views through its own PageAdapter, which repeats
 * them without end once there are more than three. setPageViews installs that adapter and stops
 * looping. setLoop records the wanted state in loopRequested, and attach, detach, press and
 * release pause the loop or restore it from that state. A release within 10 px of the press is
 * handled as a click.
 */
package com.pelnotia.gamebox.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * ViewPager 循环播放
 */

public class LoopViewPager extends ViewPager implements Handler.Callback {

    private PointF downPoint = new PointF();
    private PointF movePoint = new PointF();

    private Handler handler = new Handler(Looper.getMainLooper(), this);
    private PageAdapter pageAdapter;

    private int delayMillis = 4000;
    private boolean loopRunning = false;
    private boolean loopRequested = false;


    public LoopViewPager(Context context) {
        super(context);
    }

    /**
     * Does nothing unless the adapter is this class's PageAdapter. Returning early when the state
     * is unchanged means a second start cannot queue a second message, so at most one timer chain
     * runs.
     */
    private void setLoopInternal(boolean start) {
        if (getAdapter() == null || !(getAdapter() instanceof PageAdapter)){
            return;
        }
        if (loopRunning == start) {
            return;
        }
        loopRunning = start;
        if (start) {
            handler.sendEmptyMessageDelayed(0, delayMillis);
        } else {
            handler.removeMessages(0);
        }
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLoopInternal(loopRequested);
    }

    @Override
    protected void onDetachedFromWindow() {
        setLoopInternal(false);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each tick reschedules the next one, so the loop continues until setLoopInternal(false)
        // clears the pending message and loopRunning.
        if (loopRunning) {
            setCurrentItem(getCurrentItem() + 1);
            handler.sendEmptyMessageDelayed(0, delayMillis);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        movePoint.x = event.getX();
        movePoint.y = event.getY();
        // 按下与抬起位置相差很小时视为点击
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Remembers whether looping was active so that the release can restore it after
                // the drag pauses it.
                loopRequested = loopRunning;
                setLoopInternal(false);
                downPoint.x = event.getX();
                downPoint.y = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setLoopInternal(loopRequested);
                float deltaX = downPoint.x - movePoint.x;
                float deltaY = downPoint.y - movePoint.y;
                // For example, a press at (100,50) and a release at (106,45) gives deltas of 6 and
                // 5, which counts as a click. Returning true skips super.onTouchEvent for this
                // release.
                if (Math.abs(deltaX) <= 10 && Math.abs(deltaY) <= 10) {
                    performClick();
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setDelayMillis(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Also cancels any pending tick when loop is false.
     */
    public void setLoop(boolean loop) {
        setLoopInternal(loop);
        loopRequested = loop;
    }

    /**
     * Stops looping before the adapter is replaced, so ticks never advance a half-installed
     * adapter.
     */
    public void setPageViews(List<View> views) {
        setLoop(false);
        pageAdapter = new PageAdapter();
        pageAdapter.setViews(views);
        setAdapter(pageAdapter);
    }

    private class PageAdapter extends PagerAdapter {

        private List<View> views;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Wraps the huge virtual position onto the real list; for example, with 5 views,
            // position 12 maps to index 2.
            position = position % views.size();
            View view = views.get(position);
            ViewParent viewParent = view.getParent();
            // A View can have only one parent, so it is detached from wherever it still sits
            // before it is added here.
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same modulo mapping as instantiateItem so that the matching view is
            // removed.
            container.removeView(views.get(position % views.size()));
        }

        @Override
        public int getCount() {
            if (views == null) {
                return 0;
            }
            int count = views.size();
            // With more than three views the count is Integer.MAX_VALUE, which makes paging
            // effectively endless; three or fewer views give the real count with no wrapping.
            return count > 3 ? Integer.MAX_VALUE : count;
        }

        public void setViews(List<View> views) {
            this.views = views;
        }
    }
}
