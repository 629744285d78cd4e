package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.a.a.n;
import com.google.b.a.b;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

public class ProductReviewModel extends ApiModel {

    @b(a = "userId")
    private String userId;

    @b(a = "reviewDate")
    private String reviewDate;

    @b(a = "reviewHeadline")
    private String reviewHeadline;

    /**
     * The annotation value is reviewText, which differs from the field name. A field rename leaves
     * that value unchanged.
     */
    @b(a = "reviewText")
    private String text;

    @b(a = "rating")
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

    public h<String> getUserId() {
        return h.c(userId);
    }

    public h<String> getReviewDate() {
        return h.c(reviewDate);
    }

    public String getReviewHeadline() {
        return n.a(reviewHeadline);
    }

    public String getText() {
        return n.a(text);
    }

    /**
     * A missing rating reads as 1, but isValid rejects any model whose rating is null.
     */
    public int getRating() {
        return rating == null ? 1 : rating;
    }

    /**
     * Headline, text and rating are required. userId and reviewDate may be absent.
     */
    @Override
    public boolean isValid() {
        return notNull(reviewHeadline, text, rating);
    }
}
