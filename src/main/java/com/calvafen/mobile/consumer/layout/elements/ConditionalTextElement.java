/*
 * Shows the product's list price, after an optional prefix, only when it differs from the
 * product's formatted price.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionalTextElement extends ProductElement {

    public ConditionalTextElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product) throws JSONException {
        super(json, renderContext, activity, product);
    }

    @Override
    public View buildView() throws JSONException {
        TextView view = new TextView(activity);

        // Prices are compared as formatted strings: "$10.00" against "$12.00" shows the prefix
        // plus "$12.00". When the strings are equal, the TextView is returned empty and unstyled,
        // so it keeps its frame but shows nothing.
        if (!product.getFormattedPrice().equals(product.getFormattedListPrice())) {
            view.setText(json.optString("prefix", "") + product.getFormattedListPrice());

            ViewStyler.applyTextStylesJson(activity.getAssets(), view, json);
        }

        return view;
    }
}
