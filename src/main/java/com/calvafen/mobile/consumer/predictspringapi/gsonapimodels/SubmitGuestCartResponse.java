/*
 * Holds the reply Gson reads after a guest order is submitted: an order id, a bitcoin address and
 * an AndroidPayOrder under "order". Each field stays null when its key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SubmitGuestCartResponse {

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("bitcoinAddress")
    private String bitcoinAddress;

    @SerializedName("order")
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
