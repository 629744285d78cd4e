/*
 * Lets the user pick one variant option value from swatches placed inside a
 * ScrollableSwatchesView. The swatch type depends on the current title. A title that starts with
 * "Colo" after trimming gives ColorSwatchView swatches, and any other title gives plain text
 * swatches. Every change to the options, the selection or a reset rebuilds all swatches through
 * renderOptions. The title and the max title size must therefore be set before the options for
 * them to take effect. Tapping a swatch records its value, re-renders, and then runs the
 * value-selected listener.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.util.FontManager;
import com.woodcraft.android.R;

import java.util.Collection;
import java.util.List;

/**
 * A view for selecting a variant option value.
 */
public class ScrollableSwatchesSelectorView extends AbstractVariantOptionSelectorView {
    private TextView variantKeyView;
    private ScrollableSwatchesView swatchesView;
    private List<VariantOption> variantOptions = Lists.newArrayList();
    /**
     * The longest title length reported by the host. Above 9 characters, text swatches get a
     * density-based font size and wrapped titles.
     */
    private int maxTitleSize;

    /**
     * Compared case-insensitively against option values when selected swatches are styled.
     */
    private Optional<String> selectedOption = Optional.absent();

    /**
     * Absent until a listener is set; swatch taps check for presence before running it.
     */
    private Optional<Runnable> valueSelectedListener = Optional.absent();

    public ScrollableSwatchesSelectorView(Context context) {
        super(context);
        initViews();
    }

    public ScrollableSwatchesSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Render the views
        inflate(getContext(), R.layout.view_pdp_scrollable_swatches_selector, this);
        variantKeyView = (TextView) findViewById(R.id.tv_variant_key);
        swatchesView = (ScrollableSwatchesView) findViewById(R.id.grid_swatches);

