/*
 * Shows an Instagram post's image, caption, age and like count, and loads the entities linked from
 * its first deep link below it. bind stores the media and its collaborators, then starts the
 * asynchronous product or promotion request and fills in the media fields. Each response callback
 * is dropped unless the view still shows the media it was requested for. This lets a view that is
 * reused for another post ignore late responses. Products are rendered as clickable summary rows
 * that open the product detail screen, and a promotion is rendered from its own summary view under
 * a header.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.common.collect.ImmutableList;
import com.calvafen.mobile.consumer.deeplink.DeepLink;
import com.calvafen.mobile.consumer.deeplink.ProductLink;
import com.calvafen.mobile.consumer.deeplink.ProductsLink;
import com.calvafen.mobile.consumer.deeplink.PromotionLink;
import com.calvafen.mobile.consumer.deeplink.SearchLink;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Media;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.search.ProductSearchHelper;
import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.promotion.PromotionManager;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.woodcraft.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an Instagram media entry together with the products or
 * promotion its first deep link points to.
 */
public class InstagramProductFeedView extends LinearLayout {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(InstagramProductFeedView.class);

    private NetworkImageView imageView;
    private TextView usernameView;
    private TextView dateView;
    private TextView likesView;
    private View productsArea;
    private LinearLayout productsContainer;
    private TextView headerView;
    private ImageView heartView;
    /**
     * The context supplied by bind, which is used for product rows and for starting activities; it
     * is separate from the view's own context.
     */
    private Context context;

    private Media media;

    /**
     * Holds the tag returned by whichever fetch was started last.
     */
    private String requestTag;

    private LayoutInflater inflater;
    private AnalyticsHelper analyticsTracker;

    public InstagramProductFeedView(Context context) {
        super(context);
        inflateLayout();
    }

