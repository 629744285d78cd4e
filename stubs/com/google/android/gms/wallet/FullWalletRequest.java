// Stand-in for Google Play services' FullWalletRequest (com.google.android.gms.wallet).
package com.google.android.gms.wallet;

/**
 * Not Parcelable here, unlike Play services' FullWalletRequest.
 */
public final class FullWalletRequest {
    private String googleTransactionId;
    private Cart cart;

    private FullWalletRequest() {}

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public Cart getCart() {
        return cart;
    }

    public final class Builder {
        public Builder setGoogleTransactionId(String googleTransactionId) {
            FullWalletRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            FullWalletRequest.this.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
