/*
 * Shows a value from the config object, named by the element's "attribute" entry, after an
 * optional prefix, in a styled TextView.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.widget.TextView;

import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TextElement extends StyledElement {

    public TextElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, JSONObject config) throws JSONException {
        super(json, renderContext, activity, config);
    }

    @Override
    public View buildView() throws JSONException {
        TextView view = new TextView(activity);

        // "attribute" is required, since getString throws JSONException when it is missing. A
        // config lacking that key just yields empty text. For example, attribute "name", config
        // name "Oak Bench" and prefix "Item: " show "Item: Oak Bench".
        String attrName = json.getString("attribute");
        String text = config.optString(attrName);
        text = json.optString("prefix", "") + text;

        view.setText(text);

        ViewStyler.applyTextStylesJson(activity.getAssets(), view, json);

        return view;
    }
}
