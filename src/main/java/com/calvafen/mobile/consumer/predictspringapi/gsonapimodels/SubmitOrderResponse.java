package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.b.a.b;

/**
 * Holds the order id, bitcoin address and order. Each is null when its key is missing from the
 * JSON.
 */
public class SubmitOrderResponse {

    @b(a = "orderId")
    private String orderId;

    @b(a = "bitcoinAddress")
    private String bitcoinAddress;

    @b(a = "order")
    private AndroidPayOrder order;

    public SubmitOrderResponse() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBitcoinAddress() {
        return bitcoinAddress;
    }

    public AndroidPayOrder getOrder() {
        return order;
    }
}
