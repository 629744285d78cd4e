/*
 * Carries one loyalty reward code read from JSON by Gson, with the JSON key codeType read into
 * type. It implements Serializable, and all its fields are String, long or float. Primitive fields
 * read as 0 when their keys are missing. Only getLabelText turns null into an empty string; every
 * other String getter can return null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoyaltyRewardsModel implements Serializable {

    @SerializedName("code")
    private String code;

    @SerializedName("issueDate")
    private long issueDate;

    @SerializedName("expiryDate")
    private long expiryDate;

    @SerializedName("labelText")
    private String labelText;

    @SerializedName("amount")
    private float amount;

    @SerializedName("codeType")
    private String type;

    @SerializedName("description")
    private String description;

    @SerializedName("pin")
    private String pin;

    @SerializedName("disclaimerText")
    private String disclaimerText;

    public long getIssueDate() {
        return issueDate;
    }

    public long getExpiryDate() {
        return expiryDate;
    }

    public String getDescription() {
        return description;
    }

    public float getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getPin() {
        return pin;
    }

    public String getLabelText() {
        return labelText == null ? "" : labelText;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }
}
