package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.b.r;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyClosetResponse {

    /**
     * The server's "response" array is exposed under a clearer field name.
     */
    @SerializedName("response")
    private List<MyClosetProduct> products;

    public List<MyClosetProduct> getResponse() {
        // r.a() stands in for the list only when the key is absent.
        return products == null ? r.a() : products;
    }
}
