package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.b.a.b;

/**
 * All consents are primitive booleans, so any that are not set explicitly read false.
 */
public class SignUpConsentsModel {

    @b(a = "smsSignUp")
    private boolean smsSignUp;

    @b(a = "newsLetterSignUp")
    private boolean newsLetterSignUp;

    @b(a = "directMailSignUp")
    private boolean directMailSignUp;

    /**
     * The annotation value phoneSignup uses a lower-case "u", unlike the other sign-up keys. Keep
     * that spelling.
     */
    @b(a = "phoneSignup")
    private boolean phoneSignup;

    @b(a = "agreeToTc")
    private boolean agreeToTc;

    @b(a = "inStoreSignUp")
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
