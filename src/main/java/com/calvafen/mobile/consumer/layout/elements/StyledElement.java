/*
 * Adds a second JSON object, config, to the base element. Subclasses read data from config, while
 * the element's own JSON carries frame and style settings.
 */
package com.calvafen.mobile.consumer.layout.elements;

import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StyledElement extends BaseElement {

    /**
     * Product elements pass the product's JSON here, and TextElement looks up attribute values in
     * it.
     */
    protected final JSONObject config;

    public StyledElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, JSONObject config) throws JSONException {
        super(json, renderContext, activity);
        this.config = config;
    }
}
