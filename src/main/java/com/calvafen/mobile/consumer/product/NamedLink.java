/*
 * Gson model that pairs a link URL with its display name, filled from the Url and Name keys and
 * exposed through getters only.
 */
package com.calvafen.mobile.consumer.product;

import com.google.gson.annotations.SerializedName;

/**
 * A named web link.
 */
public class NamedLink {

    @SerializedName("Url")
    private String url;

    @SerializedName("Name")
    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
