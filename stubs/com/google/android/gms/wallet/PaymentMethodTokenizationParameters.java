// Stand-in for Google Play services' PaymentMethodTokenizationParameters
// (com.google.android.gms.wallet): how the wallet should tokenize the payment method.
package com.google.android.gms.wallet;

import android.os.Bundle;

public final class PaymentMethodTokenizationParameters {
    private int paymentMethodTokenizationType;
    private final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {}

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public int getPaymentMethodTokenizationType() {
        return paymentMethodTokenizationType;
    }

    public Bundle getParameters() {
        return new Bundle(parameters);
    }

    public final class Builder {
        public Builder setPaymentMethodTokenizationType(int type) {
            paymentMethodTokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
