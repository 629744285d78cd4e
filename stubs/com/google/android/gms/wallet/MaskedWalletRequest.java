// Stand-in for Google Play services' MaskedWalletRequest (com.google.android.gms.wallet).
package com.google.android.gms.wallet;

/**
 * Not Parcelable here, unlike Play services' MaskedWalletRequest. It also keeps only these
 * settings, whereas that class takes many more, such as a merchant transaction id and allowed card
 * networks.
 */
public final class MaskedWalletRequest {
    private String merchantName;
    private boolean phoneNumberRequired;
    private boolean shippingAddressRequired;
    private String currencyCode;
    private Cart cart;
    private String estimatedTotalPrice;
    private PaymentMethodTokenizationParameters tokenizationParameters;

    private MaskedWalletRequest() {}

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public String getMerchantName() {
        return merchantName;
    }

    public boolean isPhoneNumberRequired() {
        return phoneNumberRequired;
    }

    public boolean isShippingAddressRequired() {
        return shippingAddressRequired;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Cart getCart() {
        return cart;
    }

    public String getEstimatedTotalPrice() {
        return estimatedTotalPrice;
    }

    public PaymentMethodTokenizationParameters getPaymentMethodTokenizationParameters() {
        return tokenizationParameters;
    }

    public final class Builder {
        public Builder setMerchantName(String merchantName) {
            MaskedWalletRequest.this.merchantName = merchantName;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            phoneNumberRequired = required;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            shippingAddressRequired = required;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            MaskedWalletRequest.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setCart(Cart cart) {
            MaskedWalletRequest.this.cart = cart;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            MaskedWalletRequest.this.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            tokenizationParameters = parameters;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
