/*
 * A scroll container that routes added swatch views into an inner LinearLayout taken from an
 * inflated row layout. Each swatch gets a fixed square size and a left margin, both scaled by
 * screen density.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.woodcraft.android.R;

public class ScrollableSwatchesView extends ScrollView {
    private LinearLayout swatchArea;

    public ScrollableSwatchesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public ScrollableSwatchesView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Initializes all the views in the swatches selector.
     */
    public void initViews() {
        inflate(getContext(), R.layout.scrollable_swatches_selector_row, this);
        // addView and removeAllViews both go through swatchArea, so this lookup must run before
        // either of them is used.
        swatchArea = (LinearLayout) findViewById(R.id.swatch_area);

    }

    @Override
    public void addView(View v) {
        // Each swatch is 450 by 450 divided by the density scale, with 20 scaled the same way as
        // its left margin. At 320 dpi the scale is 2, giving 225 by 225 pixels and a 10-pixel
        // margin.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) pixelsToDp(getContext(), 450f), (int) pixelsToDp(getContext(), 450f));
        param.leftMargin = (int) pixelsToDp(getContext(), 20f);
        swatchArea.addView(v, param);
    }

    @Override
    public void removeAllViews() {
        // Clears the inner row rather than the ScrollView's own child, so the inflated row layout
        // stays in place.
        swatchArea.removeAllViews();
    }

    private float pixelsToDp(Context context, float pixels) {
        // Divides by densityDpi over 160 using floats to keep fractional scales. For example, 240
        // dpi gives 1.5, so 450 becomes 300.
        return (pixels / ((float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }


}
