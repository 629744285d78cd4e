/*
 * Keeps the user's saved promotions in memory and mirrors each save or unsave into the wishlist.
 * It notifies keyed listeners after each change. fetchPromotion serves single promotions from a
 * 20-entry LRU cache and falls back to the API. It returns a request tag that cancelRequests takes
 * to cancel the pending call.
 */
package com.calvafen.mobile.consumer.promotion;

import android.util.LruCache;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.wishlist.WishlistItemType;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PromotionManager {

    private final static CalvaFenLogger log = new CalvaFenLogger(PromotionManager.class);

    private static PromotionManager instance;

    /**
     * Holds the saved promotions in save order. getPromotions returns this same list, so callers
     * and listeners see later changes.
     */
    private ArrayList<PromotionItem> promotions = new ArrayList<>();

    /**
     * Keyed so a screen can remove its listener; adding with an existing key replaces the previous
     * listener.
     */
    private Map<String, PromotionListener> listeners = new HashMap<>();

    private PromotionManager() {
    }

    public void addChangeListener(String key, PromotionListener listener) {
        listeners.put(key, listener);
    }

    public void removeChangeListener(String key) {
        listeners.remove(key);
    }

    /**
     * Logs each listener key, then passes the live promotions list to every listener.
     */
    private void notifyListeners() {
        log.info("Calling saved promotions change listeners");
        for (String key : listeners.keySet()) {
            log.debug(key);
        }
        for (PromotionListener listener: listeners.values()) {
            listener.onPromotionsChanged(getPromotions());
        }
    }

    public List<PromotionItem> getPromotions() {
        return promotions;
    }

    /**
     * Linear scan by promotion ID, so the cost grows with the number of saved promotions.
     */
    public boolean isSaved(String promotionId) {
        for (PromotionItem promotion : promotions) {
            if (promotion.getPromotionId().equals(promotionId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are not checked: saving the same ID twice stores two entries, and each
     * unsavePromotion call removes one of them. Listeners run before the wishlist is updated.
     */
    public void savePromotion(PromotionItem promotion) {
        log.debug("Saving promotion: " + promotion.getPromotionId());
        promotions.add(promotion);
        notifyListeners();
        WishlistManager.getInstance().addItem(WishlistItemType.PROMOTION, promotion.getPromotionId());
    }

    public void unsavePromotion(String promotionId) {
        log.debug("Unsaving promotion: " + promotionId);
        // Stops at the first match, so removing an element does not shift the indices the loop
        // still uses. An unknown ID changes nothing and notifies no one.
        for (int i=0; i<promotions.size(); i++) {
            if (promotions.get(i).getPromotionId().equals(promotionId)) {
                promotions.remove(i);
                notifyListeners();
                WishlistManager.getInstance().removeItem(WishlistItemType.PROMOTION, promotionId);
                break;
            }
        }
    }

    /**
     * Holds up to 20 fetched promotions, evicting the least recently used.
     */
    private LruCache<String, PromotionItem> cache = new LruCache<>(20);

    public String fetchPromotion(final String promotionId, final Response.Listener<PromotionItem> listener) {

        log.debug("Getting promotion: " + promotionId);

        // On a hit the listener runs synchronously, before this method returns null.
        PromotionItem cached = cache.get(promotionId);
        if (cached != null) {
            log.debug("Found in cache: " + promotionId);
            listener.onResponse(cached);
            return null;
        } else {
            log.debug("Going to network: " + promotionId);
        }

        HashMap<String, String> pvas = new HashMap<>();
        pvas.put("merchantID", AppConfig.getMerchantId());
        pvas.put("promotionID", promotionId);

        // The tag depends only on the ID, so two pending fetches of the same promotion share it
        // and are cancelled together.
        String requestTag = "PromotionsManager_" + promotionId;

        ApiClient.getJson(requestTag, false, pvas, "promotion", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The parsed promotion is cached before the listener runs, so repeat fetches skip
                // the network.
                PromotionItem promotion = new PromotionItem(response);
                cache.put(promotionId, promotion);
                listener.onResponse(promotion);
            }

        }, new ApiErrorListener2() {

            @Override
            protected void onApiError(ApiError apiError) {
                onFailure();
            }

            @Override
            public void onFailure() {
                // On failure the caller's listener is never called, and nothing is cached.
                log.warn("Failed to fetch promotion from network");
            }

        });

        return requestTag;
    }

    public void cancelRequests(String requestTag) {
        // A null tag means the result came from the cache, with no request to cancel.
        if (requestTag != null) {
            ApiClient.getRequestQueue().cancelAll(requestTag);
        }
    }

    public interface PromotionListener {
        void onPromotionsChanged(List<PromotionItem> promotions);
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized PromotionManager getInstance() {
        if (instance == null) {
            instance = new PromotionManager();
        }
        return instance;
    }

}
