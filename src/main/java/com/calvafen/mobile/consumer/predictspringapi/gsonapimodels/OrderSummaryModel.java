/*
 * Models one order in a list, with fewer fields than OrderDetailsModel. isValid passes orderId,
 * status, creationDate and totalAmount to the inherited notNull check. The three subtotals are
 * read from JSON but have no getters here. getCurrencyCode applies the same USD fallback: null
 * becomes "USD", and a code rejected by Currency.getInstance is caught and replaced with USD.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.math.BigDecimal;
import java.util.Currency;

public class OrderSummaryModel extends ApiModel {

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("orderStatus")
    private String status;

    @SerializedName("creationDate")
    private String creationDate;

    @SerializedName("totalAmount")
    private BigDecimal totalAmount;

    @SerializedName("productSubTotal")
    private BigDecimal productSubTotal;

    @SerializedName("shippingSubTotal")
    private BigDecimal shippingSubTotal;

    @SerializedName("taxSubTotal")
    private BigDecimal taxSubTotal;

    @SerializedName("currencyCode")
    private String currencyCode;

    @Override
    public boolean isValid() {
        return notNull(orderId, status, creationDate, totalAmount);
    }

    public String getId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public Currency getCurrencyCode() {
        try {
            return Currency.getInstance(currencyCode == null ? "USD" : currencyCode);
        } catch (IllegalArgumentException e) {
            return  Currency.getInstance("USD");
        }

    }
}
