/*
 * Builds each call to the shopping backend. Every method assembles a relative path, and sometimes
 * a query map, then passes it to ApiClient with the response class, the listeners, an optional
 * auth value and a tag made of "CalvaFenApi_" plus that path. Request bodies go through postBody,
 * query maps through postParams, GETs and DELETEs through enqueue, and one raw string body through
 * enqueueRaw. getProductsById is the one method that uses getJson, and it turns the JSON into
 * Product objects itself. Cart and checkout methods choose between guest and customer paths using
 * SessionManager's login state, the checkout type from MobileConfigManager, and either a passed
 * customer ID or the application's customer id holder. The tag comes from the path alone, so two
 * calls that resolve to the same path get the same tag string.
 */
package com.calvafen.mobile.consumer.predictspringapi;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.mobileconfig.CheckoutType;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AckNotificationOpenedRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddCardRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddressVerifyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CityAutocompleteResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CountryListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.FeedbackResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetGeofenceActionResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetNearbyGeofencesResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetWebCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetWebCartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MyClosetResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OneTimePromoResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRecommendationsRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRecommendationsResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.RecentMediaResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreSearchResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitGuestCartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UpdateCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.v2.AddProductRequest;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ApiRequestFactory defines methods which define each type of API request. They take in request type parameters
 * and return the tag of the API client request that will be executed with those parameters.
 *
 */
public class ApiRequestFactory {
    private static final CalvaFenLogger log = new CalvaFenLogger(ApiRequestFactory.class);
    /**
     * The private constructor means the class is never instantiated; every member is static.
     */
    private ApiRequestFactory() {}

    /**
     * Posts the AddProductRequest and parses the reply as CartResponse. authToken is passed on
     * whichever path is chosen, so a guest-path call whose customerID is absent can still carry a
     * present token.
     */
    public static String addProductToCart(Optional<String> authToken, Optional<String> customerID, String cartID, AddProductRequest model, Response.Listener<CartResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/guest/cart/product/update";
        // Both holders must be non-null and pass isPresent() before the customer path is used. A token
        // without a customer ID, or the reverse, stays on the guest path. The null checks come
        // first so isPresent() is never called on null.
        if (authToken != null && authToken.isPresent() && customerID != null && customerID.isPresent()){
            apiPath = String.format("v1/customer/%s/cart/product/update", customerID.get());
        }

        // The tag is built after the path is chosen, so it carries the customer ID. For example,
        // customer 42 gives CalvaFenApi_v1/customer/42/cart/product/update, while a guest
        // gives CalvaFenApi_v1/guest/cart/product/update.
        return ApiClient.postBody(className + "_" + apiPath, model, apiPath, responseListener, errorListener, CartResponse.class, true, authToken, false);
    }

    /**
     * page is sent as the start parameter and limit is fixed at 20. For example, page 2 sends
     * start=2 and limit=20. No auth value is attached.
     */
    public static String getRecentMedia(int page, Response.Listener<RecentMediaResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v2/socialmedia/instagram/media";

        Map<String,String> params = new HashMap<>();
        params.put("start", Integer.toString(page));
        params.put("limit", Integer.toString(20));

        return ApiClient.postParams(className + "_" + apiPath, params, apiPath, responseListener, errorListener, RecentMediaResponse.class, true, Optional.absent(), false);
    }

    /**
     * The IDs are joined with commas, so ["a","b","c"] becomes productIDs=a,b,c and an empty
     * iterable becomes an empty string. Guava's Joiner throws NullPointerException if any element
     * is null.
     */
    public static String getProductsById(Iterable<String> productIds, final Response.Listener<List<Product>> listener, final ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/productsbyid";

        Map<String, String> params = new HashMap<>();
        params.put("productIDs", Joiner.on(',').join(productIds));

        // This wraps the caller's listener, so ApiClient delivers a raw JSONObject and the caller
        // receives a List<Product>. Both listeners are final so the anonymous class can capture
        // them.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseProducts(response);
            }

