/*
 * Parsed reply for a product's reviews: average rating, total count, rating distribution and the
 * review list. A missing distribution is wrapped in Optional and a missing list is replaced by a
 * new empty list; only the reviews list goes to ApiModel's notNull check in isValid.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

import java.util.List;

public class ProductReviewsResponse extends ApiModel {
    @SerializedName("avgRating")
    private Double avgRating;

    @SerializedName("numReviews")
    private int totalReviewCount;

    @SerializedName("ratings")
    private ProductRatingsDistributionModel ratings;

    @SerializedName("reviews")
    private List<ProductReviewModel> reviews;

    public ProductReviewsResponse() {
    }

    /**
     * This constructor leaves avgRating null.
     */
    public ProductReviewsResponse(int totalReviewCount, ProductRatingsDistributionModel ratings, List<ProductReviewModel> reviews) {
        this.totalReviewCount = totalReviewCount;
        this.ratings = ratings;
        this.reviews = reviews;
    }

    public int getTotalReviewCount() {
        return totalReviewCount;
    }

    public Optional<ProductRatingsDistributionModel> getRatings() {
        return Optional.fromNullable(ratings);
    }

    public List<ProductReviewModel> getReviews() {
        // When the list is null, each call returns a fresh empty list, so anything added to it is
        // not kept.
        return reviews == null ? Lists.<ProductReviewModel>newArrayList() : reviews;
    }

    public Double getAvgRating(){
        // May return null, because the boxed average is not given a default.
        return avgRating;
    }

    @Override
    public boolean isValid() {
        return notNull(reviews);
    }
}
