/*
 * Turns a server layout response into an Android view tree inside a given root FrameLayout. build
 * creates a fresh builder for each call. render parses the options and the entity groups into
 * lookup maps and lists, then buildLayout walks the row array, and each row's child cell is
 * rendered recursively through renderCell as an entity cell, an entity list or a weighted split.
 * Entities must be parsed before any cell is rendered, because cells only look them up by ID or
 * search ID. Video WebViews are collected during rendering and returned with the NetworkImageViews
 * in LoadedViews.
 */
package com.calvafen.mobile.consumer.layout;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.deeplink.YoutubeLink;
import com.calvafen.mobile.consumer.event.EventItem;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.ViewFinder;
import com.calvafen.mobile.consumer.util.YouTubeWebView;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.woodcraft.android.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutBuilder {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(LayoutBuilder.class);
    private final Activity activity;
    private final Optional<FullscreenVideoHelper> fullscreenHelper;
    private final AnalyticsHelper tracker;
    /**
     * Single promotions keyed by EntityID and read by ENTITY cells; a later group with the same ID
     * replaces an earlier one.
     */
    private Map<String, PromotionItem> promotionEntities = new HashMap<>();
    private Map<String, Product> productEntities = new HashMap<>();
    private Map<String, EventItem> eventEntities = new HashMap<>();
    /**
     * Products grouped under their SearchQueryID in response order, read by PRODUCT entity lists.
     */
    private ListMultimap<String, Product> productsBySearch = ArrayListMultimap.create();
    /**
     * Promotions from groups with Cardinality above 1, kept in response order for PROMOTION entity
     * lists; eventList holds events the same way.
     */
    private List<PromotionItem> promotionList = new LinkedList<>();
    private List<EventItem> eventList = new LinkedList<>();
    /**
     * Pixel padding derived from the layout margins, set in render before any cell builder is
     * made.
     */
    private int cellPadding;
    private boolean showCellText = true;
    /**
     * Every video WebView created while rendering, handed back to the caller in LoadedViews.
     */
    private final List<WebView> webViews = Lists.newLinkedList();
    /**
     * Set in render before the layout is built and passed to every cell builder.
     */
    private LayoutOptions options;

    /**
     * Private, so instances come only from build, which renders each one once, and entity maps
     * from different responses never mix.
     */
    private LayoutBuilder(Activity activity, Optional<FullscreenVideoHelper> fullscreenHelper, AnalyticsHelper tracker) {
        this.activity = activity;
        this.fullscreenHelper = fullscreenHelper;
        this.tracker = tracker;
    }

    /**
     * Returns an empty LoadedViews when the root is null or the layout JSON is missing or
     * unparseable.
     */
    public static LoadedViews build(Activity activity,
                                    MobileConfig mobileConfig,
                                    Optional<FullscreenVideoHelper> fullscreenHelper,
                                    AnalyticsHelper tracker,
                                    FrameLayout rootView,
                                    JSONObject layoutResponse) {
        LayoutBuilder layoutBuilder = new LayoutBuilder(activity, fullscreenHelper, tracker);
        return layoutBuilder.render(rootView, layoutResponse, mobileConfig);
    }

    private LoadedViews render(FrameLayout rootView, JSONObject response, MobileConfig mobileConfig) {
        JSONObject optionsJson = null;
        try {
            // LayoutOptions arrives as a JSON string rather than an object, so it is parsed
            // separately; on a parse failure optionsJson stays null and LayoutOptions falls back
            // to the mobile config values.
            optionsJson = new JSONObject(response.optString("LayoutOptions", "{}"));
        } catch (JSONException e) {
            LOG.warn("Failed to parse layout options", e);
        }
        options = new LayoutOptions(mobileConfig, optionsJson);
        // Margins are unscaled; for example, margins 4 at a screen scale of 2.0 give 8 px of
        // padding around the layout and inside every cell builder.
        cellPadding = (int)(options.getMargins() * ViewStyler.screenScale());

        if (rootView == null) {
            LOG.error("Trying to update a detached view");
            return new LoadedViews();
        }

        if (!response.has("LayoutJSON")) {
            LOG.error("Trying to load incomplete layout");
            return new LoadedViews();
        }

        JSONArray layoutJson;
        try {
            layoutJson = new JSONArray(response.getString("LayoutJSON"));
        } catch (JSONException e) {
            LOG.error("Problem with layout JSON", e);
            return new LoadedViews();
        }
        // The root is cleared only once the layout JSON has parsed, so a failed load leaves the
        // previous views in place.
        rootView.removeAllViews();
        // Must run before buildLayout, since every render method reads the maps and lists filled
        // here.
        parseEntities(response.optJSONArray("EntityGroup"));
        // A missing HasCellText counts as TRUE; any other value than a case-insensitive TRUE turns
        // cell text off in the cell builders.
        showCellText = response.optString("HasCellText", "TRUE").equalsIgnoreCase("TRUE");
        LinearLayout layoutView = buildLayout(layoutJson);
        rootView.addView(layoutView);

        // Styles are applied after the tree is attached so the styler walks the new views under
        // the root.
        MobileConfigManager.getInstance().getStyler().applyStyles(rootView);
        return new LoadedViews(webViews, ViewFinder.findViewsOfType(layoutView, NetworkImageView.class));
    }

    /**
     * Sorts entity groups by EntityType, compared case-insensitively, into single-entity maps,
     * ordered lists or the search multimap; null groups, empty IDs and unknown types are skipped.
     */
    private void parseEntities(JSONArray entityGroups) {
        if (entityGroups != null) {
            for (int i = 0; i < entityGroups.length(); i++) {
                JSONObject entityGroup = entityGroups.optJSONObject(i);
                if (entityGroup == null) {
                    LOG.fatal("Entity is null");
                    continue;
                }
                String entityType = entityGroup.optString("EntityType");
                if (entityType.equalsIgnoreCase("PROMOTION")) {
                    // Cardinality above 1 means EntityDetails is an array appended to the list;
                    // otherwise it is one object stored under EntityID. A missing Cardinality
                    // reads as 0 and takes the single path.
                    if (entityGroup.optInt("Cardinality") > 1) {
                        JSONArray entityDetails = entityGroup.optJSONArray("EntityDetails");
                        if (entityDetails != null) {
                            for (int j = 0; j < entityDetails.length(); j++) {
                                PromotionItem promotionEntity = new PromotionItem(entityDetails.optJSONObject(j));
                                promotionList.add(promotionEntity);
                            }
                        } else {
                            LOG.fatal("EntityDetails is null");
                        }
                    } else {
                        String entityId = entityGroup.optString("EntityID");
                        if (entityId.isEmpty()) {
                            LOG.error("Entity ID is empty");
                            continue;
                        }
                        PromotionItem promotionEntity = new PromotionItem(entityGroup.optJSONObject("EntityDetails"));
                        promotionEntities.put(entityId, promotionEntity);
                    }
                } else if (entityType.equalsIgnoreCase("PRODUCT")) {
                    // Products are routed by whether SearchQueryID is present rather than by
                    // Cardinality.
                    if (entityGroup.has("SearchQueryID")) {
                        String searchId = entityGroup.optString("SearchQueryID");
                        JSONArray entityDetails = entityGroup.optJSONArray("EntityDetails");
                        if (entityDetails != null) {
                            for (int j = 0; j < entityDetails.length(); j++) {
                                Product productEntity = new Product(entityDetails.optJSONObject(j));
                                productsBySearch.put(searchId, productEntity);
                            }
                        } else {
                            LOG.error("EntityDetails is null");
                        }
                    } else {
                        String entityId = entityGroup.optString("EntityID");
                        if (entityId.isEmpty()) {
                            LOG.error("Entity ID is empty");
                            continue;
                        }
                        JSONObject productJson = entityGroup.optJSONObject("EntityDetails");
                        // A single product without a details object is not stored, so any cell
                        // that refers to it renders as a placeholder.
                        if (productJson != null) {
                            productEntities.put(entityId, new Product(productJson));
                        }
                    }
                } else if (entityType.equalsIgnoreCase("EVENT")) {
                    if (entityGroup.optInt("Cardinality") > 1) {
                        JSONArray entityDetails = entityGroup.optJSONArray("EntityDetails");
                        if (entityDetails != null) {
                            for (int j = 0; j < entityDetails.length(); j++) {
                                EventItem eventEntity = new EventItem(entityDetails.optJSONObject(j));
                                eventList.add(eventEntity);
                            }
                        } else {
                            LOG.error("EntityDetails is null");
                        }
                    } else {
                        String entityId = entityGroup.optString("EntityID");
                        if (entityId.isEmpty()) {
                            LOG.error("Entity ID is empty");
                            continue;
                        }
                        EventItem eventEntity = new EventItem(entityGroup.optJSONObject("EntityDetails"));
                        eventEntities.put(entityId, eventEntity);
                    }
                }
            }
        }
    }

    /**
     * Stacks one view per row vertically, with cellPadding on all four sides.
     */
    private LinearLayout buildLayout(JSONArray rows) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        LOG.debug("Rendering layout. Rows: " + rows.length());
        for (int rowCount = 0; rowCount < rows.length(); rowCount++) {
            JSONObject row = rows.optJSONObject(rowCount);
            View child = renderChild(row);
            LinearLayout.LayoutParams rowParams;
            if (child.getLayoutParams() != null) {
                // Copies the child's margins when it has params; the cast relies on every params
                // object set in this class being a MarginLayoutParams.
                rowParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) child.getLayoutParams());
            } else {
                rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            rowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Row height comes from the row's "height" (default "500px"), scaled by ViewStyler. A
            // child whose own height is not MATCH_PARENT, such as a WRAP_CONTENT entity list,
            // overrides it so the row fits its content.
            rowParams.height = ViewStyler.scaledDimension(row.optString("height", "500px"));

            if (child.getLayoutParams() != null && child.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                LOG.debug("Overriding height based on child cell");
                rowParams.height = child.getLayoutParams().height;
            }

            container.addView(child, rowParams);
        }
        return container;
    }

    /**
     * Top-level cells are the only ones rendered with before-and-after text and a text size
     * multiplier of 1.
     */
    private View renderChild(JSONObject row) {
        return renderCell(row.optJSONObject("child"), true, 1f);
    }

    private View renderCell(JSONObject cellObj, boolean shouldShowBeforeAndAfterText, float textSizeMultiplier) {
        if (cellObj == null) {
            LOG.error("Cell JSON null");
            return createPlaceholder();
        }
        String type = cellObj.optString("type");
        // An ENTITY cell, or one with no type, is wrapped in a FrameLayout so an optional HTML
        // text overlay WebView can be stacked above it. An empty type gives a blank view that can
        // still carry an overlay.
        if (type.equalsIgnoreCase("ENTITY") || type.isEmpty()) {
            View entityView;
            if (type.equalsIgnoreCase("ENTITY")) {
                entityView = renderEntity(cellObj, shouldShowBeforeAndAfterText);
            } else {
                entityView = createEmptyView();
            }
            FrameLayout relativeLayout = new FrameLayout(activity);
            relativeLayout.addView(entityView);
            if (cellObj.optJSONObject("textOverlay") != null) {
                WebView htmlText = new WebView(activity);
                // The overlay is configured against the entity view, with its text scaled by the
                // multiplier handed down from a split.
                LayoutItemBuilder.configureWebView(htmlText, cellObj.optJSONObject("textOverlay"), textSizeMultiplier, entityView);
                relativeLayout.addView(htmlText);
            }
            return relativeLayout;
        } else if (type.equalsIgnoreCase("ENTITY_LIST")) {
            return renderEntityList(cellObj);
        } else if (type.toUpperCase(Locale.US).contains("SPLIT")) {
            return renderSplit(cellObj);
        }
        return createPlaceholder();
    }

    /**
     * Differs from createPlaceholder only in its params class; both fill the parent.
     */
    private View createEmptyView() {
        TextView view = new TextView(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Fallback for missing or unknown cells. Its MATCH_PARENT height makes buildLayout keep the
     * row's own height.
     */
    private View createPlaceholder() {
        TextView view = new TextView(activity);
        view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Promotions, products and events are looked up by entityId in the maps filled by
     * parseEntities. A missing ID yields null, which each render method turns into a placeholder.
     * Images and videos are built from the cell JSON alone.
     */
    private View renderEntity(JSONObject cellObj, boolean showBeforeAndAfterText) {
        String entityType = cellObj.optString("entityType");
        if (entityType.equalsIgnoreCase("PROMOTION")) {
            PromotionItem promotion = promotionEntities.get(cellObj.optString("entityId"));
            return renderPromotion(promotion, showBeforeAndAfterText);
        } else if (entityType.equalsIgnoreCase("PRODUCT")) {
            Product product = productEntities.get(cellObj.optString("entityId"));
            return renderProduct(product, showBeforeAndAfterText);
        } else if (entityType.equalsIgnoreCase("EVENT")) {
            EventItem event = eventEntities.get(cellObj.optString("entityId"));
            return renderEvent(event, showBeforeAndAfterText);
        } else if (entityType.equalsIgnoreCase("IMAGE")) {
            return renderImage(cellObj, showBeforeAndAfterText);
        } else if (entityType.equalsIgnoreCase("VIDEO")) {
            return renderVideo(cellObj, showBeforeAndAfterText);
        }
        LOG.error("renderEntityCell(): unknown EntityType: " + entityType);
        return createPlaceholder();
    }

    private View renderEntityList(JSONObject cellObj) {
        // listStyle "list" shows one item per row with before-and-after text; any other style
        // pairs items two per row.
        boolean isList = cellObj.optString("listStyle").equalsIgnoreCase("list");
        int maxItems = cellObj.optInt("maxItems");
        // A missing or zero maxItems means no limit.
        if (maxItems == 0) {
            maxItems = Integer.MAX_VALUE;
        }
        String entityType = cellObj.optString("entityType");
        if (cellObj.optString("entityType").equalsIgnoreCase("PROMOTION")) {
            return renderPromotions(maxItems, isList);
        } else if (cellObj.optString("entityType").equalsIgnoreCase("EVENT")) {
            return renderEvents(maxItems, isList);
        } else if (cellObj.optString("entityType").equalsIgnoreCase("PRODUCT")) {
            String searchId = cellObj.optString("searchQueryId");
            return renderProducts(maxItems, searchId, isList);
        }
        LOG.error("renderEntityListCell(): unknown EntityType: " + entityType);
        return createPlaceholder();
    }

    /**
     * splitVertical places the children side by side in a horizontal LinearLayout, and
     * splitHorizontal stacks them; other split names give a placeholder.
     */
    private View renderSplit(JSONObject cellObj) {
        int direction;
        if (cellObj.optString("type").equalsIgnoreCase("splitVertical")) {
            direction = LinearLayout.HORIZONTAL;
        } else {
            if (!cellObj.optString("type").equalsIgnoreCase("splitHorizontal")) {
                return createPlaceholder();
            }
            direction = LinearLayout.VERTICAL;
        }
        int child1Percent = parsePercent(cellObj.optString("firstSize"));
        int child2Percent = parsePercent(cellObj.optString("secondSize"));
        View firstChild;
        View secondChild;
        if (direction == LinearLayout.HORIZONTAL) {
            // Side-by-side children shrink their overlay text by their share. For example,
            // firstSize "30%" parses to 30, giving a multiplier of 0.3. Stacked children keep full
            // size.
            firstChild = renderCell(cellObj.optJSONObject("firstChild"), false, (float) (0.01 * child1Percent));
            secondChild = renderCell(cellObj.optJSONObject("secondChild"), false, (float) (0.01 * child2Percent));
        } else {
            firstChild = renderCell(cellObj.optJSONObject("firstChild"), false, 1f);
            secondChild = renderCell(cellObj.optJSONObject("secondChild"), false, 1f);
        }
        return combineSplit(firstChild, child1Percent, secondChild, child2Percent, direction);
    }

    /**
     * Both children are weighted by their percent so they divide the space along the split axis;
     * for example, 30 and 70 give shares of 30% and 70%.
     */
    private View combineSplit(View firstChild, int child1Percent, View secondChild, int child2Percent, int direction) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(direction);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(firstChild, weightedParams((ViewGroup.MarginLayoutParams)firstChild.getLayoutParams(), child1Percent, direction));
        layout.addView(secondChild, weightedParams((ViewGroup.MarginLayoutParams)secondChild.getLayoutParams(), child2Percent, direction));
        return layout;
    }

    // Parses a size such as "50%" by dropping its last character.
    private static int parsePercent(String s) {
        // Any fraction is truncated toward zero, so "33.5%" gives 33.
        return (int)Double.parseDouble(s.substring(0, s.length() - 1));
    }

    /**
     * Keeps the child's margins when present. The size along the split axis is set to 0 so the
     * weight alone decides it, while the cross-axis size from the old params is kept.
     */
    private static LinearLayout.LayoutParams weightedParams(ViewGroup.MarginLayoutParams oldParams, int percent, int direction) {
        LinearLayout.LayoutParams childParams;
        if (oldParams == null) {
            childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            childParams = new LinearLayout.LayoutParams(oldParams);
        }
        childParams.weight = percent;
        if (direction == LinearLayout.HORIZONTAL) {
            childParams.width = 0;
        } else {
            childParams.height = 0;
        }
        return childParams;
    }

    /**
     * Each cell gets a new builder carrying the current padding, cell text flag, screen scale and
     * layout options.
     */
    private LayoutItemBuilder newCellBuilder(boolean shouldShowBeforeAndAfterText) {
        return new LayoutItemBuilder(activity, cellPadding, showCellText, ViewStyler.screenScale(), shouldShowBeforeAndAfterText, options);
    }

    private View renderVideo(JSONObject cellObj, boolean shouldShowBeforeAndAfterText) {
        String actionURL = cellObj.optString("actionURL");
        // A bare path gets the app's own scheme, so the value handed to YoutubeLink.getPathFromUrl
        // always contains "://".
        if (!actionURL.contains("://")) {
            actionURL = "com.calvafen.mobile://" + actionURL;
        }
        WebView youtubeWebView = YouTubeWebView.createVideoView(activity, YoutubeLink.getPathFromUrl(actionURL), fullscreenHelper);
        // Recorded so the caller receives the video view in LoadedViews.
        webViews.add(youtubeWebView);
        return newCellBuilder(shouldShowBeforeAndAfterText)
                .withText(cellObj.optString("displayText", null))
                .withImageArea(youtubeWebView)
                .withTestingName("VIDEO " + cellObj.optString("actionURL"))
                .build();
    }

    private View renderImage(JSONObject cellObj, boolean shouldShowBeforeAndAfterText) {
        String productImageRoot = AppConfig.getValue(AppConfig.ConfigKey.URL_PRODUCT_IMAGE_BASE);
        String imageType = cellObj.optString("mediaType");
        String fullImageUrl = cellObj.optString("fullImageUrl", "");
        // A non-empty fullImageUrl wins; otherwise imageURL is appended to the product image base,
        // so "a.jpg" becomes base + "a.jpg".
        String imageURL = fullImageUrl.isEmpty() ? productImageRoot + cellObj.optString("imageURL", "") : fullImageUrl;
        LayoutItemBuilder itemBuilder = newCellBuilder(shouldShowBeforeAndAfterText)
                .withHeaderAndText(cellObj.optString("headerText", null), cellObj.optString("displayText", null))
                .withImage(imageURL, imageType)
                .withTestingName("IMAGE " + cellObj.optString("actionURL"));
        // Only cells with an actionURL are clickable, and the click opens that URL through
        // DeepLinkClickListener.
        if (!cellObj.optString("actionURL").isEmpty()) {
            itemBuilder = itemBuilder.withClickListener(new DeepLinkClickListener(activity, Uri.parse(cellObj.optString("actionURL"))));
        }
        return itemBuilder.build();
    }

    private View renderEvent(EventItem event, boolean shouldShowBeforeAndAfterText) {
        if (event == null) {
            return createPlaceholder();
        } else {
            LayoutItemBuilder itemBuilder = newCellBuilder(shouldShowBeforeAndAfterText);
            return itemBuilder
                    .withText(event.getName())
                    .withImage(event.getImageUrl(), "IMAGE")
                    .withClickListener(new EventDetailClickListener(activity, tracker, event))
                    .withTestingName("EVENT " + event.getId())
                    .build();
        }
    }

    private View renderProduct(Product product, boolean shouldShowBeforeAndAfterText) {
        // Products without a product ID render as placeholders.
        if (product == null || !product.hasProductId()) {
            return createPlaceholder();
        }

        ProductDetailClickListener clickListener = new ProductDetailClickListener(activity, tracker, product);
        // Top-level cells use the wide text layout; split and paired cells use the narrow one.
        int layoutToInflate = shouldShowBeforeAndAfterText ? R.layout.layout_text_area_product_wide : R.layout.layout_text_area_product_narrow;
        ViewGroup textArea = (ViewGroup)activity.getLayoutInflater().inflate(layoutToInflate, null);
        ((TextView)textArea.findViewById(R.id.text)).setText(product.getTitle());
        ((TextView)textArea.findViewById(R.id.sales_price)).setText(product.getFormattedPrice());
        TextView listPriceView = (TextView)textArea.findViewById(R.id.list_price);
        // The list price is shown, struck through, only when it differs from the sale price.
        if (product.getPrice() == product.getListPriceValue()) {
            listPriceView.setVisibility(View.GONE);
        } else {
            listPriceView.setText(product.getFormattedListPrice());
            listPriceView.setPaintFlags(listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        TextView promoTextView = (TextView)textArea.findViewById(R.id.promo_title);
        if (product.getActivePromotionTitle().isPresent()) {
            String promoTitle = product.getActivePromotionTitle().get();
            promoTextView.setText(promoTitle);
        } else {
            promoTextView.setVisibility(View.GONE);
        }
        // URLs ending in GIF in any case, such as ".gif", are flagged GIF; every other URL is
        // IMAGE.
        String imageType = product.getImageUrl().toUpperCase(Locale.US).endsWith("GIF") ? "GIF" : "IMAGE";
        LayoutItemBuilder itemBuilder = newCellBuilder(shouldShowBeforeAndAfterText);

        return itemBuilder
                .withTextArea(textArea)
                .withImageScaled(product.getImageUrl(), true, imageType)
                .withClickListener(clickListener)
                .withTestingName("PRODUCT " + product.getProductIdFallback())
                .build();
    }

    private View renderPromotion(PromotionItem promotion, boolean shouldShowBeforeAndAfterText) {
        if (promotion == null) {
            return createPlaceholder();
        } else {
            LayoutItemBuilder itemBuilder = newCellBuilder(shouldShowBeforeAndAfterText);
            return itemBuilder
                    .withText(promotion.getTitle())
                    .withImage(promotion.getImageUrl(), "IMAGE")
                    .withClickListener(new PromotionDetailClickListener(activity, tracker, promotion))
                    .withTestingName("PROMOTION " + promotion.getPromotionId())
                    .build();
        }
    }

    /**
     * In list mode each promotion draws its own view with fixed margins. Otherwise promotions are
     * paired into equal-weight side-by-side rows half the screen width tall.
     */
    private View renderPromotions(int maxNumberflyers, boolean shouldShowBeforeAndAfterText) {
        LinearLayout layout = new LinearLayout(activity);
        if (shouldShowBeforeAndAfterText) {
            for (int i = 0; i < maxNumberflyers && i < promotionList.size(); i++) {
                PromotionItem promotion = promotionList.get(i);
                View promoView = promotion.createViewFromActivity(activity, false, null, true);
                promoView.setOnClickListener(new PromotionDetailClickListener(activity, tracker, promotion));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(3, 10, 3, 10);
                layout.addView(promoView, params);
            }

        } else {
            // A pair needs both i and i + 1, so an odd last item is left out. maxItems is checked
            // against the starting index, so maxItems 3 with six promotions renders indices 0 to
            // 3.
            for (int i = 0; i < maxNumberflyers && i < promotionList.size() - 1; i += 2) {
                View firstView = renderPromotion(promotionList.get(i), false);
                View secondView = renderPromotion(promotionList.get(i + 1), false);
                View splitView = combineSplit(firstView, 1, secondView, 1, LinearLayout.HORIZONTAL);
                splitView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewStyler.screenWidth() / 2));
                layout.addView(splitView);
            }
        }
        // The WRAP_CONTENT height makes buildLayout size the row to this list instead of using the
        // row height.
        layout.setLayoutParams(new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(8, 8, 8, 8);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Renders the products of one search ID. An ID with no products gets an empty list from the
     * multimap and so an empty layout.
     */
    private View renderProducts(int maxNumberProducts, String searchId, boolean shouldShowBeforeAndAfterText) {
        LinearLayout outerLayout = new LinearLayout(activity);
        LOG.debug(searchId + ":" + productsBySearch.get(searchId).size());
        // Every product row, single or paired, is fixed at 300 dp converted to pixels.
        int height = ViewStyler.dpToPx(300, activity);
        List<Product> productsInSearch = productsBySearch.get(searchId);

        if (shouldShowBeforeAndAfterText) {
            for (int i = 0; i < maxNumberProducts && i < productsInSearch.size(); i++) {
                Product product = productsInSearch.get(i);
                View productView = renderProduct(product, true);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)productView.getLayoutParams();
                LinearLayout.LayoutParams newParams = params == null
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(params);
                newParams.height = height;
                productView.setLayoutParams(newParams);

                outerLayout.addView(productView);
            }
        } else {
            // As with promotions, an odd last product is dropped in paired mode.
            for (int i = 0; i < maxNumberProducts && i < productsInSearch.size() - 1; i += 2) {
                Product firstProduct = productsInSearch.get(i);
                Product secondProduct = productsInSearch.get(i + 1);
                View firstView = renderProduct(firstProduct, false);
                View secondView = renderProduct(secondProduct, false);
                View splitView = combineSplit(firstView, 1, secondView, 1, LinearLayout.HORIZONTAL);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)splitView.getLayoutParams();
                LinearLayout.LayoutParams newParams = params == null
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(params);
                newParams.height = height;
                splitView.setLayoutParams(newParams);
                outerLayout.addView(splitView);
            }
        }
        outerLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Unlike the promotion and event lists, product lists add no padding of their own.
        outerLayout.setPadding(0, 0, 0, 0);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        return outerLayout;
    }

    /**
     * Events follow the same list and paired modes as promotions, with dividers shown between
     * rows.
     */
    private View renderEvents(int maxNumberflyers, boolean shouldShowBeforeAndAfterText) {
        LinearLayout layout = new LinearLayout(activity);
        if (shouldShowBeforeAndAfterText) {
            for (int i = 0; i < maxNumberflyers && i < eventList.size(); i++) {
                EventItem event = eventList.get(i);
                View eventView = event.getView(activity, false, null, true);

                eventView.setOnClickListener(new EventDetailClickListener(activity, tracker, event));
                layout.addView(eventView);
            }
        } else {
            for (int i = 0; i < maxNumberflyers && i < eventList.size() - 1; i += 2) {
                View firstView = renderEvent(eventList.get(i), false);
                View secondView = renderEvent(eventList.get(i + 1), false);
                View splitView = combineSplit(firstView, 1, secondView, 1, LinearLayout.HORIZONTAL);
                splitView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewStyler.screenWidth() / 2));
                layout.addView(splitView);
            }
        }
        layout.setLayoutParams(new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(8, 8, 8, 8);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setDividerPadding(15);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        return layout;
    }
}
