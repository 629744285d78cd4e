// Stand-in for Google Play services' IsReadyToPayRequest (com.google.android.gms.wallet).
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Parcelable here, unlike Play services' IsReadyToPayRequest.
 */
public final class IsReadyToPayRequest {
    private final List<Integer> allowedCardNetworks = new ArrayList<>();

    private IsReadyToPayRequest() {}

    public static Builder newBuilder() {
        return new IsReadyToPayRequest().new Builder();
    }

    public List<Integer> getAllowedCardNetworks() {
        return allowedCardNetworks;
    }

    public final class Builder {
        public Builder addAllowedCardNetwork(int cardNetwork) {
            allowedCardNetworks.add(cardNetwork);
            return this;
        }

        public IsReadyToPayRequest build() {
            return IsReadyToPayRequest.this;
        }
    }
}
