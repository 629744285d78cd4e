/*
 * Request body with one product id, which Gson writes under the "productId" key; only a setter is
 * exposed.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class WishlistRequest {

    @SerializedName("productId")
    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
