/*
 * A LayoutInflater factory that builds each inflated view itself and gives text views and tab
 * strips one shared typeface. Views it cannot build, or of other kinds, go to an optional delegate
 * factory.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

public class FontInflaterFactory implements LayoutInflater.Factory {
    private final LayoutInflater.Factory delegate;
    private final Typeface typeface;

    public FontInflaterFactory(Typeface typeface, LayoutInflater.Factory delegateFactory) {
        this.typeface = typeface;
        this.delegate = delegateFactory;


    }

    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        View view = createViewByName(name, context, attrs);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);

            // Reads textStyle from the XML attributes because the custom typeface replaces the
            // style. Bold is then imitated with fake bold text and italic with a -0.25 horizontal
            // skew; BOLD_ITALIC gets both.
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textStyle});
            int style = ta.getInt(0, Typeface.NORMAL);
            ta.recycle();
            if (style == Typeface.BOLD || style == Typeface.BOLD_ITALIC) {
                ((TextView)view).getPaint().setFakeBoldText(true);
            }
            if (style == Typeface.ITALIC || style == Typeface.BOLD_ITALIC) {
                ((TextView)view).getPaint().setTextSkewX(-0.25f);
            }

        } else if (view instanceof PagerSlidingTabStrip) {
            System.out.println("PagerSlidingTabStrip!");
            ((PagerSlidingTabStrip)view).setTypeface(typeface, Typeface.NORMAL);
        }
        else if (delegate != null) {
            // Reached when the view is null or of another type; the delegate's result replaces the
            // built view, and with no delegate the view, possibly null, is returned as is.
            view = delegate.onCreateView(name, context, attrs);
        }
        return view;
    }

    private View createViewByName(final String name, final Context ctx, final AttributeSet attrs) {
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        try {
            // createView gets no prefix, so name must be a full class name; any exception is
            // swallowed and null is returned.
            v = inflater.createView(name, null, attrs);
        }
        catch (Exception e) {
            // ignore.
        }
        return v;
    }
}