            // The products array is read from the response. If the key is missing or is not an
            // array, getJSONArray throws JSONException. Any JSONException in this block is
            // reported through errorListener as invalidModelJson carrying the full response text,
            // and the success listener is not called.
            public void parseProducts(JSONObject response)
            {
                try
                {
                    // Parse the response and construct a product list to forward on
                    JSONArray jsonProductArray = response.getJSONArray("products");
                    // The whole list is built before the listener is called, so the caller
                    // receives either every product in server order or no list at all.
                    final List<Product> products = new LinkedList<>();
                    for (JSONObject productJson : ColorJsonHelper.toJsonObjectList(jsonProductArray))
                    {
                        products.add(new Product(productJson));
                    }
                    listener.onResponse(products);
                }
                catch(JSONException ex)
                {
                    errorListener.onResult(ApiError.invalidModelJson(response.toString()));
                }
            }
        };

        // getJson's return value is not used. The same tag string is rebuilt for the return so
        // callers get the same tag form as from the other methods.
        ApiClient.getJson(className + "_" + apiPath, false, params, apiPath, responseListener, errorListener);
        return className + "_" + apiPath;
    }

    /**
     * Tag and path are both fixed, so every category request produces
     * CalvaFenApi_v2/merchant/category.
     */
    public static String getCategoryList(CategoryListRequest apiRequest, Response.Listener<CategoryListResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v2/merchant/category";
        // There is no token here; Optional.absent() fills the auth slot, and the final argument is true.
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, CategoryListResponse.class, true, Optional.absent(), true);
    }

    /**
     * Routing takes three steps. The path stays v1/hybridcart unless the checkout type is NATIVE
     * or NATIVEHYBRID. Under those types it becomes a customer or guest cart path. For example,
     * NATIVE, logged in, with customerId 42 gives v1/customer/42/cart. Any other checkout type
     * keeps v1/hybridcart whatever the login state. authToken is forwarded unchanged on all three
     * paths.
     */
    public static String prepareCartForSession(Optional<String> authToken, Optional<String> customerId, PrepareCartRequest apiRequest, final Response.Listener<CartResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/hybridcart";
        // getConfig() is called again for each comparison, so both checks read whatever config
        // MobileConfigManager holds at that moment.
        if (MobileConfigManager.getInstance().getConfig().getCheckoutType() == CheckoutType.NATIVE
                || MobileConfigManager.getInstance().getConfig().getCheckoutType() == CheckoutType.NATIVEHYBRID){
            // The customer path needs a logged-in session and a customerId that passes isPresent(). A
            // logged-in user without one still gets v1/guest/cart. get() is read only after isPresent()
            // returned true on the same holder.
            if (SessionManager.isLoggedIn() && customerId != null && customerId.isPresent()){
                apiPath = "v1/customer/" + customerId.get() + "/cart";
            }else{
                apiPath = "v1/guest/cart";
            }
        }

        // The request body and response class are the same for all three paths; only the path and
        // the tag derived from it differ.
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, CartResponse.class, true, authToken, false);
    }

    /**
     * Uses the same three-way routing as prepareCartForSession. The customer ID comes from the
     * application's holder, so callers pass only the request and listeners.
     */
    public static String prepareCart(PrepareCartRequest apiRequest, final Response.Listener<CartResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/hybridcart";
        if (MobileConfigManager.getInstance().getConfig().getCheckoutType() == CheckoutType.NATIVE
                || MobileConfigManager.getInstance().getConfig().getCheckoutType() == CheckoutType.NATIVEHYBRID){
            // The customer ID here comes from the application's customer id holder, not from a
            // parameter. It is fetched anew for the null check, for isPresent() and for get().
            if (SessionManager.isLoggedIn() && CalvaFenApplication.getInstance().getCustomerIdHolder() != null && CalvaFenApplication.getInstance().getCustomerIdHolder().isPresent()){
                apiPath = "v1/customer/" + CalvaFenApplication.getInstance().getCustomerIdHolder().get() + "/cart";
            }else{
                apiPath = "v1/guest/cart";
            }
        }

        // Unlike prepareCartForSession, this method has no token parameter. Optional.absent() fills the auth
        // slot whichever path was chosen.
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, CartResponse.class, true, Optional.absent(), false);
    }

    /**
     * Always uses the customer cart path, without checking login state or checkout type. authToken
     * must be non-null, because Guava's Optional.of throws NullPointerException on null. Customer
     * 42 gives v1/customer/42/cart.
     */
    public static String updateCart(String authToken, String customerID, String cartID, UpdateCartRequest apiRequest, final Response.Listener<CartResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath;
        apiPath = String.format("v1/customer/%s/cart", customerID);
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, CartResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * Unlike the prepare methods, this one does not check the checkout type. Only login state and
     * customerID decide the path. authToken is forwarded as given.
     */
    public static String previewCart(Optional<String> authToken, Optional<String> customerID, String cartID, SubmitOrderRequest apiRequest, Response.Listener<CartResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath;
        // The guest path is the default. It is replaced only when the session is logged in and
        // customerID passes isPresent(). Cart abc for customer 42 gives v1/customer/42/cart/abc/preview.
        apiPath = String.format("v1/guest/cart/%s/preview", cartID);
        if (SessionManager.isLoggedIn() && (customerID != null && customerID.isPresent())) {
            apiPath = String.format("v1/customer/%s/cart/%s/preview", customerID.get(), cartID);
        }

        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, CartResponse.class, true, authToken, true);
    }

    /**
     * Routes the same way as previewCart, but to the submit endpoint, and parses
     * SubmitOrderResponse. A guest submitting cart abc posts to v1/guest/cart/abc/submit.
     */
    public static String submitCart(Optional<String> authToken, Optional<String> customerID, String cartID, SubmitOrderRequest apiRequest, Response.Listener<SubmitOrderResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath;
        apiPath = String.format("v1/guest/cart/%s/submit", cartID);
        if (SessionManager.isLoggedIn() && (customerID != null && customerID.isPresent())) {
            apiPath = String.format("v1/customer/%s/cart/%s/submit", customerID.get(), cartID);
        }

        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, SubmitOrderResponse.class, true, authToken, true);
    }

    /**
     * request must be non-null, because getCartId() is read for the guest path before any login
     * check. A logged-in user whose holder contains 42, submitting cart abc, posts to
     * v1/customer/42/cart/abc/submit.
     */
    public static String submitCartWithId(Optional<String> authToken, SubmitCartRequest request, Response.Listener<SubmitGuestCartResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath;
        apiPath = String.format("v1/guest/cart/%s/submit", request.getCartId());
        // This routes like prepareCart: the customer ID comes from the customer id holder, not
        // from a parameter.
        if (SessionManager.isLoggedIn() && CalvaFenApplication.getInstance().getCustomerIdHolder() != null && CalvaFenApplication.getInstance().getCustomerIdHolder().isPresent()) {
            apiPath = String.format("v1/customer/%s/cart/%s/submit", CalvaFenApplication.getInstance().getCustomerIdHolder().get(), request.getCartId());
        }

        return ApiClient.postBody(className + "_" + apiPath, request, apiPath, responseListener, errorListener, SubmitGuestCartResponse.class, true, Optional.absent(), false);
    }

    /**
     * Returns void. The tag that postBody returns is dropped, so callers of this method have no
     * tag for the request.
     */
    public static void getProductRecommendations(ProductRecommendationsRequest apiRequest, Response.Listener<ProductRecommendationsResponse> responseListener, ApiErrorListener2 errorListener){
        String className = "CalvaFenApi";
        String apiPath = "v1/recommendations?";
        ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, ProductRecommendationsResponse.class, true, Optional.absent(), false);
    }

    public static void logPayload(Object payload, String tag){
        // Serializes the payload in debuggable builds only; the result is not used
        if (CalvaFenApplication.getInstance().isDebuggable) {
            new com.google.gson.Gson().toJson(payload);
        }
    }

    /**
     * The path ID is whatever config.getRatingsProductId maps the product to, so the tag carries
     * that mapped ID. includeRatingSummary=true is sent on every call.
     */
    public static String getProductReviews(Product productId, MobileConfig config, Response.Listener<ProductReviewsResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/review/%s", config.getRatingsProductId(productId));

        Map<String, String> params = new HashMap<>();
        params.put("includeRatingSummary", Boolean.toString(true));

        return ApiClient.postParams(className + "_" + apiPath, params, apiPath, responseListener, errorListener, ProductReviewsResponse.class, true, Optional.absent(), false);
    }

    public static String registerDevice(DeviceRegistrationRequest apiRequest, Response.Listener<DeviceRegistrationResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        // This path has no version prefix, so the tag is CalvaFenApi_device.
        String apiPath = "device";
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, DeviceRegistrationResponse.class, true, Optional.absent(), false);
    }

    /**
     * A plain body post with a fixed path and no auth value, so every call shares the tag
     * CalvaFenApi_v1/feedback.
     */
    public static String sendFeedback(FeedbackRequest apiRequest, Response.Listener<FeedbackResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/feedback";
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, FeedbackResponse.class, true, Optional.absent(), false);
    }

    /**
     * Optional.of(authToken) requires a non-null token; a null token throws NullPointerException
     * before anything is enqueued.
     */
    public static String getOrderList(String authToken, String customerID, Response.Listener<OrderListResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/customer/%s/order", customerID);
        // GET and DELETE calls go through enqueue with the method constant, and Optional.absent() sits where
        // postBody takes a body model.
        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, OrderListResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * A GET with no body. The customer ID is placed in the path after the loyalty segment, so
     * customer 42 gives v1/loyalty/customer/42.
     */
    public static String getLoyalty(String authToken, String customerID, Response.Listener<LoyaltyResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/loyalty/customer/%s", customerID);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, LoyaltyResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * Optional.fromNullable turns a null token into an absent value instead of throwing.
     * addToWishlist and removeFromWishlist use Optional.of, which throws on a null token.
     */
    public static String getWishlist(String authToken, String customerID, Response.Listener<WishlistResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        // This path and the other wishlist paths start with '/', unlike the rest, so their tags
        // read CalvaFenApi_/v1/customer/....
        String apiPath = String.format("/v1/customer/%s/wishlist", customerID);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, WishlistResponse.class, true, Optional.fromNullable(authToken), false);
    }

    /**
     * The path is the same one getWishlist uses, so a POST here and a GET there for customer 42
     * share the tag CalvaFenApi_/v1/customer/42/wishlist.
     */
    public static String addToWishlist(String authToken, String customerID, WishlistRequest apiRequest, Response.Listener<WishlistResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("/v1/customer/%s/wishlist", customerID);

        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, WishlistResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * The product ID is the last path segment. Customer 42 and product p1 give
     * /v1/customer/42/wishlist/p1, sent as a DELETE with no body.
     */
    public static String removeFromWishlist(String authToken, String customerID, String productID, Response.Listener<WishlistResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("/v1/customer/%s/wishlist/%s", customerID, productID);

        return ApiClient.enqueue(Request.Method.DELETE, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, WishlistResponse.class, true, Optional.of(authToken), false);
    }

    public static String getLoyaltyActivity(String authToken, String customerID, int months, Response.Listener<LoyaltyActivityResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        // months goes into the query with %d under Locale.US, like the geofence and
        // notification paths. Customer 42 and months 3 give
        // v1/loyalty/customer/42/txnactivity?startMonth=3.
        String apiPath = String.format(Locale.US, "v1/loyalty/customer/%s/txnactivity?startMonth=%d", customerID, months);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, LoyaltyActivityResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * Sent as a GET with no body; the redeem action is carried entirely by the path.
     */
    public static String redeemLoyalty(String authToken, String customerID, Response.Listener<LoyaltyResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/loyalty/customer/%s/redeem", customerID);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, LoyaltyResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * Each transaction ID yields its own path and tag. Customer 42 and transaction t9 give
     * v1/customer/42/order/t9.
     */
    public static String getOrder(String authToken, String customerID, String transactionID, Response.Listener<GetOrderResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/customer/%s/order/%s", customerID, transactionID);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, GetOrderResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * A GET with no body that needs a non-null token, because it is wrapped with Optional.of.
     */
    public static String getMyCloset(String authToken, String customerID, Response.Listener<MyClosetResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/customer/%s/mycloset", customerID);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, MyClosetResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * Both listeners are passed as null and the response class is Object, so the caller cannot
     * observe the result; only the tag is returned. installationId travels in the request body,
     * while campaignId and trackingId form the path.
     */
    public static String acknowledgeNotificationOpened(String campaignId, String trackingId, String installationId) {
        String className = "CalvaFenApi";
        String apiPath = String.format(Locale.US, "v1/campaign/%s/notification/%s/open", campaignId, trackingId);

        return ApiClient.postBody(className + "_" + apiPath, new AckNotificationOpenedRequest(installationId), apiPath, null, null, Object.class, true, Optional.absent(), false);
    }

    /**
     * installationId is formatted into the query string of the path, so the tag differs for each
     * geofence and installation pair. No auth value is attached.
     */
    public static String getGeofenceAction(String geofenceId, String installationId, Response.Listener<GetGeofenceActionResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format(Locale.US, "v1/geofence/%s/action?installationId=%s", geofenceId, installationId);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, GetGeofenceActionResponse.class, true, Optional.absent(), false);
    }

    /**
     * Locale.US fixes '.' as the decimal separator for %f, which prints six decimals. For example,
     * lat 37.5, lng -122.25 and count 10 give
     * v1/geofence?latitude=37.500000&longitude=-122.250000&count=10. The coordinates are part of
     * the tag, so each location gets its own tag.
     */
    public static String getNearbyGeofences(double lat, double lng, int count, Response.Listener<GetNearbyGeofencesResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format(Locale.US, "v1/geofence?latitude=%f&longitude=%f&count=%d", lat, lng, count);

        return ApiClient.enqueue(Request.Method.GET, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, GetNearbyGeofencesResponse.class, true, Optional.absent(), false);
    }

    /**
     * No token is available before login, so the auth slot is absent. The final flag is true here,
     * as it is for sign-up, category list, preview, submit and addCard.
     */
    public static String login(LoginRequest apiRequest, Response.Listener<LoginResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/customer/login";
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, LoginResponse.class, true, Optional.absent(), true);
    }

    /**
     * apiRequest is already a string body, so it goes through enqueueRaw with POST rather than
     * being serialized from a model object as postBody calls are.
     */
    public static String signUp(String apiRequest, Response.Listener<SignUpResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/customer";
        return ApiClient.enqueueRaw(Request.Method.POST, className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, SignUpResponse.class, true, Optional.absent(), true);
    }

    /**
     * Posts the new address to the customer's address collection; customer 42 gives
     * v1/customer/42/address. The token must be non-null.
     */
    public static String addAddress(String authToken, String customerID, AddAddressRequest apiRequest, Response.Listener<AddAddressResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/customer/%s/address", customerID);

        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, AddAddressResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * Needs no customer or token, so the same fixed path and tag are used for every verification.
     */
    public static String verifyAddress(AddressVerifyRequest apiRequest, Response.Listener<AddressVerifyResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/address/verify";
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, AddressVerifyResponse.class, true, Optional.absent(), false);
    }

    /**
     * A DELETE on the address's own path. Customer 42 and address a1 give
     * v1/customer/42/address/a1.
     */
    public static String deleteAddress(String authToken, String customerID, String addressID, Response.Listener<DeleteAddressResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/customer/%s/address/%s", customerID, addressID);

        return ApiClient.enqueue(Request.Method.DELETE, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, DeleteAddressResponse.class, true, Optional.of(authToken), false);
    }

    /**
     * Posts to the customer's card collection with a non-null token wrapped by Optional.of. The
     * final flag is true, as in login and submitCart.
     */
    public static String addCard(String authToken, String customerID, AddCardRequest apiRequest, Response.Listener<AddCardResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/customer/%s/card", customerID);

        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, AddCardResponse.class, true, Optional.of(authToken), true);
    }

    /**
     * A DELETE with no body on the card's own path. Customer 42 and card c1 give
     * v1/customer/42/card/c1.
     */
    public static String deleteCard(String authToken, String customerID, String cardID, Response.Listener<DeleteCardResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/customer/%s/card/%s", customerID, cardID);

        return ApiClient.enqueue(Request.Method.DELETE, className + "_" + apiPath, Optional.absent(), apiPath, responseListener, errorListener, DeleteCardResponse.class, true, Optional.of(authToken), false);
    }

    public static String checkoutHybridCart(HybridCheckoutRequest apiRequest, final Response.Listener<HybridCheckoutResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/hybridcart";
        // The auth slot is filled from the request's own session ID through Optional.fromNullable, not from a token
        // argument, so apiRequest must be non-null. The tag CalvaFenApi_v1/hybridcart is the
        // same one prepareCart and prepareCartForSession produce when the checkout type is neither
        // NATIVE nor NATIVEHYBRID.
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, HybridCheckoutResponse.class, true, Optional.fromNullable(apiRequest.getSessionId()), false);
    }

    /**
     * Posts to v1/cart with no auth value. This path is separate from v1/hybridcart, which
     * checkoutHybridCart and the prepare methods use.
     */
    public static String getWebCart(GetWebCartRequest apiRequest, final Response.Listener<GetWebCartResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/cart";
        return ApiClient.postBody(className + "_" + apiPath, apiRequest, apiPath, responseListener, errorListener, GetWebCartResponse.class, true, Optional.absent(), false);
    }

    /**
     * Like device, this path has no version prefix, so the tag is CalvaFenApi_cityautocomplete.
     * For example, text San with limit 5 sends prefix=San and limit=5.
     */
    public static String getCityAutocomplete(String text, int limit, Response.Listener<CityAutocompleteResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "cityautocomplete";

        Map<String, String> params = Maps.newHashMap();
        params.put("prefix", text);
        params.put("limit", Integer.toString(limit));

        return ApiClient.postParams(className + "_" + apiPath, params, apiPath, responseListener, errorListener, CityAutocompleteResponse.class, true, Optional.absent(), false);
    }

    public static String searchStoresByLocation(String location, Optional<String> productId, Response.Listener<StoreSearchResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/store";

        Map<String, String> params = Maps.newHashMap();
        params.put("location", location);
        // productId must be non-null. The productId parameter is sent only when isPresent() is true;
        // otherwise the search uses the location alone.
        if(productId.isPresent()) {
            params.put("productId", productId.get());
        }

        return ApiClient.postParams(className + "_" + apiPath, params, apiPath, responseListener, errorListener, StoreSearchResponse.class, true, Optional.absent(), false);
    }

    /**
     * String.valueOf(double) does not depend on the locale and prints the shortest form, so 37.5
     * is sent as 37.5, unlike the six-decimal %f used for geofences. productId must be non-null,
     * as in searchStoresByLocation. Both store searches share the tag CalvaFenApi_v1/store.
     */
    public static String searchStoresByCoordinates(double lat, double lng, Optional<String> productId, Response.Listener<StoreSearchResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/store";

        Map<String, String> params = Maps.newHashMap();
        params.put("lat", String.valueOf(lat));
        params.put("long", String.valueOf(lng));
        if(productId.isPresent()) {
            params.put("productId", productId.get());
        }

        return ApiClient.postParams(className + "_" + apiPath, params, apiPath, responseListener, errorListener, StoreSearchResponse.class, true, Optional.absent(), false);
    }

    /**
     * The promo code is a path segment and the parameter map is empty, so code SAVE10 requests
     * v1/promotion/SAVE10/code and gets a tag of its own.
     */
    public static String getOneTimePromo(String promoCode, Response.Listener<OneTimePromoResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = String.format("v1/promotion/%s/code", promoCode);

        return ApiClient.postParams(className + "_" + apiPath, new HashMap<String, String>(), apiPath, responseListener, errorListener, OneTimePromoResponse.class, true, Optional.absent(), false);
    }

    /**
     * Sends an empty parameter map to a fixed path, so every call shares the tag
     * CalvaFenApi_v1/merchant/locales.
     */
    public static String getCountryList(Response.Listener<CountryListResponse> responseListener, ApiErrorListener2 errorListener) {
        String className = "CalvaFenApi";
        String apiPath = "v1/merchant/locales";

        Map<String, String> params = Maps.newHashMap();
        return ApiClient.postParams(className + "_" + apiPath, params, apiPath, responseListener, errorListener, CountryListResponse.class, true, Optional.absent(), false);
    }
}
