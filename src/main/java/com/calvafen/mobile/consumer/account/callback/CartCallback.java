package com.calvafen.mobile.consumer.account.callback;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;

/**
 * Delivers a cart response through onCartResponse. Implementations override whichever one of
 * onCart, onResult or onResponse they name; each default passes the response on to the next.
 */
public interface CartCallback {

    default void onCartResponse(CartResponse response) {
        onCart(response);
    }

    default void onCart(CartResponse response) {
        onResult(response);
    }

    default void onResult(CartResponse response) {
        onResponse(response);
    }

    default void onResponse(CartResponse response) {
    }
}
