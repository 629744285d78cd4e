/*
 * Builds the view for a label element: the element's "attribute" names a key in the config object,
 * and the value found there decides whether a video view or a plain TextView is returned.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.layout.ScreenProvider;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.YouTubeWebView;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelBuilder extends StyledElement {
  public LabelBuilder(JSONObject json, WindowStyle windowStyle, AbstractStyledActivity activity, JSONObject config) throws JSONException {
    super(json, windowStyle, activity, config);
  }

  @Override
  public View buildView() throws JSONException {
    // getString throws JSONException when the element has no "attribute". A config without that
    // key gives optString's empty string, so a missing config entry does not throw here.
    String attribute = json.getString("attribute");
    String value = config.optString(attribute);
    if (YouTubeWebView.hasVideoId(value)) {
      // The fullscreen helper is taken from the activity only when it implements ScreenProvider; otherwise
      // Optional.absent() is used.
      Optional fullscreenHelper = (activity instanceof ScreenProvider) ? Optional.of(((ScreenProvider) activity).getScreen()) : Optional.absent();
      return YouTubeWebView.createVideoView(activity, value, fullscreenHelper);
    } else {
      return new TextView(activity);
    }
  }
}
