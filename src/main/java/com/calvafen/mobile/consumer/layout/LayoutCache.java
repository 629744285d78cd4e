/*
 * Loads layout JSON by layout code from an in-memory cache, else from the layout API, with a copy
 * saved in shared preferences as the fallback when the request fails. Each layout received from
 * the network is put in memory and saved to preferences before the listener gets it. Results
 * arrive through the listener, at once on a cache hit or later from the request; on failure with
 * no saved copy the listener is never called. The returned tag lets the caller cancel the pending
 * request.
 */
package com.calvafen.mobile.consumer.layout;

import android.content.SharedPreferences;
import android.util.LruCache;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutCache {
    @SuppressWarnings("unused")
    private final static CalvaFenLogger LOG = new CalvaFenLogger(LayoutCache.class);

    /**
     * LruCache counts entries by default, so at most 20 layouts stay in memory and the least
     * recently used is dropped first.
     */
    private LruCache<String, JSONObject> cache = new LruCache<>(20);

    private static LayoutCache instance;
    private LayoutCache() {}

    public static synchronized LayoutCache getInstance() {
        if (instance == null) {
            instance = new LayoutCache();
        }
        return instance;
    }

    /**
     * Returns null on a cache hit, where the listener has already been called on the caller's
     * thread, and the request tag otherwise.
     */
    public String fetchLayout(final String layoutCode, final Response.Listener<JSONObject> listener) {
        LOG.debug("Getting layout: " + layoutCode);

        String requestTag = null;

        JSONObject cached = cache.get(layoutCode);
        if (cached != null) {
            LOG.debug("Found in cache: " + layoutCode);
            listener.onResponse(cached);
        } else {
            LOG.debug("Going to network: " + layoutCode);
            HashMap<String, String> params = new HashMap<>();
            params.put("merchantID", AppConfig.getMerchantId());
            params.put("layoutID", layoutCode);
            // The group flag goes to the API as the text true or false, taken from the product
            // variants setting.
            String group = "true";
            if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_PRODUCT_VARIENTS)) {
                params.put("group", group);
            } else {
                group = "false";
                params.put("group", group);
            }

            // One tag per layout code, so cancelling it cancels every pending request for that
            // code.
            requestTag = "LayoutManager_" + layoutCode;
            ApiClient.getJson(requestTag, false, params, "layout", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Cached before the listener runs, so a fetch made from inside the listener
                    // already finds it.
                    cacheLayout(response);
                    listener.onResponse(response);
                }
            }, new ApiErrorListener2() {
                @Override
                public void onNetworkError(VolleyError error) {
                    LOG.warn("Failed to fetch landing layout from network: " + error.getMessage());

                    // On failure the last saved copy for this code is used; with none, only an
                    // error is logged and the listener is not called.
                    JSONObject storedLayout = getStoredLayout(layoutCode);
                    if (storedLayout != null) {
                        listener.onResponse(storedLayout);
                    } else {
                        LOG.error("Failed to load landing layout from cache");
                    }
                }
                @Override
                public void onApiError(ApiError apiError) {
                    LOG.warn("Failed to fetch landing layout from network: " + apiError.getErrorMessage());

                    JSONObject storedLayout = getStoredLayout(layoutCode);
                    if (storedLayout != null) {
                        listener.onResponse(storedLayout);
                    } else {
                        LOG.error("Failed to load landing layout from cache");
                    }
                }
            });
        }

        return requestTag;
    }

    /**
     * Keys both stores by the response's LayoutID rather than the requested code, so later fetches
     * hit the cache only when these match.
     */
    public void cacheLayout(JSONObject layout) {
        String layoutId = layout.optString("LayoutID");
        cache.put(layoutId, layout);

        SharedPreferences.Editor editor = CalvaFenApplication.getDefaultPreferences().edit();
        editor.putString("Layout_" + layoutId, layout.toString());
        // commit writes synchronously, so the copy is stored before this method returns.
        editor.commit();
    }

    /**
     * A null tag, as fetchLayout returns on a cache hit, means there is nothing to cancel.
     */
    public void cancelRequests(String requestTag) {
        if (requestTag != null) {
            ApiClient.getRequestQueue().cancelAll(requestTag);
        }
    }

    /**
     * Returns null when no copy is saved or the saved text is not valid JSON.
     */
    public JSONObject getStoredLayout(String layoutCode) {
        JSONObject storedLayout = null;
        if (CalvaFenApplication.getDefaultPreferences().contains("Layout_" + layoutCode)) {
            try {
                storedLayout = new JSONObject(CalvaFenApplication.getDefaultPreferences().getString("Layout_" + layoutCode, "{}"));
            } catch (JSONException e) {
                LOG.warn("Problem with stored layout json", e);
            }
        }
        return storedLayout;
    }
}
