/*
 * Wraps the single order object in an order lookup reply.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class GetOrderResponse {

    @SerializedName("order")
    private OrderDetailsModel order;

    public OrderDetailsModel getOrder() {
        return order;
    }

}
