/*
 * Draws a rating as five star images in a horizontal row, where each star is empty, partly filled
 * in quarter steps, or full. The rating is read as a fraction in which each star covers one fifth,
 * so 1.0 fills all five. Every change of rating or color rebuilds all the star drawables through
 * updateStars. Each filled or partial star is a tinted image layered over a light grey full star.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

/**
 * Displays the rating as a series of stars.
 */
public class StarRatingsView extends LinearLayout {
    private final static CalvaFenLogger logger = new CalvaFenLogger(StarRatingsView.class);

    /**
     * Sized from MAX_STARS and filled once in initViews.
     */
    private ImageView[] starViews = new ImageView[MAX_STARS];
    private int starColor;
    private double rating;

    private final static int MAX_STARS = 5;

    public StarRatingsView(Context context) {
        super(context);
        rating = 0.0;
        // The default color, used until setStarColor is called.
        starColor = Color.parseColor("#ffff3c00");
        initViews();
    }

    public StarRatingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rating = 0.0;
        starColor = Color.parseColor("#ffff3c00");
        initViews();
    }

    private void initViews() {
        // Setup the views
        setOrientation(HORIZONTAL);

        // One params object is shared by all stars; setStarMargins later gives each star its own
        // copy.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        for (int i = 0; i < MAX_STARS; i++) {
            ImageView starView = new ImageView(getContext());
            starView.setLayoutParams(params);
            starView.setAdjustViewBounds(true);
            addView(starView);
            starViews[i] = starView;
        }

        // Set the default values
        setRating(0.0);
        // Every star, the first included, gets a left margin of 5 converted through
        // ViewStyler.dpToPx.
        setStarMargins(5);
    }

    /**
     * Renders the appropriate number of stars.
     */
    private void updateStars() {
        double currentStar;
        for (int i = 0; i < MAX_STARS; i++) {
            // The part of the rating left for star i after the earlier stars' fifths, compared
            // against quarters of one fifth. For rating 0.66, the first three stars get 0.66, 0.46
            // and 0.26 and are full. The fourth gets about 0.06, which is above 0.05 and at most
            // 0.1, so it uses ic_star_2q. The fifth goes negative and is empty.
            currentStar = this.rating - 1.0/(double)MAX_STARS * i;
            // Zero or below means empty, so a negative rating shows five empty stars and anything
            // above 1.0 shows five full ones.
            if (currentStar <= 0.0) {
                starViews[i].setImageDrawable(getEmptyStarDrawable());
            } else if (currentStar <= 1.0/(double)MAX_STARS * .25) {
                starViews[i].setImageDrawable(createStarDrawable(R.drawable.ic_star_1q));
            } else if (currentStar <= 1.0/(double)MAX_STARS * .5) {
                starViews[i].setImageDrawable(createStarDrawable(R.drawable.ic_star_2q));
            } else if (currentStar <= 1.0/(double)MAX_STARS * .75) {
                starViews[i].setImageDrawable(createStarDrawable(R.drawable.ic_star_3q));
            } else {
                starViews[i].setImageDrawable(createStarDrawable(R.drawable.ic_star_4q));
            }
        }
    }

    /**
     * Changes margin between stars.
     */
    public void setStarMargins(int marginDpi) {
        for (int i = 0; i < MAX_STARS; i++) {

            // Copies the existing params so width and height are kept while only the margin
            // changes.
            LayoutParams newParams = new LayoutParams(starViews[i].getLayoutParams());
            newParams.setMargins(ViewStyler.dpToPx(marginDpi, getContext()), 0, 0, 0);
            starViews[i].setLayoutParams(newParams);

        }
    }

    /**
     * Applies a multiply color filter to a mutated copy of the drawable.
     * @param drawableId The drawable resource.
     * @param color The color to apply.
     * @return The tinted drawable.
     */
    private Drawable tintDrawable(int drawableId, int color) {
        Drawable result = getResources().getDrawable(drawableId);
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same resource.
        result.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return result;
    }

    private Drawable getEmptyStarDrawable() {
        return tintDrawable(R.drawable.ic_star_4q, Color.LTGRAY);
    }

    private Drawable createStarDrawable(int drawableId) {
        Drawable[] drawables = new Drawable[2];
        drawables[0] = getEmptyStarDrawable();
        drawables[1] = tintDrawable(drawableId, starColor);
        // The grey full star sits underneath, so the unfilled part of a partial star shows grey.
        return new LayerDrawable(drawables);
    }

    public void setRating(double rating) {
        this.rating = rating;
        // The value is stored without clamping; out-of-range values are handled by the thresholds
        // in updateStars.
        updateStars();
    }

    /**
     * Sets the color of the star images.
     * @param color The color of the star.
     */
    public void setStarColor(int color) {
        starColor = color;
        // Redraws every star right away with the new color.
        updateStars();
    }
}
