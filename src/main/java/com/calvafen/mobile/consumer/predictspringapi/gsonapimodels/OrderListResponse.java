package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps the orderList array from JSON. getOrderList returns null, not an empty list, when the key
 * is missing.
 */
public class OrderListResponse {

    @SerializedName("orderList")
    private List<OrderSummaryModel> orderList;

    public List<OrderSummaryModel> getOrderList() {
        return orderList;
    }
}