        // Setup the default values
        renderOptions();
    }

    /**
     * Renders the option data into the swatches view and each of the individual views.
     */
    private void renderOptions() {
        // An empty list returns before removeAllViews, so swatches from an earlier non-empty list
        // stay on screen.
        if (variantOptions.isEmpty()) {
            return;
        }

        // Rebuilds from scratch each time, so click listeners and styling always reflect the
        // current options and selection.
        swatchesView.removeAllViews();

        for (final VariantOption option : variantOptions) {
            View swatch_view;
            // is it a color swatch or size swatch
            if (variantKeyView.getText() != null && variantKeyView.getText().toString().trim().startsWith("Colo"))

                {
                // Color swatches receive the option's subtitle through setImageUrl, along with its
                // availability.
                swatch_view = new ColorSwatchView(getContext(), "rectangle");
                ((ColorSwatchView) swatch_view).setImageUrl(option.getSubtitle());
                ((ColorSwatchView) swatch_view).setAvailability(option.isAvailable());

            } else {
                TextView sizeSwatch = new TextView(getContext());
                // Titles longer than 9 characters use a size chosen by screen density: 18 for
                // high, 16 for medium, 14 for low, 22 for extra-high and 32 for any other density.
                // For example, an extra-high screen passes 22 through convertPixelsToDp.
                if (maxTitleSize > 9) {
                    // Adjust the font size so that the text still fits in the swatch
                    float fontSizeDP = 0;
                    switch (getResources().getDisplayMetrics().densityDpi) {
                        case DisplayMetrics.DENSITY_HIGH:
                            fontSizeDP = 18;
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            fontSizeDP = 16;
                            break;
                        case DisplayMetrics.DENSITY_LOW:
                            fontSizeDP = 14;
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            fontSizeDP = 22;
                            break;
                        default:
                            fontSizeDP = 32;
                            break;
                    }
                    // The one-argument setTextSize reads its value as scaled pixels.
                    sizeSwatch.setTextSize(convertPixelsToDp(getContext(), fontSizeDP));
                    // Long titles go through wrapTitle, while short ones are shown as they are.
                    sizeSwatch.setText(wrapTitle(option.getValue()));
                } else {
                    sizeSwatch.setText(option.getValue());
                }
                sizeSwatch.setGravity(Gravity.CENTER);
                // The configured Android font is applied only if FontManager reports it loaded;
                // otherwise the default typeface stays.
                sizeSwatch.setTextColor(Color.BLACK);
                // ensure the font is loaded
                if (FontManager.ensureTypefaceLoaded(
                        getContext().getAssets(),
                        MobileConfigManager.getInstance().getConfig().getAndroidFont()))
                    sizeSwatch.setTypeface(FontManager.getTypeface(
                            getContext().getAssets(),
                            MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
                // Unavailable options are dimmed to 0.2 alpha but still get a click listener;
                // available ones are set to full opacity.
                if (option.isAvailable() == false) {
                    sizeSwatch.setAlpha(0.2f);
                } else {
                    applyTextStyle(sizeSwatch, option.isAvailable());
                    sizeSwatch.setAlpha(1.0f);
                }
                swatch_view = sizeSwatch;
            }

            // A tap sets the selection, which rebuilds every swatch, and only then runs the
            // listener, so the listener already sees the new value.
            swatch_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedVariantOption(option.getValue());
                    if (valueSelectedListener.isPresent()) {
                        valueSelectedListener.get().run();
                    }
                }
            });
            swatchesView.addView(swatch_view);

            // With a selection present, only the matching swatch is restyled. A text swatch drops
            // to 0.7 alpha, and a color swatch gets the selected frame and background drawables.
            // Non-matching swatches keep the alpha set above.
            if (selectedOption.isPresent()) {
                if (option.getValue().equalsIgnoreCase(selectedOption.get()) &&
                        !(variantKeyView.getText().toString().trim().startsWith("Colo"))) {
                    //Selected text
                    setTextStyleSelected((TextView) swatch_view);
                } else if (option.getValue().equalsIgnoreCase(selectedOption.get()) &&
                        (variantKeyView.getText().toString().trim().startsWith("Colo"))) {
                    ((FrameLayout) swatch_view.findViewById(R.id.color_swatch_frame)).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_color_swatch_selected));
                    ((ColorSwatchView) swatch_view).setBackgroundDrawable(getResources().getDrawable(R.drawable.color_swatch_selected));
                }
            } else {
                //Deselected text
                if (!(variantKeyView.getText().toString().trim().startsWith("Colo"))) {
                    // With no selection, text swatches go through applyTextStyle and color
                    // swatches get the plain square background.
                    applyTextStyle((TextView) swatch_view, option.isAvailable());
                } else {
                    swatch_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_background));
                }

            }
        }
    }

    private void setTextStyleSelected(TextView textView) {
// Marks the swatch as selected
        textView.setAlpha(.7f);

    }

    private void applyTextStyle(TextView textView, boolean isAvailable) {
        textView.setAlpha(1.0f);
    }

    @Override
    public void setOnSizeGuideClickRunnable(Runnable sizeGuideClicked) {
        // This selector has no size guide
    }

    @Override
    public void setVariantTitle(String title) {
        // Only stores the title, which decides the swatch type at the next render, so call this
        // before setVariantOptions.
        variantKeyView.setText(title);
    }

    @Override
    public void setMaxVariantTitleSize(int maxChars) {
        // Read only during rendering, so it has no effect until options are set or the view
        // re-renders.
        maxTitleSize = maxChars;
    }

    @Override
    public void setVariantOptions(Collection<VariantOption> values) {
        // Guava copies the collection, so later changes to the caller's collection do not alter
        // the rendered list.
        variantOptions = Lists.newArrayList(values);
        renderOptions();
    }

    @Override
    public void setSelectedVariantOption(String option) {
        // Optional.of rejects null, so a selection is cleared through reset rather than here.
        selectedOption = Optional.of(option);
        renderOptions();
    }

    @Override
    public void reset() {
        selectedOption = Optional.absent();
        renderOptions();
    }

    @Override
    public Optional<String> getSelectedVariantOption() {
        return selectedOption;
    }

    @Override
    public void setOnValueSelectedListener(Runnable callback) {
        // A null callback is rejected by Optional.of; a new call replaces the previous listener.
        valueSelectedListener = Optional.of(callback);
    }
}
