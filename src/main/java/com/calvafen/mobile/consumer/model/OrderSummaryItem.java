/*
 * Read-only view over an order-summary model, exposing its id, status, creation date and total
 * amount as stored.
 */
package com.calvafen.mobile.consumer.model;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderSummaryModel;

import java.math.BigDecimal;

@Deprecated
public class OrderSummaryItem {
    private final OrderSummaryModel orderSummary;

    public OrderSummaryItem(OrderSummaryModel orderSummary) {
        this.orderSummary = orderSummary;
    }

    public String getId() {
        return orderSummary.getId();
    }

    public String getStatus() {
        return orderSummary.getStatus();
    }

    public String getCreationDate() {
        return orderSummary.getCreationDate();
    }

    public BigDecimal getTotalAmount() {
        // The model's value is returned as is, with no rounding or formatting.
        return orderSummary.getTotalAmount();
    }

    public OrderSummaryModel getOrderSummary() {
        return orderSummary;
    }

}
