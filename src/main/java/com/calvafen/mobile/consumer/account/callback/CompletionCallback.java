/*
 * Signals that an account card or address request finished successfully.
 */
package com.calvafen.mobile.consumer.account.callback;

public interface CompletionCallback {
    void onComplete();
}
