/*
 * Owns the app's single Volley RequestQueue and ImageLoader, which init must create before any
 * other call, and turns relative API paths into queued requests against the backend base URL. The
 * request methods build the full URL from baseUrl plus a relative path and wrap the caller's
 * callbacks in listener classes that log by tag. They then set the tag and add the request to the
 * queue, and all but getJson also set a 30-second policy with no retries. In store-associate mode,
 * enqueue, enqueueRaw and the five-argument postJson append storeAssociate=true to the query,
 * while the deprecated postParams puts that flag in the JSON body instead. Requests are cancelled
 * by tag.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single entry point for all web services API calls. All requests are tagged, so that they can be
 * cancelled by tag.
 */
public class ApiClient {

    /**
     * Both fields stay null until init runs, and getRequestQueue and getImageLoader throw
     * IllegalStateException rather than return null before then.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    static final CalvaFenLogger log = new CalvaFenLogger(ApiClient.class);

    private ApiClient() {
    }

    /**
     * Must be called from your application or similar class before the instance can be used.
     */
    public static void init(Context context) {
        // Responses are cached on disk in a "volley" folder under the app cache directory, capped
        // at 50 * 1048576 bytes, which is 50 MiB.
        File cacheDir = new File(context.getCacheDir(), "volley");
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 50 * 1048576), network);
        // start launches the queue's dispatcher threads; without it, nothing added to the queue
        // would be sent.
        requestQueue.start();

        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is in megabytes, and this LruCache does not override sizeOf, so the limit
        // counts bitmaps rather than bytes: a memory class of 192 allows 192 / 6 = 32 cached
        // bitmaps.
        int cacheSize = mgr.getMemoryClass() / 6;
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    private static String baseUrl() {
        // A custom URL from developer settings wins over everything else. Otherwise, staging mode
        // replaces every "cloudservices" in the configured backend URL with "staging", and the
        // plain configured URL is the fallback. Callers append relative paths to the result as
        // they are.
        return DevSettings.Environment.isCustomUrlSet() ? DevSettings.Environment.getCustomUrl() :
               DevSettings.isStagingMode() ? AppConfig.getValue(AppConfig.ConfigKey.URL_BACKEND)
                       .replace("cloudservices", "staging") :
               AppConfig.getValue(AppConfig.ConfigKey.URL_BACKEND);
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        }
        return imageLoader;
    }

    /**
     * Cancels all pending requests with the specified tag. Does nothing if the tag is null.
     */
    public static void cancelRequests(String tag) {
        if (tag != null) {
            getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Adds a POST request to the RequestQueue. The params are put into the JSON body of the
     * request, the url is appended to the base url, and the listener receives the response.
     *
     * @deprecated
     */
    @Deprecated
    public static void postParams(String tag, Map<String, String> postParams, String url,
            Response.Listener<JSONObject> listener) {
        log.debug("JSON{} POST");
        JSONObject params = new JSONObject();

        try {
            // Each map entry becomes a string-valued JSON property. The store-associate flag is
            // put after the caller's keys, so it overwrites a caller key named storeAssociate.
            for (String key : postParams.keySet()) {
                params.put(key, postParams.get(key));
            }
            if (AppConfig.isStoreAssociate()) {
                params.put("storeAssociate", "true");
            }
        } catch (JSONException e) {
            log.fatal("Error while adding JSON params", e);
            // On a JSON error the request is dropped: nothing is queued and the listener never
            // hears back.
            return;
        }

        postJson(tag, params, url, listener);
    }

    /**
     * Adds a JSON POST request to the RequestQueue without an error callback.
     *
     * @deprecated
     */
    @Deprecated
    public static void postJson(String tag, JSONObject params, String url,
            Response.Listener<JSONObject> listener) {
        log.debug("JSON{} POST");

        // No storeAssociate query parameter is added on this path, unlike in the five-argument
        // overload.
        String fullUrl = baseUrl() + url;

        log.debug(fullUrl);

        // A null error callback means failures are only logged by ErrorResponseListener.
        JsonApiRequest postRequest =
                new JsonApiRequest(fullUrl, params, new JsonResponseListener(tag, listener),
                        new ErrorResponseListener(tag, null));

        postRequest.setTag(tag);
        // 30000 ms timeout, 0 retries, backoff multiplier 0: each request gets a single attempt of
        // up to 30 seconds.
        postRequest.setRetryPolicy(
                new DefaultRetryPolicy(30000, 0, 0.0F));

        getRequestQueue().add(postRequest);
    }

    /**
     * Adds a JSON POST request to the RequestQueue, reporting errors to the given callback.
     *
     * @deprecated
     */
    @Deprecated
    public static void postJson(String tag, JSONObject params, String url,
            Response.Listener<JSONObject> listener,
            ApiErrorListener2 apiErrorCallback) {
        String fullUrl = baseUrl() + url;

        if (AppConfig.isStoreAssociate()) {
            // "&" is used only when url already carries a query string; otherwise "?".
            if (url.contains("?")) {
                fullUrl += "&storeAssociate=true";
            } else {
                fullUrl += "?storeAssociate=true";
            }
        }

        log.debug(fullUrl);

        JsonApiRequest postRequest =
                new JsonApiRequest(fullUrl, params,
                        new JsonResponseListener(tag, listener, apiErrorCallback),
                        new ErrorResponseListener(tag, apiErrorCallback));

        // addRequest sets the tag and the same 30-second, single-attempt policy that the
        // four-argument overload sets by hand.
        addRequest(tag, postRequest);

    }

    public static <T> String postBody(final String tag, final Object postBodyObj,
            final String url,
            final Response.Listener<T> listener, final ApiErrorListener2 errorListener,
            Class<T> responseClass,
            boolean auth, Optional<String> authToken, boolean isCacheable) {
        // postBodyObj must be non-null, since Guava's Optional.of rejects null.
        return enqueue(Request.Method.POST, tag, Optional.of(postBodyObj), url, listener, errorListener,
                responseClass, auth, authToken, isCacheable);
    }

    public static <T> String postParams(final String tag,
            final Map<String, String> postParams,
            final String url, final Response.Listener<T> listener,
            final ApiErrorListener2 errorListener, Class<T> responseClass, boolean auth,
            Optional<String> authToken, boolean isCacheable) {
        // Sends a GET, not a POST: params are URL-encoded onto url before enqueue adds the base
        // URL. With url "search", params {q: "a b"} and store-associate mode on, enqueue sees
        // "search?q=a+b" and builds baseUrl + "search?q=a+b&storeAssociate=true".
        final String fullUrl = url + encodeQuery(postParams);
        return enqueue(Request.Method.GET, tag, Optional.<Object>absent(), fullUrl, listener,
                errorListener, responseClass, auth, authToken, isCacheable);
    }

    public static <T> String enqueue(final int method, final String tag,
            Optional<Object> postBodyObj,
            final String relativeUrl, final Response.Listener<T> listener,
            final ApiErrorListener2 errorListener, Class<T> responseClass,
            boolean auth, Optional<String> authToken, boolean isCacheable) {
        String fullUrl = baseUrl() + relativeUrl;
        if (AppConfig.isStoreAssociate()) {
            // "&" is used only when relativeUrl already carries a query string; otherwise "?".
            if (relativeUrl.contains("?")) {
                fullUrl += "&storeAssociate=true";
            } else {
                fullUrl += "?storeAssociate=true";
            }
        }

        // The returned value is the tag itself, so callers can pass it straight to cancelRequests.
        return addRequest(tag, new ApiRequest(method, fullUrl, postBodyObj,
                new ResponseListenerWrapper(tag, listener),
                new ErrorResponseListener(tag, errorListener),
                responseClass, auth, authToken, isCacheable));

    }

    /**
     * Works like enqueue, except that the body is handed to ApiRequest as a ready-made string
     * instead of an Optional object.
     */
    public static <T> String enqueueRaw(final int method, final String tag,
            String postBodyString, final String relativeUrl, Response.Listener<T> listener,
            ApiErrorListener2 errorListener, Class<T> responseClass, boolean auth,
            Optional<String> authToken, boolean isCacheable) {
        String fullUrl = baseUrl() + relativeUrl;
        if (AppConfig.isStoreAssociate()) {
            // Same query-suffix rule as postJson.
            if (relativeUrl.contains("?")) {
                fullUrl += "&storeAssociate=true";
            } else {
                fullUrl += "?storeAssociate=true";
            }
        }

        return addRequest(tag, new ApiRequest(method, fullUrl, postBodyString,
                new ResponseListenerWrapper(tag, listener),
                new ErrorResponseListener(tag, errorListener),
                responseClass, auth, authToken, isCacheable));
    }

    public static String addRequest(String tag, Request<?> request) {

        // Logged before queuing, for example "[AppUpdate] POST: " followed by the full URL.
        log.debug(String.format("[%s] %s: %s", tag, methodName(request), request.getUrl()));
        request.setTag(tag);
        // Replaces any retry policy the request already carried.
        request.setRetryPolicy(
                new DefaultRetryPolicy(30000, 0, 0.0F));
        getRequestQueue().add(request);

        return tag;
    }

    /**
     * Used only for the debug log line; methods not listed, such as HEAD, show as UNKNOWN.
     */
    private static String methodName(Request<?> request) {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                return "GET_OR_POST";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Adds a JSON GET request to the RequestQueue. If tagSelfCancel is set, pending requests with
     * the same tag are cancelled first.
     *
     * @deprecated
     */
    @Deprecated
    public static void getJson(String tag, boolean tagSelfCancel, Map<String, String> params,
            String url,
            Response.Listener<JSONObject> listener, ApiErrorListener2 errorListener) {
        log.debug("JSON{} GET");

        // buildUrl adds the base URL and the encoded params; unlike enqueue, it appends no
        // storeAssociate flag.
        String fullUrl = buildUrl(url, params);

        log.debug(fullUrl);

        JsonApiRequest getRequest =
                new JsonApiRequest(Request.Method.GET, fullUrl, null,
                        new JsonResponseListener(tag, listener, errorListener),
                        new ErrorResponseListener(tag, errorListener));

        // The tag is always set, so the request can be cancelled by tag whatever tagSelfCancel is.
        if (tagSelfCancel) {
            log.debug("Cancelling previous <" + tag + ">");
            // Cancelling happens before the new request is tagged and queued, so only earlier
            // requests with this tag are dropped.
            getRequestQueue().cancelAll(tag);
        }
        getRequest.setTag(tag);

        // No retry policy is set here, so this request keeps whatever JsonApiRequest or Volley
        // gives it by default.
        getRequestQueue().add(getRequest);
    }

    /**
     * Null params add nothing, and an empty map also adds nothing, because toQueryString returns
     * "" for it.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl());
        sb.append(url);

        if (params != null) {
            sb.append(encodeQuery(params));
        }

        return sb.toString();
    }

    static boolean isApiUrl(String url) {
        // A plain substring test: any URL that contains the current base URL or the configured
        // search URL matches, wherever the match occurs.
        return url.contains(baseUrl())
                || url.contains(AppConfig.getValue(AppConfig.ConfigKey.URL_SEARCH));
    }

    private static String encodeQuery(Map<String, String> params) {
        // Multimaps.forMap views the map as a multimap with one value per key, so plain maps can
        // share the multimap encoder.
        return toQueryString(Multimaps.forMap(params));
    }

    /**
     * Converts a {@link Multimap} to a query-string. e.g. ['a':['b', 'c']] => "?a=b&a=c"
     */
    public static String toQueryString(Multimap<String, String> params) {
        // Returning an empty string rather than a lone "?" lets callers append the result without
        // checking it.
        if ((params == null) || params.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?");
        // The capacity is the total number of key-value pairs, which equals the number of parts
        // joined below.
        List<String> queryString = Lists.newArrayListWithCapacity(params.size());
        for (String key : params.keySet()) {
            for (String value : params.get(key)) {
                try {
                    // Only the value is encoded and the key is appended as it is. URLEncoder uses
                    // form encoding, so ['q':['a b&c']] gives "q=a+b%26c".
                    queryString.add(key + "=" + URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                    // UTF-8 is always supported, so this should never happen
                    throw new IllegalStateException();
                }
            }
        }

        stringBuilder.append(Joiner.on('&').join(queryString));
        return stringBuilder.toString();
    }

    /**
     * Adds the locale, region, API key, merchant and installation headers.
     */
    static void addHeaders(Map<String, String> requestHeaders) {

        // Writes into the caller's map and replaces any entries with the same header names. Locale
        // and region are read from the application object on each call.
        CalvaFenApplication app = CalvaFenApplication.getInstance();
        requestHeaders.put("CalvaFen-Locale", app.getLocaleCode());
        requestHeaders.put("CalvaFen-Region", app.getRegionCode());
        requestHeaders.put("CalvaFen-API-Key", AppConfig.getApiKey());
        requestHeaders.put("CalvaFen-MerchantId", AppConfig.getMerchantId());
        // The installation header is sent only once an installation ID exists.
        if (CalvaFenApplication.getInstance().getInstallationId() != null) {
            requestHeaders.put("CalvaFen-InstallationID",
                    CalvaFenApplication.getInstance().getInstallationId());
        }
    }
}
