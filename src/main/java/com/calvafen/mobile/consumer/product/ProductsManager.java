/*
 * Process-wide singleton that keeps the in-memory wishlist of products, a list of product ids
 * marked as gifts and a small cache of fetched product details. Adding or removing a wishlist
 * product updates the list, calls every registered listener with the current list, mirrors the
 * change in WishlistManager, sends an analytics event and shows a toast naming the product.
 * fetchProduct answers from the cache when it can; otherwise it requests product details over the
 * network and caches the parsed product before calling back. Only getInstance is synchronized; the
 * lists, listener map and cache are used without locking.
 */
package com.calvafen.mobile.consumer.product;

import android.app.Activity;
import android.util.LruCache;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.wishlist.WishlistItemType;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductsManager {
    /**
     * Receives the manager's own live list after each add, remove or setProducts, not a copy.
     */
    public interface WishlistChangeListener {
        void onChanged(List<Product> products);
    }

    private static final CalvaFenLogger LOGGER = new CalvaFenLogger(ProductsManager.class);
    private static ProductsManager instance;

    private List<Product> products = new ArrayList<>();

    /**
     * Kept free of duplicates by addGiftProduct, so one removeGiftProduct call clears an id.
     */
    private List<String> giftProductIds = new ArrayList<>();

    /**
     * Keyed by caller-chosen key: registering again with the same key replaces the earlier
     * listener rather than adding a second one.
     */
    private Map<String, WishlistChangeListener> changeListeners = new HashMap<>();

    /**
     * With the default sizeOf each product counts as one, so at most 20 products stay cached and
     * the least recently used is evicted first.
     */
    private LruCache<String, Product> productCache = new LruCache<>(20);

    private ProductsManager() {

    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Matches on getProductIdFallback with equals, the same identity key used by add, remove and
     * the wishlist mirror; a null productId never matches.
     */
    public boolean containsProduct(String productId) {
        for (Product product : products) {
            if (product.getProductIdFallback().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    public void addChangeListener(String key, WishlistChangeListener listener) {
        changeListeners.put(key, listener);
    }
    public void removeChangeListener (String key) {
        changeListeners.remove(key);
    }

    private void notifyChangeListeners() {
        LOGGER.info("Calling saved products change listeners");
        for (String key : changeListeners.keySet()) {
            LOGGER.debug(key);
        }
        // Listeners run synchronously on the calling thread, in the map's unspecified order.
        for (WishlistChangeListener listener : changeListeners.values()) {
            listener.onChanged(getProducts());
        }
    }

    public void addToWishlist(Product product, AnalyticsHelper analyticsHelper, Activity activity) {
        // A product already in the list is not added again, so removeFromWishlist clears it in
        // one call.
        if (!containsProduct(product.getProductIdFallback())) {
            products.add(product);
        }
        // Notification, the WishlistManager mirror, analytics and the toast all run even when the
        // product was already in the list.
        notifyChangeListeners();
        WishlistManager.getInstance().addItem(WishlistItemType.PRODUCT,
                product.getProductIdFallback());

        Map<String, Object> analyticsContext = new HashMap<>();
        analyticsContext.put("&&events",
                AnalyticsEvent.ADD_TO_WISHLIST.getEventName());
        analyticsContext.put("s.pageName", "PRODUCT_DETAIL");

        analyticsHelper.trackWithProperties(new TrackingEvent(EventType.PRODUCT,
                AnalyticsEvent.ADD_TO_WISHLIST, product.getProductIdFallback()), analyticsContext);

        String msg = activity.getResources().getString(
                R.string.ui_wishlist_added_to_wishlist_msg,
                product.getTitle());
        ToastUtils.showMessage(msg);
    }

    /**
     * Removes only the first product whose id matches; with no match nothing happens at all, so no
     * listener call, analytics event or toast.
     */
    public void removeFromWishlist(String productId, AnalyticsHelper analyticsHelper, Activity activity) {
        for (int i = 0; i < products.size(); i++) {
            final Product product = products.get(i);
            if (product.getProductIdFallback().equals(productId)) {
                // Removal by index shifts later items down, which is why the loop breaks right
                // after handling this match.
                products.remove(i);
                notifyChangeListeners();
                WishlistManager.getInstance().removeItem(WishlistItemType.PRODUCT, productId);

                Map<String, Object> analyticsContext = new HashMap<>();
                analyticsContext.put("&&events",
                        AnalyticsEvent.REMOVE_FROM_WISHLIST.getEventName());
                analyticsContext.put("s.pageName", "WISHLIST");

                analyticsHelper.trackWithProperties(new TrackingEvent(EventType.PRODUCT,
                        AnalyticsEvent.REMOVE_FROM_WISHLIST, productId), analyticsContext);
                String msg = activity.getResources().getString(
                        R.string.ui_wishlist_removed_from_wishlist_msg,
                        product.getTitle());
                ToastUtils.showMessage(msg);
                break;
            }
        }
    }

    /**
     * The caller's list becomes the live list itself, so later adds and removes change that same
     * list object.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        notifyChangeListeners();
    }

    /**
     * Fetch the details for a product using the lru cache if available.
     * @param productId The product id to fetch.
     * @param listener Callback when the details have been fetched.
     * @param errorListener Callback if an error occurs.
     * @return The volley request tag, or null if no request was made.
     */
    public String fetchProduct(
            final String productId,
            final Response.Listener<Product> listener,
            ApiErrorListener2 errorListener
    ) {
        LOGGER.debug("Getting product: " + productId);
        if (productCache == null) {
            return null;
        }
        // On a hit the listener runs synchronously before this method returns, and the null return
        // tells the caller there is no request to cancel.
        Product product = productCache.get(productId);
        if (product != null) {
            LOGGER.debug("Found in cache: " + productId);
            listener.onResponse(product);
            return null;
        }
        LOGGER.debug("Going to network: " + productId);

        Map<String, String> params = new HashMap<>();
        params.put("merchantID", AppConfig.getMerchantId());
        params.put("productID", productId);
        // The tag is per product, for example "ProductsManager_42", so cancelling it stops every
        // outstanding request for that id, including ones started by other callers.
        String tag = "ProductsManager_" + productId;
        ApiClient.getJson(tag, false, params, "productdetails",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        parseProduct(response);
                    }

                    private void parseProduct(JSONObject json) {
                        Product product = new Product(json);
                        // The cache key is the requested id, not any id inside the response, so a
                        // later call with the same id hits the cache.
                        productCache.put(productId, product);
                        listener.onResponse(product);
                    }
                }, errorListener
        );
        return tag;
    }

    /**
     * Accepts the null returned by fetchProduct for cache hits, which makes it a no-op.
     */
    public void cancelRequests(String tag) {
        if (tag != null) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

    public boolean isGiftProduct(String id) {
        LOGGER.debug("checking product as gift with id " + id);
        return giftProductIds.contains(id);
    }

    public void addGiftProduct(String id) {
        LOGGER.debug("setting product as gift with id " + id);
        if (!giftProductIds.contains(id)) {
            giftProductIds.add(id);
        }
    }

    public void removeGiftProduct(String id) {
        LOGGER.debug("removing product as gift with id " + id);
        if (giftProductIds.contains(id)) {
            giftProductIds.remove(id);
        }
    }

    /**
     * Lazily created on first use; synchronized so two threads calling at once still share one
     * instance.
     */
    public static synchronized ProductsManager getInstance() {
        if (instance == null) {
            instance = new ProductsManager();
        }
        return instance;
    }
}
