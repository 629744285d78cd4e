/*
 * Renders one product review: a star rating, an optional date, a headline and body text, with an
 * arrow that starts hidden. Separate setters style the date, title and body from JSON, and one
 * color tints both the stars and the arrow.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import org.json.JSONObject;

public class ProductReviewView extends FrameLayout {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(ProductReviewView.class);

    private StarRatingsView starRating;
    private TextView dateText;
    private TextView titleText;
    private TextView bodyText;
    private ImageView arrowView;

    public ProductReviewView(Context context) {
        super(context);
        initViews();
    }

    public ProductReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_product_review, this);

        starRating = (StarRatingsView) findViewById(R.id.star_rating);
        dateText = (TextView) findViewById(R.id.date);
        titleText = (TextView) findViewById(R.id.title);
        bodyText = (TextView) findViewById(R.id.text);
        arrowView = (ImageView) findViewById(R.id.arrow);

        // Starts hidden so the arrow takes no width unless a caller asks for it.
        setArrowVisibility(false);
    }

    public void setReview(ProductReviewModel review) {
        // The rating is scaled to a fraction of five stars, so a rating of 3 becomes 0.6.
        starRating.setRating(review.getRating() / 5.);

        if (review.getReviewDate().isPresent()) {
            dateText.setText(review.getReviewDate().get());
            dateText.setVisibility(VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the date's space, so reviews without a date keep the
            // same layout as those with one.
            dateText.setVisibility(INVISIBLE);
        }

        titleText.setText(review.getReviewHeadline());
        bodyText.setText(review.getText());
    }

    /**
     * Both width and visibility change together: width 0 with GONE when hidden, wrap-content with
     * VISIBLE when shown.
     */
    public void setArrowVisibility(boolean isVisible) {
        if (isVisible) {
            arrowView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.getLayoutParams().width = 0;
            arrowView.setVisibility(GONE);
        }
    }

    public void setStarColor(int color) {
        starRating.setStarColor(color);
        // MULTIPLY tints the arrow's drawable by the same color as the stars.
        arrowView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public void applyDateStyle(AssetManager assetManager, JSONObject textStyles) {
        ViewStyler.applyTextStylesJson(assetManager, dateText, textStyles);
    }

    public void applyTitleStyle(AssetManager assetManager, JSONObject textStyles) {
        ViewStyler.applyTextStylesJson(assetManager, titleText, textStyles);
    }

    public void applyBodyStyle(AssetManager assetManager, JSONObject textStyles) {
        ViewStyler.applyTextStylesJson(assetManager, bodyText, textStyles);
    }

    /**
     * Zero or negative values are ignored, leaving the previous line limit in place.
     */
    public void setMaxReviewTextLines(int lines) {
        if (lines > 0) {
            bodyText.setMaxLines(lines);
        }
    }
}
