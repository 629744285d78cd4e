/*
 * Receives loyalty responses from both the profile fetch and point redemption.
 */
package com.calvafen.mobile.consumer.account.callback;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;

public interface LoyaltyCallback {
    void onLoyaltyLoaded(LoyaltyResponse loyaltyResponse);
}
