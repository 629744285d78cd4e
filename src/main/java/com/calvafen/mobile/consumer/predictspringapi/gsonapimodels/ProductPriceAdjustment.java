/*
 * Gson-mapped record of an adjusted price for one product id and quantity, with plain getters and
 * setters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Class, representing product price adjustment.
 */

public class ProductPriceAdjustment {
    @SerializedName("productId")
    private String productId;

    @SerializedName("adjustedPrice")
    private BigDecimal adjustedPrice;

    @SerializedName("quantity")
    private int quantity;

    public String getProductId() {
        return productId;
    }

    public BigDecimal getAdjustedPrice() {
        return adjustedPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAdjustedPrice(BigDecimal adjustedPrice) {
        this.adjustedPrice = adjustedPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
