/*
 * Gson model filled through setters and sent as the request body: device details, an email and the
 * feedback text.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Write-only body of v1/feedback.
 */
public class FeedbackRequest {

    /**
     * Nested model that Gson writes as a JSON object under the device key.
     */
    @SerializedName("device")
    private InstallationInformationModel device;

    @SerializedName("email")
    private String email;

    @SerializedName("feedback")
    private String feedback;

    public void setDevice(InstallationInformationModel device) {
        this.device = device;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
