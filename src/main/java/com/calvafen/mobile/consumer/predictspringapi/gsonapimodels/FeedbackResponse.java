package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.gson.annotations.SerializedName;

public class FeedbackResponse {

    /**
     * feedbackStored reads as false when the key is absent.
     */
    @SerializedName("feedbackStored")
    private boolean feedbackStored;

    @SerializedName("email")
    private String email;

    public h<String> getEmail() {
        return h.b(email);
    }

    /**
     * When b() is false, the current email is left as it was, not cleared.
     */
    public void setEmail(h<String> optionalEmail) {
        if (optionalEmail.b())
            this.email = optionalEmail.c();
    }

    public boolean isFeedbackStored() {
        return feedbackStored;
    }

    public void setFeedbackStored(boolean feedbackStored) {
        this.feedbackStored = feedbackStored;
    }

}
