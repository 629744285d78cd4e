/*
 * Write-only set of sign-up consent flags sent by Gson: SMS, newsletter, direct mail, phone, terms
 * agreement and in-store. Only setters exist, so the values go out in the request body and are
 * never read back here.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SignUpConsentsModel {

    @SerializedName("smsSignUp")
    private boolean smsSignUp;

    @SerializedName("newsLetterSignUp")
    private boolean newsLetterSignUp;

    @SerializedName("directMailSignUp")
    private boolean directMailSignUp;

    /**
     * Gson writes this key as phoneSignup with a lowercase u, unlike the other SignUp keys.
     */
    @SerializedName("phoneSignup")
    private boolean phoneSignup;

    @SerializedName("agreeToTc")
    private boolean agreeToTc;

    @SerializedName("inStoreSignUp")
    private boolean inStoreSignUp;

    public void setSmsSignUp(boolean smsSignUp) {
        this.smsSignUp = smsSignUp;
    }

    public void setNewsLetterSignUp(boolean newsLetterSignUp) {
        this.newsLetterSignUp = newsLetterSignUp;
    }

    public void setDirectMailSignUp(boolean directMailSignUp) {
        this.directMailSignUp = directMailSignUp;
    }

    public void setPhoneSignup(boolean phoneSignup) {
        this.phoneSignup = phoneSignup;
    }

    public void setAgreeToTc(boolean agreeToTc) {
        this.agreeToTc = agreeToTc;
    }

    public void setInStoreSignUp(boolean inStoreSignUp) {
        this.inStoreSignUp = inStoreSignUp;
    }
}
