/*
 * Gson response body exposing only an order number, read from the snake_case key order_no.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AndroidPayOrder {
    @SerializedName("order_no") private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
