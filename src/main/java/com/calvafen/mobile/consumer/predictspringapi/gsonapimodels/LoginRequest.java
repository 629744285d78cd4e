/*
 * Builds the JSON body for a login call: a nested credentials object plus the includeProfile and
 * includeCart flags, all set once in the constructor.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("includeProfile")
    private final boolean includeProfile;

    @SerializedName("includeCart")
    private final boolean includeCart;

    @SerializedName("credentials")
    private final CustomerCredentialsModel credentials = new CustomerCredentialsModel();

    public LoginRequest(final String login, final String password,
                        boolean includeProfile, boolean includeCart) {
        credentials.setUserId(login);
        // The id type is always "EMAIL", whatever the login string contains.
        credentials.setUserIdType("EMAIL");
        credentials.setPassword(password);
        this.includeProfile = includeProfile;
        this.includeCart = includeCart;
    }
}
