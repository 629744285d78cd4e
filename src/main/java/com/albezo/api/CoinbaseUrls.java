package com.albezo.api;

import com.albezo.AlbezoConfig;

public class CoinbaseUrls {
    public static String authorizeUrl() {
        return "https://coinbase.com/oauth/authorize?response_type=code&client_id="
                + AlbezoConfig.getClientId() + "&redirect_uri=" + AlbezoConfig.getRedirectUri();
    }

    public static String tokenUrl(String code) {
        return "https://coinbase.com/oauth/token?grant_type=authorization_code&"
                + "code=" + code + "&redirect_uri=" + AlbezoConfig.getRedirectUri()
                + "&client_id=" + AlbezoConfig.getClientId()
                + "&client_secret=" + AlbezoConfig.getClientSecret();
    }

    public static String sendMoneyUrl() {
        return "https://coinbase.com/api/v1/transactions/send_money?access_token="
                + TokenStore.getInstance().getAccessToken();
    }

    public static String refreshUrl() {
        return "https://coinbase.com/oauth/token?grant_type=refresh_token&"
                + "refresh_token=" + TokenStore.getInstance().getRefreshToken()
                + "&client_id=" + AlbezoConfig.getClientId()
                + "&client_secret=" + AlbezoConfig.getClientSecret();
    }
}
