package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the current formatted price after the optional "prefix". For example, prefix "Now " and
 * price "9.99" give "Now 9.99".
 */
public class ProductLabelElement extends ProductElement {

    public ProductLabelElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product) throws JSONException {
        super(json, renderContext, activity, product);
    }

    @Override
    public View buildView() throws JSONException {
        TextView view = new TextView(activity);
        view.setText(json.optString("prefix", "") + product.getFormattedPrice());

        ViewStyler.applyTextStylesJson(activity.getAssets(), view, json);

        return view;
    }
}
