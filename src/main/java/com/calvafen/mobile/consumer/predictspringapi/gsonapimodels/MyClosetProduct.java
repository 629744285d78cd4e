/*
 * Holds one product identifier, which Gson reads from the capitalized "ProductID" key.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class MyClosetProduct {

    @SerializedName("ProductID")
    private String productId;

    public String getProductId() {
        return productId;
    }
}
