/*
 * Gson target for a recommendations reply; getProducts returns the parsed list as is, which is
 * null when the key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.product.Product;

import java.util.List;

public class ProductRecommendationsResponse {
    @SerializedName("products")
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }
}
