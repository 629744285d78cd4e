/*
 * Holds one product review parsed from JSON and exposes accessors that tolerate nulls: user id and
 * date come back as Optional, and a missing headline or text comes back as an empty string.
 * isValid passes the raw headline, text and rating to ApiModel's notNull check.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

public class ProductReviewModel extends ApiModel {

    @SerializedName("userId")
    private String userId;

    @SerializedName("reviewDate")
    private String reviewDate;

    @SerializedName("reviewHeadline")
    private String reviewHeadline;

    /**
     * The JSON key reviewText fills the field named text.
     */
    @SerializedName("reviewText")
    private String text;

    @SerializedName("rating")
    private Integer rating;

    public ProductReviewModel() {
    }

    public ProductReviewModel(String userId, String reviewDate, String reviewHeadline, String text, Integer rating) {
        this.userId = userId;
        this.reviewDate = reviewDate;
        this.reviewHeadline = reviewHeadline;
        this.text = text;
        this.rating = rating;
    }

    public Optional<String> getUserId() {
        return Optional.fromNullable(userId);
    }

    public Optional<String> getReviewDate() {
        return Optional.fromNullable(reviewDate);
    }

    public String getReviewHeadline() {
        return Strings.nullToEmpty(reviewHeadline);
    }

    public String getText() {
        return Strings.nullToEmpty(text);
    }

    public int getRating() {
        // A missing rating reads as 1, so callers always get a number; isValid still sees the raw
        // null.
        return rating == null ? 1 : rating;
    }

    @Override
    public boolean isValid() {
        // Checks the raw fields rather than the getters, so the empty-string and rating defaults
        // do not hide missing data.
        return notNull(reviewHeadline, text, rating);
    }
}
