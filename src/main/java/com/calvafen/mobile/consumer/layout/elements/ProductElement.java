/*
 * Base for elements tied to a product. It keeps the Product and passes the product's JSON up as
 * the styled config.
 */
package com.calvafen.mobile.consumer.layout.elements;

import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ProductElement extends StyledElement {
    protected final Product product;

    public ProductElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product) throws JSONException {
        // The product must be non-null, because its JSON is read while building the super call's
        // arguments.
        super(json, renderContext, activity, product.getJson());
        this.product = product;
    }
}
