/*
 * Shows up to a configured number of a product's reviews as a vertical list once the review
 * request completes. buildView returns an empty, hidden vertical LinearLayout and subscribes to
 * the review future. onSuccess adds one styled, bordered view per review, each opening the
 * single-review screen on tap. It then adds dividers between rows and fades the list in. With no
 * reviews or a failed request, the container stays hidden.
 */
package com.calvafen.mobile.consumer.layout.elements;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BorderModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.wishlist.productdetail.WindowStyle;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.product.ProductReviewActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.views.ProductReviewView;
import com.woodcraft.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListElement extends ProductElement implements FutureCallback<ProductReviewsResponse> {

    private final ListenableFuture<ProductReviewsResponse> future;
    /**
     * Created in buildView and filled in onSuccess. The callback is registered only after it
     * exists.
     */
    private LinearLayout container;

    public ReviewListElement(JSONObject json, WindowStyle renderContext, AbstractStyledActivity activity, Product product, ListenableFuture<ProductReviewsResponse> future) throws JSONException {
        super(json, renderContext, activity, product);
        this.future = future;
    }

    @Override
    protected View buildView() throws JSONException {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setVisibility(View.GONE);

        // directExecutor may run onSuccess immediately when the future is already complete, which
        // is why container is assigned first.
        Futures.addCallback(future, this, MoreExecutors.directExecutor());

        return container;
    }

    @Override
    public void onSuccess(final ProductReviewsResponse response) {
        if (response.getTotalReviewCount() == 0) {
            return;
        }

        // i counts rows added, and "maxCount" defaults to 5. With no maxCount, 8 reviews yield 5
        // rows and 3 reviews yield 3.
        int i = 0;
        for (final ProductReviewModel review : response.getReviews()) {
            if (i >= json.optInt("maxCount", 5)) {
                break;
            }

            ProductReviewView reviewView = new ProductReviewView(activity);
            reviewView.setReview(review);

            JSONObject colorJson = json.optJSONObject("starColor");
            reviewView.setStarColor(ColorJsonHelper.parseColor(colorJson));

            // Each style is read from its own nested JSON object. A missing key passes null to the
            // view.
            reviewView.applyDateStyle(activity.getAssets(), json.optJSONObject("dateText"));
            reviewView.applyTitleStyle(activity.getAssets(), json.optJSONObject("titleText"));
            reviewView.applyBodyStyle(activity.getAssets(), json.optJSONObject("reviewText"));
            // "maxLines" is 0 when absent.
            reviewView.setMaxReviewTextLines(json.optInt("maxLines", 0));

            reviewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(ProductReviewActivity.createIntent(activity, product,
                            review, com.google.common.base.Optional.of(Integer.valueOf(ColorJsonHelper.parseColor(json.optJSONObject("starColor"))))));
                }
            });
            reviewView.setArrowVisibility(true);

            BorderModel border;
            // A "reviewBorder" object is converted from org.json to Gson by serializing it to a
            // string and parsing that as a BorderModel. Without it, a fixed default border built
            // from constants is used. A new Gson instance is created for each review.
            if (json.has("reviewBorder")) {
                String raw = json.optJSONObject("reviewBorder").toString();
                border = new Gson().fromJson(raw, BorderModel.class);
            } else {
                ColorModel color = new ColorModel(1.0, 100, 100, 100);
                border = new BorderModel(color, 3, 5);
            }
            ViewStyler.applyBorder(reviewView, Color.WHITE, border);

            container.addView(reviewView);

            ++i;
        }
        // SHOW_DIVIDER_MIDDLE draws dividers only between rows, so a single review gets none.
        container.setDividerDrawable(activity.getResources().getDrawable(R.drawable.shape_list_spacer));
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ViewStyler.fadeIn(container);
    }

    @Override
    public void onFailure(Throwable t) {

    }
}
