package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionModel {

    /**
     * Stays 0 when "nextStartMonth" is absent, since the field is a primitive int.
     */
    @SerializedName("nextStartMonth")
    private int nextStartMonth;

    @SerializedName("activity")
    private List<LoyaltyActivityModel> activityList;

    public TransactionModel() {
    }

    public int getNextStartMonth() {
        return nextStartMonth;
    }

    /**
     * Never returns null. A missing "activity" array is replaced once with Lists.newArrayList() and stored, so
     * later calls return that same list.
     */
    public List<LoyaltyActivityModel> getActivityList() {
        if (activityList == null) {
            activityList = Lists.newArrayList();
        }
        return activityList;
    }
}
