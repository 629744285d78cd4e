/*
 * Keeps the wishlist in step with the server through a lazily created singleton. refresh fetches
 * the whole list, and addItem and removeItem each send one change. All three hand a successful
 * response to cacheProducts, which replaces ProductsManager's product list. Add and remove need
 * both a customer id and a session token; if either is missing they log a warning and send
 * nothing. Their failures show the server's error message as a toast, while refresh failures show
 * nothing.
 */
package com.calvafen.mobile.consumer.wishlist;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.WishlistResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WishlistManager {

    private static final CalvaFenLogger logger = new CalvaFenLogger("WishlistManager");

    private static WishlistManager instance;

    private Gson gson;

    private WishlistManager() {
        gson = new Gson();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    synchronized public static WishlistManager getInstance() {
        if (instance == null) {
            instance = new WishlistManager();
        }

        return instance;
    }

    /**
     * getWishlist takes the customer id before the session id, the reverse of this method's
     * parameters. A failure leaves the cached products as they were.
     */
    public void refresh(String sessionId, String customerId) {
        logger.info("Refreshing wishlist");
        ApiRequestFactory.getWishlist(customerId, sessionId, new Response.Listener<WishlistResponse>() {
            @Override
            public void onResponse(WishlistResponse wishlistResponse) {
                cacheProducts(wishlistResponse);
            }

        }, new ApiErrorListener2() {
            @Override
            public void onFinish() {}


            // Unlike add and remove, a refresh error shows no toast.
            @Override
            protected void onError(ApiError error) {
                onFinish();
            }
        });
    }

    /**
     * A null product list leaves ProductsManager's products unchanged. Otherwise the products, none
     * for an empty wishlist, are copied into a new list before being handed over.
     */
    private void cacheProducts(WishlistResponse wishlistResponse) {
        final List<Product> productList = wishlistResponse.getProducts();
        List<Product> products = new ArrayList<>();

        if (productList != null) {

            for (Product product : productList) {
                products.add(product);
            }

            ProductsManager.getInstance().setProducts(products);
        }
    }

    /**
     * Only the id reaches the server, sent as the request's product id whatever the type is. The
     * customer id is checked first, so when both are missing only that warning is logged.
     */
    public void addItem(WishlistItemType type, String id) {
        logger.info("saving item to wishlist with id " + id);

        if (!AccountApi.getCustomerId().isPresent()) {
            logger.warn("User profile has no email, not sending to backend");
            return;
        }

        // Each failed check returns before any request is made and leaves local state unchanged.
        if (!SessionManager.getToken().isPresent()) {
            logger.warn("Called save wishlist without user being logged in");
            return;
        }

        WishlistRequest request = new WishlistRequest();
        request.setProductId(id);

        ApiRequestFactory.addToWishlist(SessionManager.getToken().get(), AccountApi.getCustomerId().get(), request, new Response.Listener<WishlistResponse>() {
            @Override
            public void onResponse(WishlistResponse wishlist) {
                // The whole wishlist returned by the server, not just the added item, replaces the
                // cached products.
                cacheProducts(wishlist);
            }
        }, new ApiErrorListener2() {
            @Override
            protected void onError(ApiError error) {
                ToastUtils.showMessage(error.getErrorMessage());
                onFinish();
            }

            @Override
            public void onFinish() {}
        });
    }

    /**
     * Works like addItem but passes the id straight to removeFromWishlist instead of wrapping it
     * in a request body.
     */
    public void removeItem(WishlistItemType type, String id) {
        logger.info("removing item from wishlist with id " + id);

        if (!AccountApi.getCustomerId().isPresent()) {
            logger.warn("User profile has no email, not sending to backend");
            return;
        }

        if (!SessionManager.getToken().isPresent()) {
            logger.warn("Called remove from wishlist without user being logged in");
            return;
        }

        ApiRequestFactory.removeFromWishlist(SessionManager.getToken().get(), AccountApi.getCustomerId().get(), id, new Response.Listener<WishlistResponse>() {
            @Override
            public void onResponse(WishlistResponse wishlist) {
                cacheProducts(wishlist);
            }
        }, new ApiErrorListener2() {
            @Override
            protected void onError(ApiError error) {
                ToastUtils.showMessage(error.getErrorMessage());
                onFinish();
            }

            @Override
            protected void onFinish() {

            }
        });
    }
}
