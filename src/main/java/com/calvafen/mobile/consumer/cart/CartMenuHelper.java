/*
 * Sets up the cart icon in an activity's action bar when the mobile config enables native
 * checkout, and hides the menu item otherwise. The icon shows a badge with the total cart quantity
 * and opens the cart screen when tapped.
 */
package com.calvafen.mobile.consumer.cart;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.checkout.CartActivity;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.woodcraft.android.R;

public class CartMenuHelper {
  public static void setupCartMenuItem(final AbstractStyledActivity activity, final MenuItem item) {
    // Check to see if we show cart
    MobileConfig config = MobileConfigManager.getInstance().getConfig();
    if (config != null && config.usesNativeCheckout()) {

      // The item's action view must be a ViewGroup holding both ids used below, or the casts and
      // lookups fail.
      ViewGroup cartMenu = (ViewGroup) MenuItemCompat.getActionView(item);
      final TextView cartText = (TextView) cartMenu.findViewById(R.id.actionbar_cart_text);
      // The count is read once here and nothing in this method updates it later, so the badge
      // changes only when this runs again.
      int totalCount = CartManager.getTotalQuantity();
      // At zero the text view is left in its layout state, with no badge background or count set
      // here.
      if (totalCount > 0) {
        cartText.setBackgroundResource(R.drawable.badge);
        cartText.setText(Integer.toString(totalCount));
      }

      final ImageView cartImage = (ImageView) cartMenu.findViewById (R.id.action_cart_image);
      IconResolver.setIconTint(cartImage,
              MobileConfigManager.getInstance().getConfig().getIosTintColor());
      cartImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps are ignored while the activity is showing progress.
          if (!activity.getProgressShowing()) {
            Intent intent = new Intent(activity, CartActivity.class);
            activity.startActivity(intent);
          }
        }
      });
      cartText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps on the count reuse the image's handler, including its progress check.
          cartImage.performClick();
        }
      });
    } else {
      item.setVisible(false);
    }
  }
}
