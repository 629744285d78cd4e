/*
 * Holds a web cart lookup reply: its state string, products and money totals. Gson fills the
 * fields, missing keys read as null, and the class is read-only through its getters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;

public class GetWebCartResponse {

    @SerializedName("cartState")
    private String cartState;

    @SerializedName("productList")
    private List<Product> productList;

    /**
     * BigDecimal keeps the decimal amounts exact; callers must check for null when the server
     * leaves a total out.
     */
    @SerializedName("subTotal")
    private BigDecimal subTotal;

    @SerializedName("discount")
    private BigDecimal discount;

    public List<Product> getProductList() {
        return productList;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getCartState() {
        return cartState;
    }

}
