/*
 * Builds an add-to-cart button whose colors and titles come from the element JSON. Clicks go to an
 * AddToCartListener that shares the same selection manager. A listener registered on that manager
 * switches between the active and inactive background and title whenever the selection changes.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.product.AddToCartListener;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonElement extends ProductElement {

    /**
     * Shared selection state. It is also handed to the click listener, so the cart action sees the
     * same selection the button reflects.
     */
    private final VariantSelectionManager state;

    public ButtonElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product, VariantSelectionManager state) throws JSONException {
        super(json, renderContext, activity, product);
        this.state = state;
    }

    @Override
    public View buildView() throws JSONException {
        final Button button = new Button(activity);

        JSONObject textColorJson = json.optJSONObject("textColor");
        // Text color falls back to black when "textColor" is absent. The background has no such
        // fallback here.
        int textColor = ColorJsonHelper.parseColorWithDefault(textColorJson, Color.BLACK);
        button.setTextColor(textColor);
        button.setBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("background")));

        button.setOnClickListener(new AddToCartListener(state, activity, product));
        // The button starts with the active look and changes only once the selection listener
        // first runs.
        button.setText(json.optString("activeTitle"));

        state.addSelectionListener(new Runnable() {

            @Override
            public void run() {
                // The button is active only when no option titles remain unselected. When variants
                // are required, a product with no variants is always shown inactive. For example,
                // a product with no variants and nothing left to select shows "inactiveTitle" in
                // that mode, but "activeTitle" otherwise.
                if (AppConfig.requiresVariants()) {
                    if (!state.hasVariants()) {
                        button.setBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("inactiveBackground")));
                        button.setText(json.optString("inactiveTitle"));
                    } else if (state.getUnselectedOptionTitles().isEmpty()) {
                        button.setBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("background")));
                        button.setText(json.optString("activeTitle"));
                    } else {
                        button.setBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("inactiveBackground")));
                        button.setText(json.optString("inactiveTitle"));
                    }
                } else {
                    if (state.getUnselectedOptionTitles().isEmpty()) {
                        button.setBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("background")));
                        button.setText(json.optString("activeTitle"));
                    } else {
                        button.setBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("inactiveBackground")));
                        button.setText(json.optString("inactiveTitle"));
                    }
                }
            }
        });
        return button;
    }
}