    public InstagramProductFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.activity_misc_instagram_media, this);
        bindViews();
    }

    private void bindViews() {
        imageView = findViewById(R.id.media_image);
        usernameView = findViewById(R.id.profile_username);
        dateView = findViewById(R.id.media_date);
        likesView = findViewById(R.id.media_likes);
        productsContainer = findViewById(R.id.products);
        productsArea = findViewById(R.id.products_area);
        headerView = findViewById(R.id.related_entities_header);
        heartView = findViewById(R.id.media_heart);
    }

    /**
     * The media field must be set before loadProductLinks runs, because that method reads it and
     * captures it for the stale-response checks. analyticsHelper may be null, in which case
     * product clicks are not tracked.
     */
    public void bind(Media media, Context context, LayoutInflater inflater, AnalyticsHelper analyticsHelper) {
        this.media = media;
        this.context = context;
        this.inflater = inflater;
        this.analyticsTracker = analyticsHelper;
        loadProductLinks();

        bindMedia();
    }

    /**
     * The area and header are reset first, so if there are no deep links, or the first link is of
     * another type, nothing stays visible from a previous binding.
     */
    private void loadProductLinks() {
        // Primitive approach: we assume that an entry contains
        // only one related entity.
        productsContainer.removeAllViews();
        productsArea.setVisibility(GONE);
        headerView.setVisibility(GONE);
        // Captures the media for this request by identity. Each callback compares it with the
        // current media field, and if bind has been called again in the meantime, the response is
        // discarded.
        final Media requestedMedia = media;
        if (!media.getDeepLinks().isEmpty()) {
            // Only the first deep link is read; any later links are ignored.
            DeepLink link = DeepLink.fromUri(Uri.parse(media.getDeepLinks().get(0)));
            if (link instanceof ProductsLink) {
                requestTag = ApiRequestFactory.getProductsById(
                        ((ProductsLink) link).getProductIds(),
                        new Response.Listener<List<Product>>() {
                            @Override
                            public void onResponse(List<Product> response) {
                                if (requestedMedia != media) {
                                    return;
                                }
                                showProducts(response);
                            }
                        },
                        new ApiErrorListener2(LOG));
            } else if (link instanceof SearchLink) {
                SearchLink searchLink = (SearchLink) link;
                requestTag = ProductSearchHelper.searchProducts(
                        searchLink.getProductQuery(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (requestedMedia != media) {
                                    return;
                                }
                                try {
                                    // Products are read from the response object's "docs" array.
                                    // If the JSON is malformed, the error is logged and nothing is
                                    // shown, so the area stays hidden.
                                    List<Product> deserializedProducts =
                                            ProductSearchHelper.parseProducts(
                                                    response.getJSONObject("response").getJSONArray("docs"));

                                    showProducts(deserializedProducts);
                                } catch (JSONException e) {
                                    LOG.logJsonError(response, e);
                                }
                            }
                        },
                        new ApiErrorListener2(LOG),
                        searchLink.getSearchParams(), 0, searchLink.getLimit(), null);
            } else if (link instanceof ProductLink) {
                requestTag = ProductsManager
                        .getInstance().fetchProduct(
                                ((ProductLink) link).getProductId(),
                                new Response.Listener<Product>() {
                                    @Override
                                    public void onResponse(Product response) {
                                        if (requestedMedia != media) {
                                            return;
                                        }
                                        // The single product is wrapped in a one-element list so
                                        // it can go through the same rendering path as
                                        // multi-product results.
                                        showProducts(ImmutableList.of(response));
                                    }
                                },
                                new ApiErrorListener2(LOG)
                        );
            } else if (link instanceof PromotionLink) {
                requestTag = PromotionManager
                        .getInstance().fetchPromotion(
                                ((PromotionLink) link).getPromotionId(),
                                new Response.Listener<PromotionItem>() {
                                    @Override
                                    public void onResponse(PromotionItem response) {
                                        if (requestedMedia != media) {
                                            return;
                                        }
                                        showPromotion(response);
                                    }
                                }
                        );
            }
        }
    }

    /**
     * The header is shown only on this promotion path; product results leave it hidden. The
     * container was already cleared in loadProductLinks, so the promotion view is its only child.
     */
    private void showPromotion(PromotionItem promotion) {
        headerView.setVisibility(VISIBLE);
        headerView.setText(R.string.ui_instagram_related_promotion_label);

        View promotionSummary = promotion.createView(inflater, false, null, false);

        productsContainer.addView(promotionSummary);
        ViewStyler.fadeIn(productsArea, 400);
    }

    /**
     * The container is cleared again so that only the latest result is shown. An empty list leaves
     * the area hidden and does not fade it in.
     */
    private void showProducts(List<Product> products) {
        productsContainer.removeAllViews();
        if (!products.isEmpty()) {
            productsArea.setVisibility(VISIBLE);
            for (final Product product : products) {
                ProductSummaryView summaryView = new ProductSummaryView(context);
                summaryView.setProduct(product);
                summaryView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (analyticsTracker != null) {
                            analyticsTracker.track(
                                    new TrackingEvent(EventType.NAVIGATION,
                                            AnalyticsEvent.INSTAGRAM_PRODUCT_DETAIL));
                        }
                        // The detail screen is opened only when the config has a PDP layout;
                        // otherwise a short toast is shown instead.
                        if (MobileConfigManager.getInstance().getConfig().getPdpLayout() != null) {
                            context.startActivity(ProductDetailActivity.intentForProductJson(context, product));
                        } else {
                            Toast.makeText(context, "PDP Template Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Resolves the theme's selectable background for each row, so that a tapped row
                // gets the platform's touch feedback.
                TypedValue outValue = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                summaryView.setBackgroundResource(outValue.resourceId);
                productsContainer.addView(summaryView);
            }
            ViewStyler.fadeIn(productsArea, 400);
        }
    }

    private void bindMedia() {
        imageView.setImageUrl(media.getImageLink(), ApiClient.getImageLoader());

        // The caption is built as HTML with the username in bold and is then parsed by
        // Html.fromHtml.
        String captionText = "<b> @" + media.getCreateUserName() + "</b> " + media.getCaptionText();
        usernameView.setText(Html.fromHtml(captionText)); // Bolds the user name

        // INVISIBLE hides the heart, the date and the likes but keeps their space in the layout.
        if (MobileConfigManager.getInstance().getConfig().hidesInstagramPostData()) {
            heartView.setVisibility(View.INVISIBLE);
            dateView.setVisibility(INVISIBLE);
            likesView.setVisibility(INVISIBLE);
        } else {
            dateView.setText(formatTimeAgo(media.getCreatedDate()));
            likesView.setText(Integer.toString(media.getLikeCount()) + " likes");
        }
    }

    /**
     * Every step uses integer division, so values are truncated. For example, a post 30 hours old
     * gives 1 day, shown as "1d". A post 4800 hours (200 days) old gives 28 weeks, shown as "28w".
     * A post 400 days old gives 57 weeks, which is 53 or more, so it shows 57 / 53 = "1y". A post
     * less than an hour old shows "0h", and a timestamp in the future gives a negative hour count.
     */
    private String formatTimeAgo(Long utcDate) {
        Long currentDate = System.currentTimeMillis();
        Long diff = currentDate - utcDate;
        Long hoursBetweenDates = diff / (60 * 60 * 1000);
        if (hoursBetweenDates < 24) {
            return hoursBetweenDates.intValue() + "h";
        }
        Long daysBetweenDates = hoursBetweenDates / 24;
        if (daysBetweenDates < 7) {
            return daysBetweenDates.intValue() + "d";
        }
        Long weeksBetweenDates = daysBetweenDates / 7;
        if (weeksBetweenDates < 53) {
            return weeksBetweenDates.intValue() + "w";
        }

        return Long.valueOf(weeksBetweenDates / 53).intValue() + "y";
    }
}
