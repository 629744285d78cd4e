/*
 * Holds a wishlist reply read by Gson. getProducts returns the "products" list as read, and it is
 * null when that key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.product.Product;

import java.util.List;

public class WishlistResponse {
    @SerializedName("products")
    private List<Product> products;

    public WishlistResponse() {
    }

    public List<Product> getProducts() {
        return products;
    }
}
