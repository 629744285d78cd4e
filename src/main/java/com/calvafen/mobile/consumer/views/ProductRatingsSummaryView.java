/*
 * Shows a product's average rating as stars with a pluralised review count beside it, or hides the
 * stars when the response has no ratings. The layout file is chosen once, at construction, from
 * the config's PDP template, and both layouts are read for the same two view ids.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import org.json.JSONObject;

public class ProductRatingsSummaryView extends FrameLayout {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(ProductRatingsSummaryView.class);

    private StarRatingsView starRating;
    private TextView ratingText;

    public ProductRatingsSummaryView(Context context) {
        super(context);
        initViews();
    }

    public ProductRatingsSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The three swatch templates share the swatches layout and every other template falls to
        // the default one.
        switch (MobileConfigManager.getInstance().getConfig().getPdpLayout().getTemplateId()) {
            case scrollingSwatches:
                inflate(getContext(), R.layout.view_product_ratings_summary_swatches, this);
                break;
            case pdpSwatches:
                inflate(getContext(), R.layout.view_product_ratings_summary_swatches, this);
                break;
            case pdpSwatchesTopImage:
                inflate(getContext(), R.layout.view_product_ratings_summary_swatches, this);
                break;
            default:
                inflate(getContext(), R.layout.view_product_ratings_summary, this);
                break;
        }

        starRating = (StarRatingsView) findViewById(R.id.star_rating);
        ratingText = (TextView) findViewById(R.id.text);
    }

    public void setReviews(ProductReviewsResponse reviewsResponse) {
        if (reviewsResponse.getRatings().isPresent()) {
            starRating.setVisibility(VISIBLE);
            // StarRatingsView takes a fraction of five stars, so an average of 4.5 becomes 0.9.
            starRating.setRating(reviewsResponse.getAvgRating() / 5.);
            // The total review count both picks the plural form and fills in the number within the
            // string.
            ratingText.setText(getResources().getQuantityString(R.plurals.view_product_review, reviewsResponse.getTotalReviewCount(), reviewsResponse.getTotalReviewCount()));
        } else {
            // Only the stars are hidden; the rating text keeps whatever it showed before.
            starRating.setVisibility(GONE);
        }
    }

    public void setStarColor(int color) {
        starRating.setStarColor(color);
    }

    public void applyTextStyles(AssetManager assetManager, JSONObject textStyles) {
        ViewStyler.applyTextStylesJson(assetManager, ratingText, textStyles);
    }
}
