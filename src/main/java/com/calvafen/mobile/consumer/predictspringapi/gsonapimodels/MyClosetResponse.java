package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyClosetResponse {

    /**
     * The server's "response" array is exposed under a clearer field name.
     */
    @SerializedName("response")
    private List<MyClosetProduct> products;

    public List<MyClosetProduct> getResponse() {
        // Lists.newArrayList() stands in for the list only when the key is absent.
        return products == null ? Lists.newArrayList() : products;
    }
}
