/*
 * Adds a switch to a frame layout: while it is set, touches stop at this view and the children get
 * none; while it is clear, the frame keeps FrameLayout's touch handling.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame that can keep touches away from its children: while intercepting, it takes every touch
 * event itself and consumes it.
 */
public class TouchInterceptingFrameViewGroup extends FrameLayout {

    private boolean shouldInterceptTouchEvents = false;

    public TouchInterceptingFrameViewGroup(Context context) {
        super(context);
    }

    public TouchInterceptingFrameViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShouldInterceptTouchEvents(boolean shouldInterceptTouchEvents) {
        this.shouldInterceptTouchEvents = shouldInterceptTouchEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children, which then get ACTION_CANCEL if they
        // held it.
        return shouldInterceptTouchEvents || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event here, so it does not pass up to the parent.
        return shouldInterceptTouchEvents || super.onTouchEvent(event);
    }
}
