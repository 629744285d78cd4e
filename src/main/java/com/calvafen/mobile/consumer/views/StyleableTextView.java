/*
 * TextView that records the CalvaFenStyleable style name from its layout attributes, which callers
 * read back with getCalvaFenStyleString. The Context-only constructor reads no attributes, so its
 * name stays unset.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.calvafen.mobile.consumer.StyleIds;

/**
 * A TextView that also keeps the CalvaFenStyleable style name given in XML.
 */
public class StyleableTextView extends TextView {
    /**
     * Null when the attribute is missing or no AttributeSet was given.
     */
    private String calvaFenStyle;

    public StyleableTextView(Context context) {
        super(context);
    }

    public StyleableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the first attribute of CalvaFenStyleable. The finally block always
        // recycles the TypedArray.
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

    public StyleableTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        // Passes defaultStyle as the default style attribute, so a theme style can supply the name
        // when the layout does not.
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
     * Gives an empty string rather than null when no name was read.
     */
    public String getCalvaFenStyleString() {
        return Strings.nullToEmpty(calvaFenStyle);
    }
}
