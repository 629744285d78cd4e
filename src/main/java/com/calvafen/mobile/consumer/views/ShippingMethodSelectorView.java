/*
 * Shows the chosen shipping method as its name followed by a formatted price, and opens an alert
 * dialog listing every method on tap. setShippingMethods copies the given list and, when it is
 * non-empty, clears the selection so the label prompts for a choice. Tapping a dialog row selects
 * that method by index, updates the label, runs the selection listener and dismisses the dialog
 * held in a field. The dialog uses the same stored selection to pre-check a radio button.
 */
package com.calvafen.mobile.consumer.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.List;

/**
 * Simple view used to help select a shipping method. User clicks on the view
 * which creates and alert dialog view with a radio button to select from.
 */
public class ShippingMethodSelectorView extends FrameLayout implements View.OnClickListener {
    private TextView shippingMethodText;
    /**
     * Kept so that row click handlers can dismiss the dialog; it is replaced by a new dialog on
     * every tap.
     */
    private AlertDialog dialog;
    private Runnable selectionListener;
    /**
     * Null until the first setSelectedShippingMethod call. It is read through
     * getSelectedShippingMethod, which turns null into absent.
     */
    private Optional<ShippingMethodModel> selectedMethod;
    private List<ShippingMethodModel> shippingMethods = Lists.newArrayList();

    public ShippingMethodSelectorView(Context context) {
        super(context);
        initViews();
    }

    public ShippingMethodSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_shipping_method_selector, this);
        shippingMethodText = (TextView) findViewById(R.id.shipping_methods_text_view);
        setOnClickListener(this);
    }

    public void setShippingMethods(List<ShippingMethodModel> shippingMethods) {
        // The list is cleared even for null input. Null or empty input leaves the current
        // selection and label as they were.
        this.shippingMethods.clear();
        if (shippingMethods != null) {
            this.shippingMethods.addAll(shippingMethods);

            // Clear the selection and prompt the user to pick a method
            if (!shippingMethods.isEmpty()) {
                setSelectedShippingMethod(-1);
            }
        }
    }

    private void setSelectedShippingMethod(int index) {
        // A negative index clears the selection and shows the prompt without running the listener;
        // only real selections notify.
        if (index < 0) {
            selectedMethod = Optional.absent();
            shippingMethodText.setText("Select Shipping Method");
        } else {
            // The index is the position of the tapped dialog row, which matches shippingMethods
            // because rows are built in list order.
            ShippingMethodModel method = shippingMethods.get(index);
            String formattedPrice = PriceFormatter.formatCurrency(
                    method.getPrice(),
                    method.getCurrencyCode()
            );
            // Uses the same name-and-price format as the dialog rows, with the price from
            // PriceFormatter in parentheses.
            shippingMethodText.setText(method.getName() + " (" + formattedPrice + ")");

            selectedMethod = Optional.of(method);
            if (selectionListener != null) {
                selectionListener.run();
            }
        }
    }

    public Optional<ShippingMethodModel> getSelectedShippingMethod() {
        if (selectedMethod == null) {
            return Optional.absent();
        }

        return selectedMethod;
    }

    public void setOnSelectedShippingMethodChangedListener(Runnable listener) {
        selectionListener = listener;
    }


    @Override
    public void onClick(View v) {
        // With no methods, a toast is shown instead of an empty dialog.
        if (shippingMethods.isEmpty()) {
            ToastUtils.showMessageRes(R.string.view_shipping_method_no_data_msg);
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(createDialogView());
        dialogBuilder.setTitle(R.string.view_shipping_method_dlg);

        // The dialog is stored before it is shown so that row clicks can reach it.
        dialog = dialogBuilder.create();
        dialog.show();
    }

    private View createDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.view_shipping_method_selector_alert, null);
        LinearLayout shippingMethodsList = (LinearLayout) dialogView.findViewById(R.id.list);

        for (int i = 0; i < shippingMethods.size(); i++) {
            ShippingMethodModel method = shippingMethods.get(i);
            String formattedPrice = PriceFormatter.formatCurrency(
                    method.getPrice(),
                    method.getCurrencyCode()
            );


            // Inflated with the list as parent so it gets layout params, but not attached; it is
            // added explicitly at the end of the loop.
            View shippingMethodDialogView = inflater.inflate(
                    R.layout.view_shipping_method_selector_shipping_method,
                    shippingMethodsList,
                    false
            );

            TextView shippingMethodText = (TextView) shippingMethodDialogView.findViewById(R.id.shipping_method_text_view);
            shippingMethodText.setText(method.getName() + " (" + formattedPrice + ")");

            // This is a reference comparison, so the radio button is checked only when the
            // selection is the very same instance held in this list.
            if (getSelectedShippingMethod().isPresent() &&
                    getSelectedShippingMethod().get() == method) {
                RadioButton radioButton = (RadioButton) shippingMethodDialogView.findViewById(R.id.radio_button);
                radioButton.setChecked(true);
            }

            // Copied into a final local so the anonymous listener captures this row's position.
            final int index = i;
            shippingMethodDialogView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedShippingMethod(index);
                    // The selection is made before the dismiss, so the label and listener are
                    // updated before the dialog closes.
                    dialog.dismiss();
                }
            });

            shippingMethodsList.addView(shippingMethodDialogView);
        }

        return dialogView;
    }
}
