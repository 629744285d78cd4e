/*
 * Builds an empty FrameLayout for a product layout and gives it a view id.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.widget.FrameLayout;

import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameElement extends ProductElement {

    public FrameElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product, VariantSelectionManager state) throws JSONException {
        super(json, renderContext, activity, product);
    }

    @Override
    public View buildView() throws JSONException {
        FrameLayout frame = new FrameLayout(activity);
        // This is the only element in these files that sets a view id on its view. The id comes
        // from ViewStyler.nextId() each time the view is built.
        frame.setId(ViewStyler.nextId());
        return frame;
    }
}
