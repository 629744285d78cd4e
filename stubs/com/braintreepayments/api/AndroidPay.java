// Stand-in for Braintree's AndroidPay (com.braintreepayments.api). A billing stand-in: Braintree
// can't be reached, so no tokenization parameters arrive (the wallet stays unpaid) unless a test's
// own call to setTokenizationParameters supplies them.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.util.Collections;

public class AndroidPay {
    private static volatile PaymentMethodTokenizationParameters testParameters;

    public static void getTokenizationParameters(BraintreeFragment fragment, TokenizationParametersListener listener) {
        PaymentMethodTokenizationParameters parameters = testParameters;
        if (parameters != null) {
            listener.onResult(parameters, Collections.<Integer>emptyList());
        }
    }

    /** For tests only: parameters getTokenizationParameters hands out from now on (null: none). */
    public static void setTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
        testParameters = parameters;
    }
}
