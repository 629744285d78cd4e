/*
 * Delivers a session id and customer id pair to the caller.
 */
package com.calvafen.mobile.consumer.account.callback;

public interface SessionCallback {
    void onSession(String sessionId, String customerId);
}
