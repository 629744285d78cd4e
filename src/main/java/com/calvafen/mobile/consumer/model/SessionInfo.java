package com.calvafen.mobile.consumer.model;

import com.google.gson.annotations.SerializedName;

/**
 * Immutable session record: an id, a lifetime and a login time, all in milliseconds where timed.
 * Gson reads and writes the fields under the JSON names given in the annotations.
 */
public class SessionInfo {

    @SerializedName("id")
    private final String id;

    @SerializedName("lifetimeInMillis")
    private final long lifetimeInMillis;

    @SerializedName("loginTimeInMillis")
    private final long loginTimeInMillis;

    public SessionInfo(String id, long lifetimeInMillis, long loginTimeInMillis) {
        this.id = id;
        this.lifetimeInMillis = lifetimeInMillis;
        this.loginTimeInMillis = loginTimeInMillis;
    }

    public String getId() {
        return id;
    }

    public long getLifetimeInMillis() {
        return lifetimeInMillis;
    }

    public long getLoginTimeInMillis() {
        return loginTimeInMillis;
    }
}
