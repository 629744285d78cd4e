/*
 * Maps each payment method to the fixed string the backend expects, read through getBackendId.
 * ENTERED_CARD maps to "CreditCard", not to its own constant name.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

public enum PaymentType {
    STORED_CARD("StoredCard"),
    ANDROID_PAY("AndroidPay"),
    PAYPAL("PayPal"),
    COINBASE("Coinbase"),
    ENTERED_CARD("CreditCard");

    private final String backendId;

    PaymentType(String backendId) {
        this.backendId = backendId;
    }

    public String getBackendId() {
        return backendId;
    }

}
