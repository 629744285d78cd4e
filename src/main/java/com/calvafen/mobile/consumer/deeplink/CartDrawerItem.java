/*
 * Deep link for the cart: its path is "cart" and it launches CartActivity directly. It matches the
 * current screen only when that activity's class is exactly CartActivity.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.checkout.CartActivity;
import com.woodcraft.android.R;

public class CartDrawerItem extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, CartActivity.class);
    }

    @Override
    protected String buildPath() {
        return "cart";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        // Compares exact classes, so a subclass of CartActivity would not count as a match.
        return activity.getClass() == CartActivity.class;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_cart_white;
    }

}
