/*
 * Gson model of one cookie: Gson fills domain, key and value from their annotated JSON keys, and
 * the setters let app code build or change one.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * A login or web-checkout cookie, set on WebViews as "key=value" for its domain.
 */
public class CookieModel {

    @SerializedName("domain")
    private String domain;

    @SerializedName("key")
    private String key;

    /**
     * Kept exactly as the JSON gives it, with no trimming or checks; a missing key leaves it null.
     */
    @SerializedName("value")
    private String value;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
