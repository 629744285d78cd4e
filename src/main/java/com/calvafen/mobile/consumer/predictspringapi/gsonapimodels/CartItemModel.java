/*
 * Gson model of one cart line item: product id, variant group, quantity, price and order item id,
 * plus name, sku, adjusted price, adjusted quantity and a gift box flag. The constructor leaves
 * those extra fields unset, so they come only from JSON or setters. It extends ApiModel and
 * overrides isValid, so a line counts as valid only with a product id and a positive quantity.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.math.BigDecimal;

public class CartItemModel extends ApiModel {

    @SerializedName("productId") private String productId;
    @SerializedName("variantGroupId") private String variantGroupId;
    @SerializedName("quantity") private int quantity;
    @SerializedName("name") private String name;
    @SerializedName("price") private BigDecimal price;
    @SerializedName("sku") private String sku;
    @SerializedName("adjustedPrice") private BigDecimal adjustedPrice;
    @SerializedName("orderItemId") private String orderItemId;
    @SerializedName("adjustedQuantity") private int adjustedQuantity;
    @SerializedName("hasGiftBox") private boolean hasGiftBox;
    @SerializedName("oldQuantity") private int oldQuantity;

    public boolean isHasGiftBox() {
        return hasGiftBox;
    }

    public void setHasGiftBox(boolean hasGiftBox) {
        this.hasGiftBox = hasGiftBox;
    }

    public void setAdjustedPrice(BigDecimal adjustedPrice) {
        this.adjustedPrice = adjustedPrice;
    }

    public void setAdjustedQuantity(int adjustedQuantity) {
        this.adjustedQuantity = adjustedQuantity;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * No-argument constructor that Gson can use when deserializing; every field starts at its Java
     * default, so quantity stays 0 unless the JSON supplies it.
     */
    private CartItemModel() {

    }

    @Override
    public boolean isValid() {
        // Example: productId "P1" with quantity 0 is invalid, and so is any line whose productId
        // is null, whatever its quantity.
        return productId != null && quantity > 0;
    }

    /**
     * Sets only the five given fields; name, sku, adjusted price, adjusted quantity, gift box flag
     * and oldQuantity keep their defaults (null, false or 0) until JSON or a setter fills them.
     */
    public CartItemModel(final String productId,
                          final String variantGroupId,
                          final int quantity,
                          BigDecimal price,
                          String orderItemId) {

        this.productId = productId;
        this.variantGroupId = variantGroupId;
        this.quantity = quantity;
        this.price = price;
        this.orderItemId = orderItemId;
    }

    public String getProductId() {
        return productId;
    }

    public String getVariantGroupId() {
        return variantGroupId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }

    public BigDecimal getAdjustedPrice() {
        return adjustedPrice;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public int getAdjustedQuantity() {
        return this.adjustedQuantity;
    }
}
