/*
 * Opens the product detail screen when a product view is tapped, but only if the shared mobile
 * config holds a product detail page layout. Without one it shows a short toast and launches
 * nothing.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;

class ProductDetailClickListener implements View.OnClickListener {
    private final Activity activity;
    private final Product product;
    private final AnalyticsHelper tracker;

    public ProductDetailClickListener(Activity activity, AnalyticsHelper tracker, Product product) {
        this.activity = activity;
        this.tracker = tracker;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        // The config is read on every tap, so a layout that arrives later is picked up without
        // rebuilding the listener.
        if (MobileConfigManager.getInstance().getConfig().getPdpLayout() == null) {
            // The toast uses the application context, so it does not depend on the activity's
            // window.
            Toast.makeText(activity.getApplicationContext(), "PDP Template Error", Toast.LENGTH_SHORT).show();
            return;
        }
        // The detail activity's own factory builds the intent from the product, so the key and
        // format of the extra are decided there.
        activity.startActivity(ProductDetailActivity.intentForProductJson(activity, product));
    }
}
