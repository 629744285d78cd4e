/*
 * Measures a view for a requested width and height and returns the size it settles on, without
 * laying it out.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mobile.consumer.layout.geometry.Size;

public final class ViewMeasurer {
  // A width or height of 0 lets the view wrap its content in that direction
  public static Size measure(View view, int width, int height) {

    // A non-zero size is forced with EXACTLY, so measure(view, 300, 0) yields width 300 and
    // whatever height the view asks for under UNSPECIFIED.
    int widthMeasureSpec = width == 0 ? View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED)
        : View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
    int heightMeasureSpec = height == 0 ? View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED)
        : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

    view.measure(widthMeasureSpec, heightMeasureSpec);

    return new Size(view.getMeasuredWidth(), view.getMeasuredHeight());
  }
}
