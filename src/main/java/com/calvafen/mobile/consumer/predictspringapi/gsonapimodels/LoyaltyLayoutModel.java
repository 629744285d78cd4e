/*
 * Top-level layout of the loyalty screen: a template id, three card flags, and the nested customer
 * info, gift, reward and activity sections. Section getters return new empty instances when a
 * section is missing. A chain such as getGift().getTitle() therefore yields "" instead of
 * throwing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyLayoutModel {

    @SerializedName("templateId")
    private String templateId;

    @SerializedName("hasProfileCard")
    private boolean hasProfileCard;

    @SerializedName("hasRewardsCard")
    private boolean hasRewardsCard;

    /**
     * The JSON key "hasActivityCard" fills this field, and it is read through showPointsCard.
     */
    @SerializedName("hasActivityCard")
    private boolean hasPointsCard;

    @SerializedName("customerInfo")
    private LoyaltyCustomerInfo customerInfo;

    @SerializedName("gift")
    private LoyaltyGift gift;

    @SerializedName("rewards")
    private LoyaltyReward reward;

    @SerializedName("activity")
    private LoyaltyActivity activity;

    public String getTemplateId() { return templateId == null ? "" : templateId; }

    public LoyaltyCustomerInfo getCustomerInfo() { return customerInfo == null ? new LoyaltyCustomerInfo() : customerInfo; }

    public LoyaltyReward getReward() { return reward == null ? new LoyaltyReward() : reward; }

    public LoyaltyActivity getActivity() { return activity == null ? new LoyaltyActivity() : activity; }

    public LoyaltyGift getGift() { return gift == null ? new LoyaltyGift() : gift; }

    /**
     * The three card flags are primitives, so any missing key reads as false and hides nothing
     * unless the JSON sets it.
     */
    public boolean showProfileCard() { return hasProfileCard; }

    public boolean showRewardsCard() { return hasRewardsCard; }

    public boolean showPointsCard() { return hasPointsCard; }
}
