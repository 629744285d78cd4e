/*
 * Shows a variant as a labelled grid of swatches, one per option, and marks the chosen one. Each
 * change of options or selection goes through refresh, which empties the SwatchesGridView and
 * builds a fresh swatch per option. An option gets an image swatch when the title label starts
 * with "Colo", and a text swatch styled by availability otherwise. Because refresh reads the
 * title, the maximum title size and the swatch models, setVariantTitle, setMaxVariantTitleSize and
 * setSwatchModels must come before setVariantOptions. Tapping a swatch stores its value, rebuilds
 * the grid and then runs the value-selected listener.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PDPSwatchTypeModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.util.FontManager;
import com.woodcraft.android.R;

import java.util.Collection;
import java.util.List;

public class VariantOptionSwatcheSelectorView extends AbstractVariantOptionSelectorView {

    private SwatchesGridView swatchesGrid;
    private TextView variantKeyView;
    private TextView variantValueView;
    private List<VariantOption> variantOptions = Lists.newArrayList();
    private Optional<String> selectedOption = Optional.absent();
    /**
     * Read by getSwatchType, so it must be non-null before refresh builds any color swatch.
     */
    private List<PDPSwatchTypeModel> swatchModels;
    private Optional<Runnable> valueSelectedListener = Optional.absent();
    /**
     * Above 9, text swatches get a density-based text size and a wrapped title.
     */
    private int maxTitleSize;

    public VariantOptionSwatcheSelectorView(Context context) {
        super(context);
        initViews();
    }

    public VariantOptionSwatcheSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews(){
        inflate(getContext(), R.layout.view_pdp_variant_swatches_selector, this);

        variantKeyView = (TextView)findViewById(R.id.tv_variant_key);
        variantValueView = (TextView)findViewById(R.id.tv_variant_value);
        swatchesGrid = (SwatchesGridView)findViewById(R.id.grid_swatches);
        // Runs while the option list is still empty, so only the grid clearing and the visibility
        // step take effect.
        refresh();
    }

    private void refresh() {

        // Every refresh discards all earlier swatches and builds new ones, so no swatch view
        // survives a selection change.
        swatchesGrid.removeAllViews();
        View swatchView = new View(getContext());
        // The grid hides only when the config asks to hide single-value variants and there is
        // exactly one option; every other case shows it.
        if (MobileConfigManager.getInstance().getConfig().hidesSingleValueVariant()) {
            if(variantOptions.size()==1)
                swatchesGrid.setVisibility(GONE);
            else
                swatchesGrid.setVisibility(VISIBLE);
        }else
            swatchesGrid.setVisibility(VISIBLE);

        for (final VariantOption option : variantOptions) {
            String variantName = "";
            if(variantKeyView.getText() != null) {
                variantName = variantKeyView.getText().toString().trim();
            }
            // Color variants get image swatches, all others get text swatches
            if (variantName.startsWith("Colo")) {
                // Prefix match on the trimmed title, so titles "Color" and "Colour" both take this
                // branch. The shape comes from getSwatchType and the image URL from the option's
                // subtitle.
                swatchView = new ColorSwatchView(getContext(), getSwatchType());
                ((ColorSwatchView) swatchView).setImageUrl(option.getSubtitle());
                ((ColorSwatchView) swatchView).setAvailability(option.isAvailable());
            } else {
                swatchView = new TextView(getContext());
                // For long titles the text size follows the screen density bucket. For example,
                // densityDpi 240 (DENSITY_HIGH) gives 14, and a density with no case here, such as
                // 480, gives 32. The size then goes through convertPixelsToDp before setTextSize.
                if (maxTitleSize > 9) {
                    float swatchTitleTextSize = getResources().getDisplayMetrics().densityDpi;
                    switch ((int) swatchTitleTextSize){
                        case DisplayMetrics.DENSITY_LOW: //ldpi
                            swatchTitleTextSize = 10f;
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM: //mdpi
                            swatchTitleTextSize = 12f;
                            break;
                        case DisplayMetrics.DENSITY_HIGH: //hdpi
                            swatchTitleTextSize = 14f;
                            break;
                        case DisplayMetrics.DENSITY_XHIGH: //xhdpi
                            swatchTitleTextSize = 16f;
                            break;
                        default:
                            swatchTitleTextSize = 32f;
                            break;
                    }
                    ((TextView) swatchView).setTextSize(convertPixelsToDp(getContext() ,swatchTitleTextSize));
                    ((TextView) swatchView).setText(wrapTitle(option.getValue()));
                } else {
                    ((TextView) swatchView).setText(option.getValue());
                }
                ((TextView) swatchView).setGravity(Gravity.CENTER);
                // The configured font is applied only when FontManager reports it loaded;
                // otherwise the default typeface stays.
                if(FontManager.ensureTypefaceLoaded(getContext().getAssets(),
                        MobileConfigManager.getInstance().getConfig().getAndroidFont())){
                        ((TextView)swatchView).setTypeface(FontManager.getTypeface(getContext().getAssets(),
                        MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
                }
                // Unavailable text swatches get the diagonal background; available ones get
                // styleSwatch followed by the square background.
                if (!option.isAvailable()) {
                    swatchView.setBackgroundDrawable(getResources().getDrawable(R.drawable.diagonal));
                } else {
                    styleSwatch((TextView)swatchView, option.isAvailable());
                    swatchView.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_background));
                }
            }

            // The click stores the value through setSelectedVariantOption, which rebuilds the
            // whole grid, and only then runs the listener, so the listener sees the new selection.
            swatchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedVariantOption(option.getValue());
                    if(valueSelectedListener.isPresent()) {
                        valueSelectedListener.get().run();
                    }
                }
            });
            swatchesGrid.addView(swatchView);

            if (selectedOption.isPresent()) {
                // Sets the same value label text once per option while a selection exists.
                showSelectedValue(swatchView);
                // The value match ignores case. A matching text swatch gets a dark gray fill with
                // white text; a matching color swatch gets the selected outline, on its inner
                // frame for circle swatches and on the whole view otherwise.
                if (option.getValue().equalsIgnoreCase(selectedOption.get())
                        && !variantKeyView.getText().toString().trim().startsWith
                        ("Colo")) {
                    setTextStyleSelected((TextView) swatchView);
                } else if (option.getValue().equalsIgnoreCase(selectedOption.get())
                        && variantKeyView.getText().toString().trim().startsWith
                        ("Colo")) {
                    // Looks up color_swatch_frame inside the ColorSwatchView for the circle shape.
                    if(getSwatchType().equals("circle")) {
                        ((FrameLayout)swatchView.findViewById(R.id.color_swatch_frame))
                                .setBackgroundDrawable(getResources()
                                        .getDrawable(R.drawable.circle_color_swatch_selected));
                    } else {
                        (swatchView).setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.color_swatch_selected));
                    }
                }
            } else {
                hideSelectedValue(swatchView);
                // With no selection the value label is hidden and each swatch gets its unselected
                // look: text swatches through styleSwatch, color swatches through the square
                // background.
                if (!variantKeyView.getText().toString().trim().startsWith("Colo")){
                    styleSwatch((TextView)swatchView, option.isAvailable());
                } else {
                    swatchView.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.square_background));
                }
            }
        }

    }

    /**
     * Defaults to "rectangle". It scans every model and keeps the type of the last one whose
     * variant name is exactly "Color", so models Color→circle then Color→rectangle yield
     * "rectangle".
     */
    private String getSwatchType(){
       String type = "rectangle";
        for (PDPSwatchTypeModel swatch : swatchModels){
            if(swatch.getVariantName().equals("Color")){
                type = swatch.getSwatchType();
            }
        }
        return type;
    }

    private void showSelectedValue(View swatchView){
        variantValueView.setText(selectedOption.get());
        variantValueView.setVisibility(View.VISIBLE);
    }

    private void hideSelectedValue(View swatchView){
        variantValueView.setText("");
        variantValueView.setVisibility(View.GONE);
    }

    private void setTextStyleSelected(TextView swatch){
        // setBackgroundColor replaces the square or diagonal drawable set earlier with a plain
        // dark gray fill.
        swatch.setBackgroundColor(Color.DKGRAY);
        swatch.setTextColor(Color.WHITE);
    }

    /**
     * Text turns dark gray, and the background drawable set last follows availability: square when
     * available, diagonal when not.
     */
    private void styleSwatch(TextView swatch, boolean isAvailable){
        swatch.setBackgroundColor(Color.WHITE);
        swatch.setTextColor(Color.DKGRAY);
        if (isAvailable)
            swatch.setBackgroundDrawable(getResources().getDrawable(R.drawable.square_background));
        else
            swatch.setBackgroundDrawable(getResources().getDrawable(R.drawable.diagonal));
    }

    public void setSwatchModels(List<PDPSwatchTypeModel> swatchModel){
        this.swatchModels = swatchModel;
    }

    @Override
    public void setVariantTitle(String variantTitle) {
        // Does not refresh; the new title decides the swatch kind only at the next refresh, such
        // as the one in setVariantOptions.
        variantKeyView.setText(variantTitle);
    }

    @Override
    public void setMaxVariantTitleSize(int maxVariantTitleSize) {
        this.maxTitleSize = maxVariantTitleSize;
    }

    @Override
    public void setVariantOptions(Collection<VariantOption> options) {
        // Copies the options and rebuilds the grid at once.
        this.variantOptions = Lists.newArrayList(options);
        refresh();
    }

    @Override
    public void setSelectedVariantOption(String selectedOption) {
        // Optional.of rejects null, and reset clears the selection instead.
        this.selectedOption = Optional.of(selectedOption);
        this.refresh();
    }

    @Override
    public void reset() {
        this.selectedOption = Optional.absent();
        this.refresh();
    }

    public void setValueTextViewStyle(TextStylesModel textStyle) {
        // The same style goes to both the value label and the title label.
        ViewStyler.applyTextStyles(this.getContext().getAssets(), this.variantValueView, textStyle);
        ViewStyler.applyTextStyles(this.getContext().getAssets(), this.variantKeyView, textStyle);
    }

    @Override
    public Optional<String> getSelectedVariantOption() {
        return this.selectedOption;
    }

    @Override
    public void setOnValueSelectedListener(Runnable listener) {
        this.valueSelectedListener = Optional.of(listener);
    }

    @Override
    public void setOnSizeGuideClickRunnable(final Runnable onSizeGuideClickRunnable) {
        TextView textView = (TextView) findViewById(R.id.tv_extra);
        // A null runnable changes nothing, so the size-guide text keeps the visibility its layout
        // gives it. Otherwise a tap runs the runnable, and the text is shown underlined, in the
        // configured font when that font loads.
        if(onSizeGuideClickRunnable != null) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSizeGuideClickRunnable.run();

                }
            });
            textView.setVisibility(VISIBLE);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            if(FontManager.ensureTypefaceLoaded(getContext().getAssets(),
                    MobileConfigManager.getInstance().getConfig().getAndroidFont())){
                textView.setTypeface(FontManager.getTypeface(getContext().getAssets(),
                        MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
            }
        }
    }


}
