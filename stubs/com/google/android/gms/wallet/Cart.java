// Stand-in for Google Play services' Cart (com.google.android.gms.wallet): the lines and total of
// a wallet request.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Parcelable in this stub, unlike Play services' Cart, so it can't travel in an Intent or
 * Bundle.
 */
public final class Cart {
    private final List<LineItem> lineItems = new ArrayList<>();
    private String totalPrice;
    private String currencyCode;

    private Cart() {}

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public final class Builder {
        public Builder addLineItem(LineItem lineItem) {
            lineItems.add(lineItem);
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            Cart.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            Cart.this.currencyCode = currencyCode;
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
