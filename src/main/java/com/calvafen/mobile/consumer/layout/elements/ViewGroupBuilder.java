/*
 * Builds a container view for a viewGroup element by handing its child element descriptions to a
 * ViewGroupFactory. It then gives the container either a drop-shadow background or a background
 * colour.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.wishlist.productdetail.ViewGroupFactory;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.woodcraft.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewGroupBuilder extends BaseElement {
  private final ViewGroupFactory factory;

  public ViewGroupBuilder(JSONObject json, WindowStyle windowStyle, AbstractStyledActivity activity, ViewGroupFactory factory) throws JSONException {
    super(json, windowStyle, activity);
    this.factory = factory;
  }

  @Override
  public View buildView() throws JSONException {
    // "views" is required; getJSONArray throws JSONException when it is missing or is not an
    // array.
    ViewGroup viewGroup = factory.createView(ColorJsonHelper.toJsonObjectList(json.getJSONArray("views")));

    // The "dropshadow" match ignores case, and when it matches "background" is not used. A missing
    // "effect" gives an empty string, so the colour branch runs with transparent as its default.
    if (json.optString("effect").equalsIgnoreCase("dropshadow")) {
      viewGroup.setBackgroundResource(R.drawable.dropshadow);
    } else {
    
      viewGroup.setBackgroundColor(ColorJsonHelper.parseColorWithDefault(json.optJSONObject("background"), Color.TRANSPARENT));
    }

    return viewGroup;
  }
}
