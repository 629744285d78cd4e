package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.common.base.Strings;
import com.calvafen.mobile.consumer.StyleIds;

/**
 * A Button that also reads the CalvaFenStyleable attribute from XML, so a named style can be
 * applied later.
 */
public class StyleableButtonView extends Button {
    private String calvaFenStyle;

    public StyleableButtonView(Context context) {
        super(context);
    }

    public StyleableButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 is the first attribute in the CalvaFenStyleable array. The finally block
        // recycles the TypedArray even if reading fails.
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

    public StyleableButtonView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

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
     * The stored name stays null when the view is built from code or the attribute is absent.
     */
    public String getCalvaFenStyleString() {
        return Strings.nullToEmpty(calvaFenStyle);
    }
}
