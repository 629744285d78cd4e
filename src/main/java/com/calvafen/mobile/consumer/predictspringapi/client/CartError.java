package com.calvafen.mobile.consumer.predictspringapi.client;

import com.google.gson.annotations.SerializedName;

/**
 * One error of a cart: the key it belongs to (a product id, or an error code) and its message.
 */
public class CartError {

    @SerializedName("key")
    private String key;

    @SerializedName("value")
    private String value;

    public CartError(String key, String message) {
        this.key = key;
        this.value = message;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the message
     */
    public String getValue() {
        return value;
    }

    public String getMessage() {
        return value;
    }
}
