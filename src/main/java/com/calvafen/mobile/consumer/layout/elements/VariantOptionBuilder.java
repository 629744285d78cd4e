/*
 * Builds a variant option selector view from a layout element's JSON and registers it with a
 * VariantSelectionManager under the element's "attribute". Borders and arrow colours are set only
 * when their keys are present. Text styles fall back to a style parsed from the whole element, and
 * a missing "attribute" throws JSONException.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;

import com.google.gson.Gson;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BorderModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;
import com.calvafen.mobile.consumer.views.VariantOptionSelectorView;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VariantOptionBuilder extends ProductElement {
  /**
   * Manager the built selector is bound to at the end of buildView; set once in the constructor.
   */
  private final VariantSelectionManager selectionListener;

  public VariantOptionBuilder(JSONObject json, WindowStyle windowStyle, AbstractStyledActivity activity, Product product, VariantSelectionManager selectionListener) throws JSONException {
    super(json, windowStyle, activity, product);
    this.selectionListener = selectionListener;
  }

  @Override
  public View buildView() throws JSONException {
    VariantOptionSelectorView variantOptionSelectorView = new VariantOptionSelectorView(activity);
    Gson gson = new Gson();
    // Parses the whole element JSON as a TextStylesModel, so top-level style keys act as the
    // default for both prefix and value text; Gson skips keys the model has no field for.
    TextStylesModel defaultStyle = gson.fromJson(json.toString(), TextStylesModel.class);
    variantOptionSelectorView.setValueTextViewStyle(defaultStyle);

    if (json.has("prefixTextStyle")) {
      variantOptionSelectorView.setPrefixTextViewStyle(
          gson.fromJson(json.getJSONObject("prefixTextStyle").toString(), TextStylesModel.class));
    } else {
      variantOptionSelectorView.setPrefixTextViewStyle(defaultStyle);
    }

    // Overrides the value style set above: a "valueTextStyle" object wins, or else the default is
    // set again, so the earlier call has no lasting effect.
    if (json.has("valueTextStyle")) {
      variantOptionSelectorView.setValueTextViewStyle(
          gson.fromJson(json.getJSONObject("valueTextStyle").toString(), TextStylesModel.class));
    } else {
      variantOptionSelectorView.setValueTextViewStyle(defaultStyle);
    }

    if (json.has("unselectedBorder")) {
      variantOptionSelectorView.setUnselectedBorder(
          gson.fromJson(json.getJSONObject("unselectedBorder").toString(), BorderModel.class));
    }

    if (json.has("selectedBorder")) {
      variantOptionSelectorView.setSelectedBorder(
          gson.fromJson(json.getJSONObject("selectedBorder").toString(), BorderModel.class));
    }

    if (json.has("selectedArrowColor")) {
      variantOptionSelectorView
          .setSelectedArrowColor(ColorJsonHelper.parseColor(json.optJSONObject("selectedArrowColor")));
    }

    if (json.has("unselectedArrowColor")) {
      variantOptionSelectorView
          .setUnselectedArrowColor(ColorJsonHelper.parseColor(json.optJSONObject("unselectedArrowColor")));
    }

    System.out.println("DEBUG: " + json.toString(3));
    // "background" gives the unselected colour and "selected" gives the selected one. Unlike
    // borders and arrows, these are set even when the key is missing, and in that case
    // optJSONObject passes null to parseColor.
    variantOptionSelectorView
        .setUnselectedBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("background")));
    variantOptionSelectorView.setSelectedBackgroundColor(ColorJsonHelper.parseColor(json.optJSONObject("selected")));
    String attribute = json.getString("attribute");
    // Strip the $value and $attribute placeholders from the titles
    variantOptionSelectorView.setUnselectedText(json.optString("inactiveTitle", attribute).replaceAll("\\$value", "")
        .replaceAll("\\$attribute", ""));
    // Example: an "activeTitle" of "Size: $value" becomes the prefix "Size: ". With no
    // "activeTitle" the prefix is empty, whereas a missing "inactiveTitle" falls back to the
    // attribute name.
    variantOptionSelectorView
        .setSelectedPrefix(json.optString("activeTitle", "").replaceAll("\\$value", "").replaceAll("\\$attribute", ""));

    // Binding comes last, so the manager receives a selector whose styles and titles are already
    // applied.
    selectionListener.bindSelector(json.getString("attribute"), json.getString("attribute"), variantOptionSelectorView);

    return variantOptionSelectorView;
  }
}
