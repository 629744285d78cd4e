/*
 * Turns a JSON layout description into the view tree for one product's detail screen. The
 * constructor reads the window settings once. build then creates one element per entry of the
 * views array, renders them into a content frame, adds an optional bottom view, and gathers the
 * web views and the express checkout view into a ProductDetailLayout. Elements are rendered in
 * order, and each element's render call receives the bounds of all elements rendered before it.
 * Nested view groups recurse into createViews through a ViewGroupFactory and share the same bounds
 * map and element list.
 */
package com.calvafen.mobile.consumer.wishlist.productdetail;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListenableFuture;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.layout.elements.BaseElement;
import com.calvafen.mobile.consumer.layout.elements.ButtonElement;
import com.calvafen.mobile.consumer.layout.elements.ConditionalTextElement;
import com.calvafen.mobile.consumer.layout.elements.ElementType;
import com.calvafen.mobile.consumer.layout.elements.FrameElement;
import com.calvafen.mobile.consumer.layout.elements.ImageElement;
import com.calvafen.mobile.consumer.layout.elements.ImagePagerElement;
import com.calvafen.mobile.consumer.layout.elements.LabelBuilder;
import com.calvafen.mobile.consumer.layout.elements.ProductLabelElement;
import com.calvafen.mobile.consumer.layout.elements.ReviewHistogramElement;
import com.calvafen.mobile.consumer.layout.elements.ReviewListElement;
import com.calvafen.mobile.consumer.layout.elements.ReviewSummaryElement;
import com.calvafen.mobile.consumer.layout.elements.TextElement;
import com.calvafen.mobile.consumer.layout.elements.TextLiteralElement;
import com.calvafen.mobile.consumer.layout.elements.ViewGroupBuilder;
import com.calvafen.mobile.consumer.layout.elements.VariantOptionBuilder;
import com.calvafen.mobile.consumer.layout.elements.WishlistButtonBuilder;
import com.calvafen.mobile.consumer.layout.geometry.Bounds;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ViewFinder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailBuilder {
    private static final CalvaFenLogger LOGGER = new CalvaFenLogger(ProductDetailBuilder.class);

    private final ListenableFuture<ProductReviewsResponse> reviewsResponse;
    private final AbstractStyledActivity activity;
    private final JSONObject json;
    private final WindowStyle windowStyle;
    private final VariantSelectionManager variantSelectionManager;

    /**
     * Bounds of every element rendered so far in the current build, keyed by element id; a
     * repeated id overwrites the earlier bounds.
     */
    private Map<Integer, Bounds> viewsById = Maps.newHashMap();
    /**
     * Every element created in the current build, including nested and bottom-view ones, in
     * creation order; build scans it after rendering.
     */
    private List<BaseElement> viewBindings = Lists.newLinkedList();

    public ProductDetailBuilder(JSONObject json, AbstractStyledActivity context, ListenableFuture<ProductReviewsResponse> reviewsResponse) throws JSONException {
        Preconditions.checkNotNull(json);
        Preconditions.checkNotNull(context);
        this.activity = context;
        this.json = json;
        // The "window" object is required: getJSONObject throws JSONException when it is missing,
        // so no builder is created without a width scale and background color.
        this.windowStyle = new WindowStyle(json.getJSONObject("window"), context);
        this.reviewsResponse = reviewsResponse;
        // One manager per builder, shared by all variant-aware elements and by every build call,
        // then exposed through the returned layout.
        this.variantSelectionManager = new VariantSelectionManager();
    }

    public ProductDetailLayout build(Product product) throws JSONException {
        Preconditions.checkNotNull(product);
        // Clearing makes the builder reusable; without it a second build would see stale bounds
        // and would collect elements from the previous tree.
        viewBindings.clear();
        viewsById.clear();

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(windowStyle.getBackgroundColor());

        // The "views" array is required here, while "bottomView" is optional.
        FrameLayout contentLayout = createViews(product, ColorJsonHelper.toJsonObjectList(json.getJSONArray("views")));
        // setPadding takes raw pixels, so this is 20 px of bottom space whatever the screen
        // density.
        contentLayout.setPadding(0, 0, 0, 20);
        root.addView(contentLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The footer is built after the content, so its elements see the content's bounds and are
        // appended to viewBindings after them.
        Optional<? extends ViewGroup> footer = createBottomView(product, json);

        List<ButtonElement> addToCartElements = Lists.newLinkedList();
        List<ImagePagerElement> productImagePagers = Lists.newLinkedList();
        Optional<? extends ViewGroup> expressCheckout = Optional.absent();

        // Only the express checkout view reaches the layout; if several EXPRESS_CHECKOUT elements
        // exist, the last one in creation order wins, and other types fall through the switch.
        for (BaseElement e : viewBindings) {
            switch (e.getType()) {
                case ADD_TO_CART_BUTTON:
                    addToCartElements.add((ButtonElement) e);
                    break;
                case PRODUCT_IMAGE:
                    productImagePagers.add((ImagePagerElement) e);
                    break;
                case EXPRESS_CHECKOUT:
                    expressCheckout = Optional.of((ViewGroup) e.getView());
                    break;
            }
        }

        // find web views in the content and the footer
        List<WebView> webViews = Lists.newLinkedList();
        webViews.addAll(ViewFinder.findViewsOfType(contentLayout, WebView.class));
        if (footer.isPresent()) {
            webViews.addAll(ViewFinder.findViewsOfType(footer.get(), WebView.class));
        }

        // The footer is not added to root, so the caller must place it separately.
        return new ProductDetailLayout(root, footer, webViews, variantSelectionManager, expressCheckout);
    }

    private Optional<? extends ViewGroup> createBottomView(Product product, JSONObject json) throws JSONException {
        Optional<? extends ViewGroup> result;

        // optJSONObject gives null when the key is missing or is not an object, and either case
        // leaves the footer absent.
        JSONObject bottomMenuJson = json.optJSONObject("bottomView");
        if (bottomMenuJson == null) {
            result = Optional.absent();
        } else {
            // The single bottomView object is wrapped in a one-element list so it goes through the
            // same createViews path as the main views array.
            List<JSONObject> menuViewJson = Lists.newArrayList();
            menuViewJson.add(bottomMenuJson);

            // wrap the bottom view group in a single frame layout
            FrameLayout holder = new FrameLayout(activity);
            View v = createViews(product, menuViewJson);
            holder.addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            result = Optional.of(holder);
        }
        return result;
    }

    /**
     * Children are added in list order, and FrameLayout draws later children over earlier ones, so
     * JSON order is also drawing order.
     */
    private FrameLayout createViews(Product product, List<JSONObject> viewsJson) throws JSONException {
        Preconditions.checkNotNull(product);

        FrameLayout root = new FrameLayout(activity);

        for (JSONObject viewJson : viewsJson) {
            // Every view entry needs a "type" string; getString throws JSONException when it is
            // missing, which aborts the whole build.
            String viewType = viewJson.getString("type");
            ElementType type = ElementType.fromName(viewType);
            BaseElement viewBinding;
            switch (type) {
                case ADD_TO_CART_BUTTON:
                    viewBinding = new ButtonElement(viewJson, windowStyle, activity, product, variantSelectionManager);
                    break;
                case PRODUCT_IMAGE:
                    viewBinding = new ImagePagerElement(viewJson, windowStyle, activity, product, variantSelectionManager);
                    break;
                case EXPRESS_CHECKOUT:
                    viewBinding = new FrameElement(viewJson, windowStyle, activity, product, variantSelectionManager);
                    break;
                case SALE_PRICE_LABEL:
                    viewBinding = new ProductLabelElement(viewJson, windowStyle, activity, product);
                    break;
                case LIST_PRICE_LABEL:
                    viewBinding = new ConditionalTextElement(viewJson, windowStyle, activity, product);
                    break;
                case LABEL:
                    viewBinding = new TextElement(viewJson, windowStyle, activity, product.getJson());
                    break;
                case STATIC_LABEL:
                    viewBinding = new TextLiteralElement(viewJson, windowStyle, activity);
                    break;
                case STATIC_IMAGE:
                    viewBinding = new ImageElement(viewJson, windowStyle, activity);
                    break;
                case VIDEO:
                    viewBinding = new LabelBuilder(viewJson, windowStyle, activity, product.getJson());
                    break;
                case WISHLIST_BUTTON:
                    viewBinding = new WishlistButtonBuilder(viewJson, windowStyle, activity, product);
                    break;
                case VARIANT_BUTTON:
                    viewBinding = new VariantOptionBuilder(viewJson, windowStyle, activity, product, variantSelectionManager);
                    break;
                case VIEW_GROUP:
                    // The factory captures product and recurses into createViews, so a nested
                    // group gets its own FrameLayout while sharing viewsById and viewBindings with
                    // the outer tree.
                    viewBinding = new ViewGroupBuilder(viewJson, windowStyle, activity, new ViewGroupFactory() {
                        @Override
                        public ViewGroup createView(List<JSONObject> json) throws JSONException {
                            return createViews(product, json);
                        }
                    });
                    break;
                case RATINGS_SUMMARY:
                    viewBinding = new ReviewSummaryElement(viewJson, windowStyle, activity, product, reviewsResponse);
                    break;
                case RATINGS_HISTOGRAM:
                    viewBinding = new ReviewHistogramElement(viewJson, windowStyle, activity, product, reviewsResponse);
                    break;
                case REVIEWS_LIST:
                    viewBinding = new ReviewListElement(viewJson, windowStyle, activity, product, reviewsResponse);
                    break;
                // Types with no case here are logged and rendered as static text instead of
                // failing the build.
                default:
                    LOGGER.warn("Unknown view type: " + viewJson.toString());
                    viewBinding = new TextLiteralElement(viewJson, windowStyle, activity);
                    break;
            }

            // Bounds are recorded only after render, so an element sees the bounds of earlier
            // elements but never its own.
            View view = viewBinding.render(viewsById, windowStyle.getWidthScale());
            viewsById.put(viewBinding.getId(), viewBinding.getBounds());
            viewBindings.add(viewBinding);
            root.addView(view);
        }

        return root;
    }
}
