/*
 * Holds the display settings for a loyalty rewards section as Gson fills them from JSON. Some Java
 * field names differ from their JSON keys: rewardsHeaderLabel is read into rewardsHeaderText, and
 * noRewardsMessageFont into noRewardsMsgFont. Every getter swaps a missing value for a default, so
 * callers never get null: strings become "", the date flag becomes false and each font becomes a
 * new LayoutTextModel.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyReward {

    @SerializedName("rewardsHeaderLabel")
    private String rewardsHeaderText;

    @SerializedName("rewardsHeaderFont")
    private LayoutTextModel rewardsHeaderFont;

    @SerializedName("rewardIdFont")
    private LayoutTextModel rewardIdFont;

    @SerializedName("hasDate")
    private Boolean hasDate;

    @SerializedName("datePrefixLabel")
    private String datePrefixLabel;

    @SerializedName("expDatePrefixFont")
    private LayoutTextModel expDatePrefixFont;

    @SerializedName("rewardsVal")
    private String rewardsVal;

    @SerializedName("rewardsValFont")
    private LayoutTextModel rewardsValFont;

    @SerializedName("noRewardsMessage")
    private String noRewardsMessage;

    @SerializedName("noRewardsMessageFont")
    private LayoutTextModel noRewardsMsgFont;

    public String getRewardsHeaderText() {
        return rewardsHeaderText == null ? "" : rewardsHeaderText;
    }

    public LayoutTextModel getRewardsHeaderFont() {
        // While the key is absent, each call builds a fresh LayoutTextModel, so two calls return
        // different objects and changes made to one are not kept in this model.
        return rewardsHeaderFont == null ? new LayoutTextModel() : rewardsHeaderFont;
    }

    public LayoutTextModel getRewardIdFont() {
        return rewardIdFont == null ? new LayoutTextModel() : rewardIdFont;
    }

    public Boolean getHasDate() {
        // Yields false both when hasDate is absent and when it is explicitly false, so callers
        // cannot tell the two cases apart.
        return hasDate == null ? false : hasDate;
    }

    public String getDatePrefixLabel() {
        return datePrefixLabel == null ? "" : datePrefixLabel;
    }

    public LayoutTextModel getExpDatePrefixFont() {
        return expDatePrefixFont == null ? new LayoutTextModel() : expDatePrefixFont;
    }

    public String getRewardsVal() {
        return rewardsVal == null ? "" : rewardsVal;
    }

    public LayoutTextModel getRewardsValFont() {
        return rewardsValFont == null ? new LayoutTextModel() : rewardsValFont;
    }

    public String getNoRewardsMessage() {
        return noRewardsMessage == null ? "" : noRewardsMessage;
    }

    public LayoutTextModel getNoRewardsMsgFont() {
        return noRewardsMsgFont == null ? new LayoutTextModel() : noRewardsMsgFont;
    }
}
