/*
 * Request body for product recommendations: a product id, its variant group id and a category
 * list, set once in the constructor and written by Gson under the annotated keys.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductRecommendationsRequest {
    @SerializedName("productId")
    private String productId;
    @SerializedName("variantGroupId")
    private String variantGroupId;
    @SerializedName("categories")
    private List<String> categories;

    public ProductRecommendationsRequest(String productId, String variantGroupId, List<String> categories) {
        this.productId = productId;
        this.variantGroupId = variantGroupId;
        this.categories = categories;
    }
}
