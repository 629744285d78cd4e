/*
 * Wraps the transactions object. The getter returns null when the key is absent, with no default
 * substitute.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyActivityResponse {

    @SerializedName("transactions")
    private TransactionModel transactions;

    public TransactionModel getTransactions() {
        return transactions;
    }
}
