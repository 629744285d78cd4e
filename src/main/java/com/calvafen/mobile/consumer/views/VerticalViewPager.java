package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * View pager that pages up and down. A tap runs the click runnable, and an upward swipe on the
 * last page runs the swipe runnable.
 */
public class VerticalViewPager extends ViewPager {

    private Runnable swipeRunnable;
    private Runnable clickRunnable;
    private final int touchSlop;
    private float downX = Float.NaN;
    private float downY = Float.NaN;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSwipeRunnable(Runnable swipeRunnable) {
        this.swipeRunnable = swipeRunnable;
    }

    public void setClickRunnable(Runnable clickRunnable) {
        this.clickRunnable = clickRunnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackGesture(ev);
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackGesture(ev);
        boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }

    /**
     * An event may come through both onInterceptTouchEvent and onTouchEvent; the gesture ends at
     * the first ACTION_UP seen, so each runnable runs at most once per gesture.
     */
    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (Float.isNaN(downY)) {
                    break;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                downX = Float.NaN;
                downY = Float.NaN;
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    if (clickRunnable != null) {
                        clickRunnable.run();
                    }
                } else if (-dy > touchSlop && isOnLastPage() && swipeRunnable != null) {
                    swipeRunnable.run();
                }
                break;
            default:
                break;
        }
    }

    private boolean isOnLastPage() {
        return getAdapter() == null || getCurrentItem() >= getAdapter().getCount() - 1;
    }

    /**
     * Swaps the axes in the view's proportions, so the horizontal pager logic follows vertical
     * movement. Applying it twice gives back the original event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    /**
     * Cancels the horizontal slide and moves each page along the vertical axis instead.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }
}
