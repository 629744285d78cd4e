/*
 * Shows a drawable from the app's own resources, looked up by the name in the JSON "image" entry.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageElement extends BaseElement {

    public ImageElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity) throws JSONException {
        super(json, renderContext, activity);
    }

    @Override
    public View buildView() throws JSONException {
        ImageView view = new ImageView(activity);

        String imageName = json.optString("image", "");
        // The lookup is by name at run time, within this package's "drawable" type. getIdentifier
        // returns 0 when no such resource exists, for example when an absent "image" key gives an
        // empty name.
        int resid = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        view.setImageResource(resid);

        return view;
    }

}
