package com.calvafen.mobile.consumer.mobileconfig;

/**
 * How checkout runs, named as in the CheckoutType setting: natively, on the web, or a mix.
 */
public enum CheckoutType {
    WEB,
    NATIVE,
    NATIVEHYBRID,
    HYBRID_CLIENT,
    HYBRID_BACKEND,
    NATIVE_LOGIN_HYBRID_BACKEND
}
