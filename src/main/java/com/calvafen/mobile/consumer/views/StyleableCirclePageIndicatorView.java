/*
 * Extends the view-pager circle indicator so it remembers the CalvaFenStyleable style name from
 * its XML attributes, which other code reads through getCalvaFenStyleString. Only the two
 * constructors that take an AttributeSet read the attribute.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.common.base.Strings;
import com.calvafen.mobile.consumer.StyleIds;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * A CirclePageIndicator that also keeps the CalvaFenStyleable style name declared in XML.
 */
public class StyleableCirclePageIndicatorView extends CirclePageIndicator {
    /**
     * Null until read from XML, and stays null when the attribute is absent or the Context-only
     * constructor is used.
     */
    private String calvaFenStyle;

    public StyleableCirclePageIndicatorView(Context context) {
        super(context);
    }

    public StyleableCirclePageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads attribute 0 of CalvaFenStyleable. The TypedArray is recycled in finally, so a
        // failed read does not leak it.
        TypedArray styleable =
                context.getTheme().obtainStyledAttributes(
                        attrs,
                        StyleIds.CalvaFenAttrs.CalvaFenStyleable,
                        0,
                        0);
        try {
            calvaFenStyle = styleable.getString(0);
        } finally {
            styleable.recycle();
        }
    }

    public StyleableCirclePageIndicatorView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Same read as the two-argument constructor, but defaultStyle is passed as the default
        // style attribute. That lets a theme-supplied style provide the value when the XML does
        // not.
        TypedArray styleable =
                context.getTheme().obtainStyledAttributes(
                        attrs,
                        StyleIds.CalvaFenAttrs.CalvaFenStyleable,
                        defaultStyle,
                        0);
        try {
            calvaFenStyle = styleable.getString(0);
        } finally {
            styleable.recycle();
        }
    }

    /**
     * Returns an empty string instead of null when no style name was read.
     */
    public String getCalvaFenStyleString() {
        return Strings.nullToEmpty(calvaFenStyle);
    }
}
