package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The web checkout URL of a hybrid cart and the cookies to set before loading it.
 */
public class HybridCheckoutResponse {

    @SerializedName("hybridCheckoutUrl")
    private String hybridCheckoutUrl;

    @SerializedName("cookieList")
    private List<CookieModel> cookieList;

    public String getHybridCheckoutUrl() {
        return hybridCheckoutUrl;
    }

    public List<CookieModel> getCookieList() {
        return cookieList;
    }
}
