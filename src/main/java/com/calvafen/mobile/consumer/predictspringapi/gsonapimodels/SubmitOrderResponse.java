/*
 * Holds the reply Gson reads after an order is submitted: an order id, a bitcoin address and an
 * AndroidPayOrder under "order". Each field stays null when its key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SubmitOrderResponse {

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("bitcoinAddress")
    private String bitcoinAddress;

    @SerializedName("order")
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
