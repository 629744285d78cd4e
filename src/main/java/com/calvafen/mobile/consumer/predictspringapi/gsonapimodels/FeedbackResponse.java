/*
 * Holds a feedback submission reply, with the email exposed through a Guava Optional rather than a
 * nullable string.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class FeedbackResponse {

    @SerializedName("feedbackStored")
    private boolean feedbackStored;

    @SerializedName("email")
    private String email;

    /**
     * Optional.fromNullable turns a missing or null email into Optional.absent().
     */
    public Optional<String> getEmail() {
        return Optional.fromNullable(email);
    }

    /**
     * When isPresent() is false, the current email is left as it was, not cleared.
     */
    public void setEmail(Optional<String> optionalEmail) {
        if (optionalEmail.isPresent())
            this.email = optionalEmail.get();
    }

    public boolean isFeedbackStored() {
        return feedbackStored;
    }

    public void setFeedbackStored(boolean feedbackStored) {
        this.feedbackStored = feedbackStored;
    }

}
