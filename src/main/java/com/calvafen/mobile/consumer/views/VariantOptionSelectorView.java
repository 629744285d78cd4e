/*
 * Presents a variant choice as a single tappable field that shows either the chosen value or a
 * placeholder, and opens a dialog listing each option when tapped. Setters store a value and call
 * refresh, which recomputes the look from the fields: a loading spinner while the list is empty,
 * selected or unselected styling, and whether taps are allowed. A dialog pick goes through
 * setSelectedVariantOption and then runs the value-selected listener. The option list, its titles
 * and the adapter rows share one order, so a dialog position is also an index into variantOptions.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BorderModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.util.Collection;
import java.util.List;

public class VariantOptionSelectorView
        extends AbstractVariantOptionSelectorView
        implements DialogInterface.OnClickListener, View.OnClickListener {
    private static final CalvaFenLogger logger =
            new CalvaFenLogger(VariantOptionSelectorView.class);

    private TextView valueText;
    private TextView prefixText;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private ViewGroup contentGroup;

    /**
     * Placeholder shown in the prefix slot while nothing is selected, and also used as the dialog
     * title.
     */
    private String unselectedText = "";
    /**
     * Label shown before the chosen value; an empty prefix hides the prefix view.
     */
    private String selectedPrefix = "";
    private List<VariantOption> variantOptions = Lists.newArrayList();
    private Optional<String> selectedOption = Optional.absent();
    private Optional<Runnable> valueSelectedListener = Optional.absent();

    /**
     * Per-state colors and borders, handed to ViewStyler.applyBorder by showSelectedState or
     * showUnselectedState.
     */
    private int selectedBackgroundColor = 0;
    private int unselectedBackgroundColor = 0;
    private int selectedArrowColor = 0xFF909090;
    private int unselectedArrowColor = 0xFF909090;
    private BorderModel selectedBorder = new BorderModel();
    private BorderModel unselectedBorder = new BorderModel();

    /**
     * Built as a field initializer, which runs after the superclass constructor but before
     * initViews. variantOptions is declared above, so it is already the empty list and the adapter
     * starts with no titles.
     */
    ArrayAdapter<String> optionAdapter = new ArrayAdapter<String>(VariantOptionSelectorView.this.getContext(),
            R.layout.alert_dialog_list_item_variant_option, buildOptionTitles()){
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater
                    = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reuses a recycled row when the list passes one in, and inflates a new one only
            // otherwise.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.alert_dialog_list_item_variant_option, null);
            }
            TextView optionOne = (TextView)convertView.findViewById(R.id.title_option);
            // The title list is rebuilt from variantOptions on every call, so position must be a
            // valid index into the current option list.
            optionOne.setText(buildOptionTitles().get(position));
            // Unavailable options are struck through
            if(!variantOptions.get(position).isAvailable()) {
                optionOne.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                optionOne.setPaintFlags(optionOne.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                // Both branches set the strike flag and the background, so a recycled row never
                // keeps the styling of the option it showed before.
                optionOne.setPaintFlags(optionOne.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                optionOne.setBackgroundColor(getResources().getColor(R.color.bright_foreground_material_dark));
            }

            return convertView;
        }
    };

    public VariantOptionSelectorView(Context context) {
        super(context);
        initViews();
    }

    public VariantOptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Registers this view as its own click listener, then refreshes so the spinner shows until
     * options arrive.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_product_variant_option_selector_2, this);

        setOnClickListener(this);

        valueText = (TextView) findViewById(R.id.text);
        prefixText = (TextView) findViewById(R.id.prefix_text);
        arrowView = (ImageView) findViewById(R.id.arrow);
        progressBar = (ProgressBar) findViewById(R.id.option_selector_progress);
        contentGroup = (ViewGroup) findViewById(R.id.option_selector_content);

        refresh();
    }

    private void refresh() {
        // INVISIBLE rather than GONE keeps the content's space, so the field keeps its size while
        // loading.
        if (this.variantOptions.isEmpty()) {
            progressBar.setVisibility(VISIBLE);
            contentGroup.setVisibility(INVISIBLE);
        } else {
            progressBar.setVisibility(GONE);
            contentGroup.setVisibility(VISIBLE);
        }

        if (selectedOption.isPresent()) {
            showSelectedState();
        } else {
            showUnselectedState();
        }

        // With exactly one option there is nothing to choose, so the arrow hides and taps are
        // ignored; zero options or two and more leave the field clickable.
        if (variantOptions.size() == 1) {
            arrowView.setVisibility(GONE);
            setClickable(false);
        } else {
            arrowView.setVisibility(VISIBLE);
            setClickable(true);
        }
    }

    private void showSelectedState() {
        prefixText.setText(selectedPrefix);

        if (selectedPrefix.isEmpty()) {
            prefixText.setVisibility(GONE);
        } else {
            prefixText.setVisibility(VISIBLE);
        }

        // selectedOption is present here because refresh calls this method only in that case.
        valueText.setText(selectedOption.get());
        valueText.setVisibility(VISIBLE);
        ViewStyler.applyBorder(this, this.selectedBackgroundColor, this.selectedBorder);
        // MULTIPLY tints the arrow image with the color for this state.
        arrowView.setColorFilter(this.selectedArrowColor, PorterDuff.Mode.MULTIPLY);
    }

    private void showUnselectedState() {
        prefixText.setText(unselectedText);
        if (unselectedText.isEmpty()) {
            prefixText.setVisibility(GONE);
        } else {
            prefixText.setVisibility(VISIBLE);
        }

        valueText.setText("");
        valueText.setVisibility(GONE);
        ViewStyler.applyBorder(this, this.unselectedBackgroundColor, this.unselectedBorder);
        arrowView.setColorFilter(this.unselectedArrowColor, PorterDuff.Mode.MULTIPLY);
    }

    public void setUnselectedText(String text) {
        this.unselectedText = text;
        refresh();
    }

    public void setSelectedPrefix(String prefix) {
        this.selectedPrefix = prefix;
        refresh();
    }

    @Override
    public void setVariantOptions(Collection<VariantOption> options) {
        // Copies the options into a new list but does not refresh, so the spinner, arrow and
        // clickability follow the new list only after a later refreshing call such as
        // setSelectedVariantOption or reset.
        this.variantOptions = Lists.newArrayList(options);
    }

    @Override
    public void setVariantTitle(String variantTitle) {
        // Nothing to do
    }

    @Override
    public void setMaxVariantTitleSize(int maxVariantTitleSize) {
        // Nothing to do
    }

    @Override
    public void setSelectedVariantOption(String selectedOption) {
        // Optional.of throws NullPointerException on null; reset is the way to clear the
        // selection.
        this.selectedOption = Optional.of(selectedOption);
        this.refresh();
    }

    @Override
    public void reset() {
        this.selectedOption = Optional.absent();
        this.refresh();
    }

    public void setArrowDrawable(Drawable arrowDrawable) {
        this.arrowView.setImageDrawable(arrowDrawable);
    }

    public void setValueTextViewStyle(TextStylesModel textStyle) {
        ViewStyler.applyTextStyles(this.getContext().getAssets(), this.valueText, textStyle);
    }

    public void setPrefixTextViewStyle(TextStylesModel textStyle) {
        ViewStyler.applyTextStyles(this.getContext().getAssets(), this.prefixText, textStyle);
    }

    @Override
    public Optional<String> getSelectedVariantOption() {
        return this.selectedOption;
    }

    public void setSelectedBackgroundColor(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
        this.refresh();
    }

    public void setUnselectedBackgroundColor(int unselectedBackgroundColor) {
        this.unselectedBackgroundColor = unselectedBackgroundColor;
        this.refresh();
    }

    public void setSelectedArrowColor(int selectedArrowColor) {
        this.selectedArrowColor = selectedArrowColor;
        this.refresh();
    }

    public void setUnselectedArrowColor(int unselectedArrowColor) {
        this.unselectedArrowColor = unselectedArrowColor;
        this.refresh();
    }

    public void setSelectedBorder(BorderModel selectedBorder) {
        this.selectedBorder = selectedBorder;
        this.refresh();
    }

    public void setUnselectedBorder(BorderModel unselectedBorder) {

        this.unselectedBorder = unselectedBorder;
        this.refresh();
    }

    @Override
    public void setOnSizeGuideClickRunnable(Runnable onSizeGuideClickRunnable) {
        // No-op
    }

    @Override
    public void onClick(View view) {
        // Clears the adapter, attaches it to the builder, then refills it from variantOptions, so
        // each dialog lists the options current at tap time.
        AlertDialog.Builder onClickDialog = new AlertDialog.Builder(
                getContext());
        optionAdapter.clear();
        onClickDialog.setAdapter(optionAdapter, this);
        optionAdapter.addAll(buildOptionTitles());
        // The dialog reuses the unselected placeholder text as its title.
        onClickDialog.setTitle(unselectedText);

        AlertDialog selectDialog = onClickDialog.create();
        selectDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's position and indexes variantOptions because the titles were
        // built from it in order. The selection is stored and refreshed before the listener runs,
        // so the listener sees the new value through getSelectedVariantOption.
        this.setSelectedVariantOption(variantOptions.get(which).getValue());
        if (valueSelectedListener.isPresent()) {
            valueSelectedListener.get().run();
        }
    }


    @Override
    public void setOnValueSelectedListener(Runnable listener) {
        // Holds a single listener that a later call replaces, and Optional.of throws on null.
        this.valueSelectedListener = Optional.of(listener);
    }

    private List<String> buildOptionTitles()
    {
        // One title per option, taken from the option's value in list order; an empty option list
        // gives an empty list.
        List<String> optionTitles = Lists.newArrayList();

        for (int count = 0; count < this.variantOptions.size(); count++)
        {
            optionTitles.add(this.variantOptions.get(count).getValue());
        }
        return optionTitles;
    }

}
