package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.b.a.b;

/**
 * Same fields and JSON keys as SubmitOrderResponse. Each field is null when its key is missing
 * from the JSON.
 */
public class SubmitGuestCartResponse {

    @b(a = "orderId")
    private String orderId;

    @b(a = "bitcoinAddress")
    private String bitcoinAddress;

    @b(a = "order")
    private AndroidPayOrder order;

    public SubmitGuestCartResponse() {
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
