package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.variants.VariantOption;

import java.util.Collection;

/**
 * The base class for variant option selector views.
 */
public abstract class AbstractVariantOptionSelectorView extends FrameLayout {
    public AbstractVariantOptionSelectorView(Context context) {
        super(context);
    }

    public AbstractVariantOptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void reset();

    /**
     * Set the maximum size of the variant title
     */
    public abstract void setMaxVariantTitleSize(int sizePixel);

    /**
     * Set the variant title string
     * @param variantTitle The title to set on the view
     */
    public abstract void setVariantTitle(String variantTitle);

    /**
     * Get the selected variant option
     * @return The selected variant option
     */
    public abstract Optional<String> getSelectedVariantOption();

    /**
     * Set the selected variant option
     * @param variantOption The selected variant to set
     */
    public abstract void setSelectedVariantOption(String variantOption);

    /**
     * @param options The list of variant options to set on the view
     */
    public abstract void setVariantOptions(Collection<VariantOption> options);

    /**
     * Set the listener to be notified when the value of a selector has changed
     * @param onValueSelectedListener The listener to set
     */
    public abstract void setOnValueSelectedListener(Runnable onValueSelectedListener);

    /**
     * Set the listener for when the size guide button is clicked
     * @param onSizeGuideClickRunnable The listener to set
     */
    public abstract void setOnSizeGuideClickRunnable(Runnable onSizeGuideClickRunnable);

    // Divides by the scaled density of the display
    protected float convertPixelsToDp(Context context, float px) {
        // Because scaledDensity is used, the result also reflects the user's font scale. For
        // example, 48 px at a scaledDensity of 2.0 gives 24.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    // Puts a two-word title on two lines
    protected String wrapTitle(String title) {
        // Only a title of exactly two space-separated words is wrapped, so "Shoe Size" becomes
        // "Shoe\nSize". One word, three words, or a double space between words all come back
        // unchanged. A null title throws.
        String[] words = title.split(" ");
        if (words.length == 2) {
            return title.replace(" ", "\n");
        }
        return title;
    }
}
