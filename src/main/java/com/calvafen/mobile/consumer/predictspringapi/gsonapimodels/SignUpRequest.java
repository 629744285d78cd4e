/*
 * Immutable sign-up request body that pairs credentials, profile and consent flags; the final
 * fields are set once in the constructor and written by Gson under the credentials, profile and
 * consents keys.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SignUpRequest {
    @SerializedName("credentials")
    private final CustomerCredentialsModel credentials;

    @SerializedName("profile")
    private final CustomerProfileModel profile;

    @SerializedName("consents")
    private final SignUpConsentsModel consents;

    public SignUpRequest(CustomerCredentialsModel credentials, CustomerProfileModel profile, SignUpConsentsModel consents) {
        this.credentials = credentials;
        this.profile = profile;
        this.consents = consents;
    }
}
