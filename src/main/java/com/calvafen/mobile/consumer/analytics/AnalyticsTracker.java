/*
 * Defines what a tracker implements: five activity lifecycle callbacks, event tracking with
 * optional properties and product context, product and purchase tracking, and screen tracking.
 */
package com.calvafen.mobile.consumer.analytics;

import android.app.Activity;

import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface AnalyticsTracker {
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);

    void track(TrackingEvent event);
    void trackWithProperties(TrackingEvent event, Map<String, Object> properties);
    void trackWithContext(TrackingEvent event, Map<String, Object> properties, Product product);
    /**
     * AnalyticsHelper passes its itemsPerRow argument into this position parameter, and its
     * padding argument into channel below.
     */
    void trackProductPosition(List<Product> products, int position);
    void trackProducts(List<Product> products);
    void trackProductList(List<Product> products, Boolean channel);
    void trackPurchase(List<Product> products, String orderNumber, BigDecimal shippingCost, BigDecimal afterDiscountPrice, BigDecimal total, Boolean useTax);

    void trackScreen(String screenName);

}
