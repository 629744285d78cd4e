/*
 * Wraps the loyalty profile. The getter returns null when the key is absent, so callers must check
 * before use.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyResponse {

    @SerializedName("loyaltyProfile")
    private LoyaltyProfileModel loyaltyProfile;

    public LoyaltyProfileModel getLoyaltyProfile() { return loyaltyProfile; }
}
