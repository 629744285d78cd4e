/*
 * Fronts an AnalyticsTracker2, which becomes the delegate only if it reports itself initialized
 * during construction. Each tracking and lifecycle call is then passed straight through to it.
 * With no delegate, every call is dropped except trackScreen, which appends the name to the
 * application-wide pendingScreenNames list. A later helper whose tracker is initialized replays
 * that list and then clears it, so the list is the state shared between helper instances.
 */
package com.calvafen.mobile.consumer.analytics;

import android.app.Activity;

import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.util.ErrorReporter;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class AnalyticsHelper implements AnalyticsTracker {

    private static final CalvaFenLogger log = new CalvaFenLogger("AnalyticsHelper");
    /**
     * Set at most once, in the constructor. When it stays null, this helper never picks up a
     * tracker later, and its screen names keep queuing.
     */
    private AnalyticsTracker delegate=null;

    public AnalyticsHelper() {
        AnalyticsTracker2 trackerImpl= new AnalyticsTracker2();
        if(trackerImpl.isInitialized()) {
            this.delegate=trackerImpl;
            // Replaying before clearing matters: clearing first would lose every screen name
            // queued while no tracker was ready.
            flushPendingEvents();
            CalvaFenApplication.getInstance().pendingScreenNames.clear();
        }
    }


    // Helper method for formatting tracking parameters
    public static String formatProductEntry(String sku, int quantity, double priceInDollars) {
        // Example: sku A1, quantity 3, price 2.5 gives A1;3;7.5 when the flavor has the prefix
        // checked here, and A1;3;2.5 otherwise. Doubles print through Double.toString, so a price
        // of 10 appears as 10.0.
        boolean multiplyByQuantity = AppConfig.getFlavor().startsWith("NYCOMPANY");
        if (multiplyByQuantity) {
            double total = quantity * priceInDollars;
            return sku + ";" + quantity + ";" + total;
        } else {
            return sku + ";" + quantity + ";" + priceInDollars;
        }
    }

    @Override
    public void onStart(Activity activity) {
        // Lifecycle calls are not queued, so any made while delegate is null are lost.
        if(delegate!=null)
            delegate.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if(delegate!=null)
            delegate.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if(delegate!=null)
            delegate.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if(delegate!=null)
          delegate.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if(delegate!=null)
          delegate.onDestroy(activity);
    }
    
    public void sendScreen(String screenName){
        // Logs to ErrorReporter first, so the name is recorded there even when trackScreen only
        // queues it.
        ErrorReporter.logInfo(screenName);
        trackScreen(screenName);
    }
    

    @Override
    public void track(TrackingEvent event) {
        if(delegate!=null) {
            delegate.track(event);
        }
    }

    @Override
    public void trackWithProperties(TrackingEvent event, Map<String, Object> properties) {
        if(delegate!=null) {
            delegate.trackWithProperties(event, properties);
        }
    }

    @Override
    public void trackWithContext(TrackingEvent event, Map<String, Object> properties, Product product) {
        if(delegate!=null) {
            delegate.trackWithContext(event, properties, product);
        }
    }

    @Override
    public void trackProductPosition(List<Product> products, int itemsPerRow) {
        if(delegate!=null) {
            delegate.trackProductPosition(products, itemsPerRow);
        }
    }

    @Override
    public void trackProducts(List<Product> products) {
        if(delegate!=null) {
            delegate.trackProducts(products);
        }
    }

    @Override
    public void trackProductList(List<Product> products, Boolean padding) {
        if(delegate!=null) {
            delegate.trackProductList(products, padding);
        }
    }

    @Override
    public void trackPurchase(List<Product> products, String orderNumber, BigDecimal shippingCost, BigDecimal afterDiscountPrice, BigDecimal total, Boolean useTax) {
        if(delegate!=null) {
            delegate.trackPurchase(products, orderNumber, shippingCost, afterDiscountPrice, total, useTax);
        }
    }

    @Override
    public void trackScreen(String screenName) {
        if(delegate!=null) {
            delegate.trackScreen(screenName);
        } else {
            // Queued until a tracker is available
            CalvaFenApplication.getInstance().pendingScreenNames.add(screenName);
        }
    }


    /**
     * Requires delegate to be non-null and leaves the list as it is; the constructor clears it
     * afterwards.
     */
    private void flushPendingEvents() {
        for(String screenName: CalvaFenApplication.getInstance().pendingScreenNames) {
            delegate.trackScreen(screenName);
        }
    }

}
