/*
 * Builds the OAuth and send-money URLs by joining the base URL with query parameters read from
 * AlbezoConfig and TokenStore at call time. Parameter values are concatenated without URL
 * encoding.
 */
package com.albezo.api;

import com.albezo.AlbezoConfig;

public class CoinbaseUrls {
    // The Coinbase host; the system property "albezo.coinbase.url" or setBaseUrl points it elsewhere
    private static String baseUrl = System.getProperty("albezo.coinbase.url", "https://coinbase.com");

    /**
     * Affects only URLs built after the call, since every builder reads the field anew.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String authorizeUrl() {
        return baseUrl + "/oauth/authorize?response_type=code&client_id="
                + AlbezoConfig.getClientId() + "&redirect_uri=" + AlbezoConfig.getRedirectUri();
    }

    /**
     * The code is passed through unchanged; CoinbaseWebView takes it from the redirect's query
     * string.
     */
    public static String tokenUrl(String code) {
        return baseUrl + "/oauth/token?grant_type=authorization_code&"
                + "code=" + code + "&redirect_uri=" + AlbezoConfig.getRedirectUri()
                + "&client_id=" + AlbezoConfig.getClientId()
                + "&client_secret=" + AlbezoConfig.getClientSecret();
    }

    /**
     * The access token is read when the URL is built, so a refresh done just before, as in
     * sendPayment, is picked up.
     */
    public static String sendMoneyUrl() {
        return baseUrl + "/api/v1/transactions/send_money?access_token="
                + TokenStore.getInstance().getAccessToken();
    }

    public static String refreshUrl() {
        return baseUrl + "/oauth/token?grant_type=refresh_token&"
                + "refresh_token=" + TokenStore.getInstance().getRefreshToken()
                + "&client_id=" + AlbezoConfig.getClientId()
                + "&client_secret=" + AlbezoConfig.getClientSecret();
    }
}
