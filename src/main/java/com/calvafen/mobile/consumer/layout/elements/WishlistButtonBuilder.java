/*
 * Builds a wishlist toggle for a product, either as a text Button or as an icon ImageView. Each
 * variant prepares two callbacks: one gives the look for a product not in the wishlist, and the
 * other the look for one in it. One callback runs at once, chosen by ProductsManager's current
 * wishlist state. Both are then handed to a WishlistButtonClickListener, which toggles the view on
 * click. Colours, titles and icons come from the element JSON.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.product.WishlistButtonClickListener;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.woodcraft.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistButtonBuilder extends ProductElement {
  public WishlistButtonBuilder(JSONObject json, WindowStyle windowStyle, AbstractStyledActivity activity,
      Product product) throws JSONException {
    super(json, windowStyle, activity, product);
  }

  @Override
  public View buildView() throws JSONException {
    // A missing or false "hasIcon" gives the text button; optBoolean does not throw.
    if (json.optBoolean("hasIcon")) {
      return createIconButton();
    } else {
      return createTextButton();
    }
  }

  private View createTextButton() throws JSONException {
    final Button button = new Button(activity);
    // Text colour defaults to black when "textColor" is absent, unlike the background colours
    // below, which go to parseColor with no default.
    button.setTextColor(ColorJsonHelper.parseColorWithDefault(json.optJSONObject("textColor"), Color.BLACK));

    // The callbacks capture final locals read once here, so each toggle only swaps text and
    // background and never rereads the JSON.
    final String activeTitle = json.optString("activeTitle", "Add to wishlist");
    final int backgroundColor = ColorJsonHelper.parseColor(json.optJSONObject("background"));
    final WishlistButtonClickListener.ClickCallback addCallback = new WishlistButtonClickListener.ClickCallback() {
      @Override
      public void onToggled(View view) {
        button.setText(activeTitle);
        button.setBackgroundColor(backgroundColor);
      }
    };

    final String inactiveTitle = json.optString("inactiveTitle", "Remove from wishlist");
    final int selectedBackgroundColor = ColorJsonHelper.parseColor(json.optJSONObject("selected"));
    final WishlistButtonClickListener.ClickCallback removeCallback = new WishlistButtonClickListener.ClickCallback() {
      @Override
      public void onToggled(View view) {
        button.setText(inactiveTitle);
        button.setBackgroundColor(selectedBackgroundColor);
      }
    };

    // Runs one callback before the listener is attached, so the button first shows the current
    // wishlist state. A product found by getProductIdFallback gets inactiveTitle (default "Remove
    // from wishlist") and the "selected" colour.
    if (ProductsManager.getInstance().containsProduct(product.getProductIdFallback())) {
      removeCallback.onToggled(button);
    } else {
      addCallback.onToggled(button);
    }

    button.setOnClickListener(new WishlistButtonClickListener(activity, button, product, addCallback, removeCallback));
    return button;
  }

  private View createIconButton() throws JSONException {
    final ImageView imageView = new ImageView(activity);

    Drawable saveIcon;
    Drawable unsaveIcon;

    // Custom icons are used only when both "saveIcon" and "unsaveIcon" are present. Otherwise both
    // states show the bookmark icon and differ only in colour.
    if (json.has("saveIcon") && json.has("unsaveIcon")) {

      String saveIconString = json.optString("saveIcon");
      // Names match with case: "HEART_FULL" and "HEART_OUTLINE" pick hearts, and any other string,
      // such as "heart_full", falls back to the bookmark.
      saveIcon = saveIconString.equals("HEART_FULL") ? activity.getResources().getDrawable(R.drawable.ic_heart_full)
          : saveIconString.equals("HEART_OUTLINE") ? activity.getResources().getDrawable(R.drawable.ic_heart_outline)
              : activity.getResources().getDrawable(R.drawable.ic_bookmark);

      String unsaveIconString = json.optString("unsaveIcon");
      unsaveIcon = unsaveIconString.equals("HEART_FULL")
          ? activity.getResources().getDrawable(R.drawable.ic_heart_full)
          : unsaveIconString.equals("HEART_OUTLINE") ? activity.getResources().getDrawable(R.drawable.ic_heart_outline)
              : activity.getResources().getDrawable(R.drawable.ic_bookmark);
    } else {
      saveIcon = activity.getResources().getDrawable(R.drawable.ic_bookmark);
      unsaveIcon = activity.getResources().getDrawable(R.drawable.ic_bookmark);
    }

    final int backgroundColor = ColorJsonHelper.parseColor(json.optJSONObject("background"));
    final int addToWishlistIconColor = ColorJsonHelper.parseColor(json.optJSONObject("addToWishlistIconColor"));
    final WishlistButtonClickListener.ClickCallback addCallback = new WishlistButtonClickListener.ClickCallback() {
      @Override
      public void onToggled(View view) {
        imageView.setImageDrawable(saveIcon);
        imageView.setBackgroundColor(backgroundColor);
        // MULTIPLY multiplies the drawable's pixels by addToWishlistIconColor; the tint is
        // reapplied on every toggle, after the drawable is set.
        saveIcon.setColorFilter(addToWishlistIconColor, PorterDuff.Mode.MULTIPLY);
      }
    };

    final int selectedBackgroundColor = ColorJsonHelper.parseColor(json.optJSONObject("selected"));
    final int removeFromWishlistIconColor = ColorJsonHelper.parseColor(json.optJSONObject("removeFromWishlistIconColor"));

    final WishlistButtonClickListener.ClickCallback removeCallback = new WishlistButtonClickListener.ClickCallback() {
      @Override
      public void onToggled(View view) {
        imageView.setImageDrawable(unsaveIcon);
        imageView.setBackgroundColor(selectedBackgroundColor);
        unsaveIcon.setColorFilter(removeFromWishlistIconColor, PorterDuff.Mode.MULTIPLY);
      }
    };

    // Same initial-state choice as the text button: a product already in the wishlist starts with
    // unsaveIcon and the "selected" background.
    if (ProductsManager.getInstance().containsProduct(product.getProductIdFallback())) {
      removeCallback.onToggled(imageView);
    } else {
      addCallback.onToggled(imageView);
    }

    imageView.setOnClickListener(new WishlistButtonClickListener(activity, imageView, product, addCallback, removeCallback));

    return imageView;
  }

}
