/*
 * Draws a five-row ratings histogram, one row per star level, each with a fixed star icon, a bar
 * for that level's share of all ratings and the count in brackets. setCounts, or setDistribution
 * through it, sums the five counts and passes that total to each row through updateBar. The color
 * and text style setters apply to all rows at once.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRatingsDistributionModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import org.json.JSONObject;

public class ProductRatingsHistogramView extends FrameLayout {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(ProductRatingsHistogramView.class);

    /**
     * Index i holds the row for i+1 stars, so index 4 is five stars; the three arrays stay
     * parallel and are filled by initViews.
     */
    private StarRatingsView[] starViews = new StarRatingsView[5];
    private ColorableProgressBarView[] progressBars = new ColorableProgressBarView[5];
    private TextView[] countTexts = new TextView[5];

    public ProductRatingsHistogramView(Context context) {
        super(context);
        initViews();
    }

    public ProductRatingsHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_ratings_histogram, this);

        starViews[4] = (StarRatingsView) findViewById(R.id.view_review_summary_5_star_view);
        // Star icons take a fraction of five stars: 1 shows all five, 0.8 shows four, down to 0.2
        // for one.
        starViews[4].setRating(1);
        progressBars[4] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_5_star_progress);
        countTexts[4] = (TextView) findViewById(R.id.view_review_summary_5_star_count_text);

        starViews[3] = (StarRatingsView) findViewById(R.id.view_review_summary_4_star_view);
        starViews[3].setRating(0.8);
        progressBars[3] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_4_star_progress);
        countTexts[3] = (TextView) findViewById(R.id.view_review_summary_4_star_count_text);

        starViews[2] = (StarRatingsView) findViewById(R.id.view_review_summary_3_star_view);
        starViews[2].setRating(0.6);
        progressBars[2] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_3_star_progress);
        countTexts[2] = (TextView) findViewById(R.id.view_review_summary_3_star_count_text);

        starViews[1] = (StarRatingsView) findViewById(R.id.view_review_summary_2_star_view);
        starViews[1].setRating(0.4);
        progressBars[1] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_2_star_progress);
        countTexts[1] = (TextView) findViewById(R.id.view_review_summary_2_star_count_text);

        starViews[0] = (StarRatingsView) findViewById(R.id.view_review_summary_1_star_view);
        starViews[0].setRating(0.2);
        progressBars[0] = (ColorableProgressBarView) findViewById(R.id.view_review_summary_1_star_progress);
        countTexts[0] = (TextView) findViewById(R.id.view_review_summary_1_star_count_text);
    }

    /**
     * Reorders the model's counts into the one-to-five order of setCounts.
     */
    public void setDistribution(ProductRatingsDistributionModel distribution){
        setCounts(distribution.getOneStarCount(),distribution.getTwoStarCount(),distribution.getThreeStarCount(),distribution.getFourStarCount(),distribution.getFiveStarCount());
    }

    /**
     * The cast to double avoids integer division, which would give 0 for every count below the
     * total. With counts 1, 0, 2, 3, 4 the total is 10, so the five-star bar gets 0.4 and its text
     * reads "(4)". If the row's views were not found, it logs and skips that row.
     */
    private void updateBar(int index, int count, int total) {
        if (progressBars[index] == null || countTexts[index] == null) {
            LOG.error("Tried to update ProductReviewsSummaryView without being initialized!");
            return;
        }

        progressBars[index].setProgress((double) count / total);
        countTexts[index].setText("(" + count + ")");
    }

    public void setFiveStarBar(int count, int total) {
        updateBar(4, count, total);
    }

    public void setFourStarBar(int count, int total) {
        updateBar(3, count, total);
    }

    public void setThreeStarBar(int count, int total) {
        updateBar(2, count, total);
    }

    public void setTwoStarBar(int count, int total) {
        updateBar(1, count, total);
    }

    public void setOneStarBar(int count, int total) {
        updateBar(0, count, total);
    }

    /**
     * Every row receives the same total, so with a positive total the five bar ratios add up to 1.
     */
    public void setCounts(int oneStarCount, int twoStarCount, int threeStarCount, int fourStarCount, int fiveStarCount) {
        int total = oneStarCount +
                twoStarCount +
                threeStarCount +
                fourStarCount +
                fiveStarCount;
        setOneStarBar(oneStarCount, total);
        setTwoStarBar(twoStarCount, total);
        setThreeStarBar(threeStarCount, total);
        setFourStarBar(fourStarCount, total);
        setFiveStarBar(fiveStarCount, total);
    }

    /**
     * Applies one JSON style to all five count texts; the star views and bars keep their own look.
     */
    public void applyTextStyles(AssetManager assetManager, JSONObject textStyles) {
        for (TextView textView : countTexts) {
            ViewStyler.applyTextStylesJson(assetManager, textView, textStyles);
        }
    }

    /**
     * Each star row and its bar get the same color.
     */
    public void setStarColor(int color) {
        for (int index = 0; index <5; index++) {
            starViews[index].setStarColor(color);
            progressBars[index].setProgressColor(color);
        }
    }
}
