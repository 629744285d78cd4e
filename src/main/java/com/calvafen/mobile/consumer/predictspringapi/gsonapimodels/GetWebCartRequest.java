/*
 * Carries two cookie lists in a web cart lookup request, one under each JSON key.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetWebCartRequest {

    @SerializedName("cookieList")
    private List<CookieModel> cookieList;

    @SerializedName("webViewCookieList")
    private List<CookieModel> webViewCookieList;

    /**
     * The first argument goes to "webViewCookieList" and the second to "cookieList", so swapping
     * the arguments sends each set under the wrong key.
     */
    public GetWebCartRequest(List<CookieModel> webCookies, List<CookieModel> nativeCookies) {
        this.webViewCookieList = webCookies;
        this.cookieList = nativeCookies;
    }

}
