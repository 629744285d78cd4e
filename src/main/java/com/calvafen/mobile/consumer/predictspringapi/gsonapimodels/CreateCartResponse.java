/*
 * Holds the server's reply to a cart creation, which Gson fills by reflection. Keys missing from
 * the JSON leave the matching field null, and callers read the fields through getters only. Money
 * values are BigDecimal, so decimal amounts stay exact.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class CreateCartResponse {

    @SerializedName("cartId")
    private String cartId;

    @SerializedName("shippingMethodList")
    private List<ShippingMethodModel> shippingMethodList;

    @SerializedName("discount")
    private BigDecimal discount;

    /**
     * The JSON key is "subTotal" with a capital T, while the field and its getter use a lowercase
     * t.
     */
    @SerializedName("subTotal")
    private BigDecimal subtotal;

    @SerializedName("giftCardAppliedTotal")
    private BigDecimal giftCardAppliedTotal;

    public String getCartId() {
        return cartId;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public List<ShippingMethodModel> getShippingMethodList() {
        return shippingMethodList;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return giftCardAppliedTotal;
    }
}
