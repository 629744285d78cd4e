/*
 * Receives the loyalty activity response, which getLoyaltyActivity passes on without storing it.
 */
package com.calvafen.mobile.consumer.account.callback;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityResponse;

public interface LoyaltyActivityCallback {
    void onActivityLoaded(LoyaltyActivityResponse loyaltyActivityResponse);
}
