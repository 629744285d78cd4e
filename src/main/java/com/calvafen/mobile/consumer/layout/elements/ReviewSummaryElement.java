/*
 * Shows a product's overall rating summary once its reviews load, and keeps it hidden until then.
 * buildView creates the summary view with its star color and text styles, hides it and subscribes
 * to the review future. onSuccess hands over the whole response, sets a tap to open the review
 * list and fades the view in. No reviews or a failed request leave it hidden.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.product.ProductReviewListActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.views.ProductRatingsSummaryView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewSummaryElement extends ProductElement implements FutureCallback<ProductReviewsResponse> {

    private final ListenableFuture<ProductReviewsResponse> future;

    /**
     * Assigned in buildView before the callback is registered, and onSuccess relies on it being
     * set.
     */
    private ProductRatingsSummaryView summary;

    public ReviewSummaryElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product, ListenableFuture<ProductReviewsResponse> future) throws JSONException {
        super(json, renderContext, activity, product);
        this.future = future;
    }

    @Override
    protected View buildView() throws JSONException {
        summary = new ProductRatingsSummaryView(activity);

        JSONObject colorJson = json.optJSONObject("starColor");
        summary.setStarColor(ColorJsonHelper.parseColor(colorJson));

        summary.applyTextStyles(activity.getAssets(), json);

        summary.setVisibility(View.GONE);

        // directExecutor runs onSuccess on whichever thread completes the future, or at once if
        // the future is already done.
        Futures.addCallback(future, this, MoreExecutors.directExecutor());

        return summary;
    }

    @Override
    public void onSuccess(final ProductReviewsResponse response) {
        // A zero count returns before any click listener is attached, so the hidden view also
        // ignores taps.
        if (response.getTotalReviewCount() == 0) {
            return;
        }

        summary.setReviews(response);

        summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the response already loaded, along with the star color parsed again
                // from the JSON.
                activity.startActivity(ProductReviewListActivity.createIntent(activity, product, response,
                        com.google.common.base.Optional.of(Integer.valueOf(ColorJsonHelper.parseColor(json.optJSONObject("starColor"))))));
            }
        });

        ViewStyler.fadeIn(summary);
    }

    @Override
    public void onFailure(Throwable t) {

    }
}
