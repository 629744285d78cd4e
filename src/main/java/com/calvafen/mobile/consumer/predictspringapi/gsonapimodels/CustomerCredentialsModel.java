/*
 * Gson model of login credentials; the setters fill user id, id type and password, and Gson writes
 * them under their annotated keys.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Write-only: Gson reads the fields.
 */
public class CustomerCredentialsModel {

    @SerializedName("userId")
    private String userId;

    /**
     * Free text; nothing ties it to the form of userId.
     */
    @SerializedName("userIdType")
    private String userIdType;

    @SerializedName("password")
    private String password;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserIdType(String userIdType) {
        this.userIdType = userIdType;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
