/*
 * Reports the login outcome: success, or rejection with the INVALID_LOGIN code.
 */
package com.calvafen.mobile.consumer.account.callback;

public interface LoginCallback {
    void onSuccess();
    void onInvalidLogin();
}
