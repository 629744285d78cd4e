/*
 * Holds one reward read from JSON by Gson. Its string getters return "" instead of null, so
 * callers can compare or show them without null checks.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class DollarReward {

    /**
     * A float primitive, so a missing "value" key reads as 0.0 and cannot be told apart from a
     * real zero reward.
     */
    @SerializedName("value")
    private float value;
    @SerializedName("name")
    private String name;
    /**
     * Description, issue date and expiry date are read from JSON, but this class has no getter or
     * setter for them.
     */
    @SerializedName("description")
    private String rewardDescription;
    @SerializedName("rewardId")
    private String rewardId;
    @SerializedName("rewardType")
    private String rewardType;
    @SerializedName("issueDate")
    private String issueDate;
    @SerializedName("expiryDate")
    private String expiryDate;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getRewardId() {
        return rewardId == null ? "" : rewardId;
    }

    public void setRewardId(String rewardId) {
        this.rewardId = rewardId;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRewardType() {
        return rewardType == null ? "" : rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }
}
