// Stand-in for Google Play services' PaymentMethodToken (com.google.android.gms.wallet): the token
// a FullWallet carries for the payment processor.
package com.google.android.gms.wallet;

public final class PaymentMethodToken {
    private final String token;

    public PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
