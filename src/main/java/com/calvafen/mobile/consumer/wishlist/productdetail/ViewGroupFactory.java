/*
 * Callback that builds a view group from a list of view JSON objects; ProductDetailBuilder
 * supplies one that recurses into its own createViews for nested groups.
 */
package com.calvafen.mobile.consumer.wishlist.productdetail;

import android.view.ViewGroup;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface ViewGroupFactory {
    public ViewGroup createView(List<JSONObject> json) throws JSONException;
}
