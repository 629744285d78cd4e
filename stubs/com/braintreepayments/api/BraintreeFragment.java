// Stand-in for Braintree's BraintreeFragment (com.braintreepayments.api), a billing service client
// made from an authorization key. Braintree can't be reached here; it only keeps the key.
package com.braintreepayments.api;

import android.app.Activity;

public class BraintreeFragment {
    private final String authorization;

    private BraintreeFragment(String authorization) {
        this.authorization = authorization;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization) {
        return new BraintreeFragment(authorization);
    }

    public String getAuthorization() {
        return authorization;
    }
}
