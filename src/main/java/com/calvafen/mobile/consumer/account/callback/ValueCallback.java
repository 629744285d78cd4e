package com.calvafen.mobile.consumer.account.callback;

/**
 * Delivers a single string value to the caller.
 */
public interface ValueCallback {
    void onValue(String value);
}
