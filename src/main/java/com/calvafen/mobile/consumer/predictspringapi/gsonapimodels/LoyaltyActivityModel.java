/*
 * One loyalty transaction, filled by Gson and read-only from Java. The date is a long, the
 * description is text, and points is an int, so missing numbers read as 0.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyActivityModel {

    @SerializedName("date")
    private long date;

    @SerializedName("description")
    private String description;

    @SerializedName("points")
    private int points;

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }
}
