// Stand-in for Google Analytics' ecommerce ProductAction (com.google.android.gms.analytics.ecommerce):
// what was done with the products of a hit (add, remove, detail, checkout ...); it keeps what it is
// given.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        fields.put("action", action);
    }

    public ProductAction setCheckoutStep(int step) {
        fields.put("checkoutStep", Integer.toString(step));
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        fields.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        fields.put("revenue", Double.toString(revenue));
        return this;
    }

    public ProductAction setTransactionShipping(double shipping) {
        fields.put("shipping", Double.toString(shipping));
        return this;
    }

    public ProductAction setTransactionTax(double tax) {
        fields.put("tax", Double.toString(tax));
        return this;
    }

    public Map<String, String> getFields() {
        return new LinkedHashMap<>(fields);
    }
}
