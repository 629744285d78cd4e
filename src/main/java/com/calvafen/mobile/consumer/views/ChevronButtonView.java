/*
 * A clickable frame that holds content supplied by the caller beside a gray right chevron. Only
 * the constructor that takes a Boolean can hide the chevron. Content is added either through
 * setContents or directly to the frame returned by getContentFrameLayout.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.util.IconResolver;
import com.woodcraft.android.R;

public class ChevronButtonView extends FrameLayout {

    private FrameLayout contentFrame;

    /**
     * init reads this only once. The field initializer runs before the constructor body, so the
     * Boolean constructor's assignment is already in place when init checks it. Passing null there
     * fails when init unboxes the value.
     */
    private Boolean hideRightChevron = false;

    public ChevronButtonView(Context context) {
        super(context);
        init();
    }

    public ChevronButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChevronButtonView(Context context, Boolean hideRightChevron) {
        super(context);
        this.hideRightChevron = hideRightChevron;

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_chevron_button, this);
        if(hideRightChevron) {
            findViewById(R.id.right_chevron).setVisibility(View.GONE);
        }
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // The chevron is tinted even when it is hidden, so showing it later would show it gray.
        IconResolver.setIconTint((ImageView) findViewById(R.id.right_chevron), Color.GRAY);
        setClickable(true);
    }

    public FrameLayout getContentFrameLayout() {
        return contentFrame;
    }

    /**
     * The frame is cleared first, so it holds at most the one view passed in last.
     */
    public void setContents(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

}
