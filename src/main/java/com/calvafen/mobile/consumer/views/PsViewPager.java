package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager that catches the illegal argument exception that can be thrown
 * by the touch handling of the view pager.
 */
public class PsViewPager extends ViewPager {


    public PsViewPager(Context context) {
        super(context);
    }

    public PsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An IllegalArgumentException from the pager is treated as "not intercepted", so the event
     * carries on to the children. Other exceptions still propagate.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException exc) {
            // Do nothing
            return false;
        }
    }

    /**
     * On an IllegalArgumentException the event is reported as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException exc) {
            // Do nothing
            return false;
        }
    }
}
