/*
 * Gson fills the five star-count fields from the matching JSON keys, and the getters only read
 * them. A key missing from the JSON leaves its count at the int default of zero.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * Number of reviews per star rating.
 */
public class ProductRatingsDistributionModel {

    /**
     * Counts are plain ints, with no check that they are non-negative or that they add up to any
     * total.
     */
    @SerializedName("oneStarCount")
    private int oneStarCount;

    @SerializedName("twoStarCount")
    private int twoStarCount;

    @SerializedName("threeStarCount")
    private int threeStarCount;

    @SerializedName("fourStarCount")
    private int fourStarCount;

    @SerializedName("fiveStarCount")
    private int fiveStarCount;

    public int getOneStarCount() {
        return oneStarCount;
    }

    public int getTwoStarCount() {
        return twoStarCount;
    }

    public int getThreeStarCount() {
        return threeStarCount;
    }

    public int getFourStarCount() {
        return fourStarCount;
    }

    public int getFiveStarCount() {
        return fiveStarCount;
    }
}
