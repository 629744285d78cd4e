/*
 * Shows fixed text from the element's "text" entry in a TextView styled from the same JSON. It
 * needs no product or config.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TextLiteralElement extends BaseElement {

    public TextLiteralElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity) throws JSONException {
        super(json, renderContext, activity);
    }

    @Override
    public View buildView() throws JSONException {
        TextView view = new TextView(activity);
        // A missing "text" key gives an empty label rather than an error, and the styles are still
        // applied.
        view.setText(json.optString("text", ""));

        ViewStyler.applyTextStylesJson(activity.getAssets(), view, json);

        return view;
    }
}
