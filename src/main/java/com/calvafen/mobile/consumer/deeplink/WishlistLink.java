/*
 * Deep link for the wishlist host with no parameters; it opens ProductWishlistActivity and shows a
 * bookmark icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.wishlist.ProductWishlistActivity;
import com.woodcraft.android.R;

public class WishlistLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, ProductWishlistActivity.class);
    }

    @Override
    protected String buildPath() {
        return "wishlist";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_bookmark;
    }
}
