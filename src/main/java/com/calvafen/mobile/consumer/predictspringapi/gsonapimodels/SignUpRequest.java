package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.b.a.b;

public class SignUpRequest {
    @b(a = "credentials")
    private final CustomerCredentialsModel credentials;

    @b(a = "profile")
    private final CustomerProfileModel profile;

    @b(a = "consents")
    private final SignUpConsentsModel consents;

    /**
     * The fields are final and set only here. Any of them may be null, since the constructor does
     * not check them.
     */
    public SignUpRequest(CustomerCredentialsModel credentials, CustomerProfileModel profile, SignUpConsentsModel consents) {
        this.credentials = credentials;
        this.profile = profile;
        this.consents = consents;
    }
}
