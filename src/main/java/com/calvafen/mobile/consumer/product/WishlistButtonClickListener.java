/*
 * Click handler that toggles one product in the shared wishlist. If ProductsManager already holds
 * the product's id the product is removed, otherwise it is added, and then one of two callbacks
 * receives the view to update. The callbacks are crossed: removal fires addToWishlistCallback and
 * adding fires removeFromWishlistCallback.
 */
package com.calvafen.mobile.consumer.product;

import android.view.View;

import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;

public class WishlistButtonClickListener implements View.OnClickListener {
    public interface ClickCallback {
        void onToggled(View view);
    }
    private final Product product;
    private final AbstractStyledActivity activity;
    private final View view;
    /**
     * Both callbacks must be non-null because onClick calls one of them without a check.
     */
    private final WishlistButtonClickListener.ClickCallback addToWishlistCallback;
    private final WishlistButtonClickListener.ClickCallback removeFromWishlistCallback;

    public WishlistButtonClickListener(
            AbstractStyledActivity activity,
            View viewToToggle,
            Product product,
            ClickCallback addToWishlistCallback,
            ClickCallback removeFromWishlistCallback
    ) {
        this.activity = activity;
        this.view = viewToToggle;
        this.product = product;
        this.addToWishlistCallback = addToWishlistCallback;
        this.removeFromWishlistCallback = removeFromWishlistCallback;
    }

    @Override
    public void onClick(View v) {
        ProductsManager productsManager = ProductsManager.getInstance();
        AnalyticsHelper analyticsHelper = CalvaFenApplication.getInstance().getAdobeTracker();
        // The check and the change use the same id key, so repeated clicks alternate between
        // remove and add.
        if (productsManager.containsProduct(product.getProductIdFallback())) {
            ProductsManager.getInstance().removeFromWishlist(product.getProductIdFallback(),
                    analyticsHelper, activity);
            // The view passed is the one given to the constructor, not the clicked view v.
            addToWishlistCallback.onToggled(this.view);
        } else {
            ProductsManager.getInstance().addToWishlist(product, analyticsHelper, activity);
            removeFromWishlistCallback.onToggled(this.view);
        }
    }
}
