package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.b.r;
import com.google.b.a.b;

import java.util.List;

public class TransactionModel {

    /**
     * Stays 0 when "nextStartMonth" is absent, since the field is a primitive int.
     */
    @b(a = "nextStartMonth")
    private int nextStartMonth;

    @b(a = "activity")
    private List<LoyaltyActivityModel> activityList;

    public TransactionModel() {
    }

    public int getNextStartMonth() {
        return nextStartMonth;
    }

    /**
     * Never returns null. A missing "activity" array is replaced once with r.a() and stored, so
     * later calls return that same list.
     */
    public List<LoyaltyActivityModel> getActivityList() {
        if (activityList == null) {
            activityList = r.a();
        }
        return activityList;
    }
}
