/*
 * Shows a product's star-rating distribution once its reviews arrive from an asynchronous request.
 * buildView creates the histogram hidden and registers this element as the future's callback.
 * onSuccess fills in the distribution, sets a tap to open the review list and fades the view in. A
 * zero review count or a failed request leaves the view hidden.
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
import com.calvafen.mobile.consumer.views.ProductRatingsHistogramView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewHistogramElement extends ProductElement implements FutureCallback<ProductReviewsResponse> {

    private final ListenableFuture<ProductReviewsResponse> future;

    /**
     * Set in buildView and used by onSuccess. The callback is registered only after this
     * assignment, so onSuccess always finds it.
     */
    private ProductRatingsHistogramView histogram;

    public ReviewHistogramElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product, ListenableFuture<ProductReviewsResponse> future) throws JSONException {
        super(json, renderContext, activity, product);
        this.future = future;
    }

    @Override
    protected View buildView() throws JSONException {
        histogram = new ProductRatingsHistogramView(activity);
        histogram.applyTextStyles(activity.getAssets(), json);

        JSONObject colorJson = json.optJSONObject("starColor");
        int starColor = ColorJsonHelper.parseColor(colorJson);
        histogram.setStarColor(starColor);
        histogram.setVisibility(View.GONE);

        // With directExecutor, the callback runs on the thread that completes the future. If the
        // future is already done, it runs at once on this thread, before buildView returns.
        Futures.addCallback(future, this, MoreExecutors.directExecutor());

        return histogram;
    }

    @Override
    public void onSuccess(final ProductReviewsResponse response) {
        // A product with no reviews keeps the view GONE and unclickable.
        if (response.getTotalReviewCount() == 0) {
            return;
        }

        histogram.setDistribution(response.getRatings().get());

        histogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star color is parsed again from the JSON at click time and passed as
                // present, so the list screen uses the same color as the histogram.
                activity.startActivity(ProductReviewListActivity.createIntent(activity, product, response,
                        com.google.common.base.Optional.of(Integer.valueOf(ColorJsonHelper.parseColor(json.optJSONObject("starColor"))))));
            }
        });

        ViewStyler.fadeIn(histogram);
    }

    @Override
    public void onFailure(Throwable t) {

    }
}
