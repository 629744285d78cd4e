/*
 * Wraps one configuration response as typed, read-only settings for the app. The constructor keeps
 * the whole response as root and parses the JSON string stored under MobileConfigJSON into a
 * second object, settings. Most getters read settings and supply a fallback, while the layout
 * cells, product-detail data, category layout and special-action layouts come from root. Nothing
 * is cached: each call reads the JSON again, and the Gson-backed layouts build a new model each
 * time, several of them from built-in JSON when the configured one is missing. The static fields
 * are shared by every instance, and searchLayoutFor can clear searchLayoutParsed.
 */
package com.calvafen.mobile.consumer.mobileconfig;

import android.graphics.Color;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.layout.BorderStyle;
import com.calvafen.mobile.consumer.layout.CornerStyle;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CategoryLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.InstagramRowType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PdpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After construction, root and settings are never reassigned, so repeated calls on one instance
 * agree with each other apart from the shared static fields.
 */
public class MobileConfig {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(MobileConfig.class);
    /**
     * Starts true and is only ever set to false, by searchLayoutFor when a search or closet layout
     * cannot be read. Being static, one miss on any instance is seen by every caller of
     * isSearchLayoutParsed.
     */
    private static boolean searchLayoutParsed = true;
    /**
     * The full response object. Layout cells, product-detail JSON, the category layout, the
     * special-action layouts and the config id are read from here rather than from settings.
     */
    private final JSONObject root;
    /**
     * Never null after construction. It is empty when MobileConfigJSON is missing, empty or
     * malformed, and then every settings getter returns its fallback.
     */
    private JSONObject settings;
    /**
     * This field and highlightedPosition are static and public, so one value is shared by all
     * instances and by any code that writes it; -1 is the starting value of each.
     */
    public static int selectedPosition= -1;
    public static int highlightedPosition=-1;

    /**
     * root must not be null, because optString is called on it at once. The settings payload is
     * JSON text nested inside root, which is why a second parse is needed.
     */
    public MobileConfig(final JSONObject root) {
        this.root = root;

        // A missing key gives the empty string and skips parsing. If the value is already a JSON
        // object, optString returns its text form, which parses back to the same content.
        final String json = root.optString("MobileConfigJSON");
        // Assigned before the try so that a parse failure leaves an empty object rather than null;
        // the JSONObject constructor throws before the assignment inside the try can happen.
        settings = new JSONObject();
        if (!json.isEmpty()) {
            try {
                settings = new JSONObject(json);
            } catch (JSONException e) {
                // The error is logged and swallowed, so construction still succeeds with empty
                // settings.
                LOG.error("Problem parsing MobileConfigJSON", e);
            }
        }
    }

    /**
     * Returns the live object, so a caller's changes to it are seen by every getter on this
     * instance.
     */
    public JSONObject getSettings() {
        return settings;
    }

    /**
     * Builds a new list from the root array on every call, so no two callers share a list.
     */
    public List<MobileConfigLayout> getLayoutCells() {
        final JSONArray layout = root.optJSONArray("MobileConfigLayout");
        final List<MobileConfigLayout> layoutCells;
        // A missing or non-array value gives an empty, mutable list rather than null.
        if (layout == null) {
            layoutCells = Lists.newArrayList();
        }
        else {
            layoutCells = Lists.newArrayListWithCapacity(layout.length());
            for (int i = 0; i < layout.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, and that null is
                // passed to the MobileConfigLayout constructor unchanged.
                final JSONObject item = layout.optJSONObject(i);
                layoutCells.add(new MobileConfigLayout(item));
            }
            // The final order comes from MobileConfigLayout's own comparison, not from the JSON
            // array; Collections.sort is stable, so elements that compare equal keep their array
            // order.
            Collections.sort(layoutCells);
        }
        return layoutCells;
    }

    /**
     * Returns "GRID" only when the key is missing; any value that is present is returned
     * unchecked.
     */
    public String getDefaultSearchLayout() {
        return settings.optString("DefaultSearchLayout", "GRID");
    }

    public String getSearchLayoutGridType() {
        return settings.optString("SearchLayoutGridType", "TWO_COLUMN");
    }

    /**
     * An empty value counts as missing here. The URL getters further down use fromNullable
     * instead, so for them a present empty string stays present.
     */
    public Optional<String> getCheckoutUrl() {
        final String rv = settings.optString("UrlCheckout");
        return rv != null && !rv.isEmpty() ? Optional.of(rv) : Optional.<String>absent();
    }

    public String getNoSearchResultsLayoutId() {
        return settings.optString("NoSearchResultsLayoutID");
    }

    public InstagramRowType getInstagramRowType() {
        final InstagramRowType rv;
        try {
            // A missing key gives the empty string, which valueOf rejects, so both a missing key
            // and a misspelled name reach the catch. The match is case-sensitive, so a name in the
            // wrong case also falls back.
            rv = InstagramRowType.valueOf(settings.optString("InstagramTemplateId"));
        }
        catch (IllegalArgumentException ex) {
            // The value in Settings will be a string name of an
            // InstagramRowType enum.  Anything other than that,
            // we will default to 'threePerRow'.
            return InstagramRowType.threePerRow;
        }
        return rv;
    }

    /**
     * optBoolean with false as the fallback, so a missing key means off.
     */
    public boolean hasVerifyAddress() {
        return settings.optBoolean("HasVerifyAddress", false);
    }

    public boolean hasAllowInvalidAddress() {
        return settings.optBoolean("HasAllowInvalidAddress", false);
    }

    public boolean hidesInstagramPostData() {
        return settings.optBoolean("HideInstagramPostData", false);
    }

    /**
     * Like every getter built on isFlagSet, this is on only for a JSON true or a string equal to
     * "true" ignoring case; values such as "1" or "yes" count as off.
     */
    public boolean showsBrandInCart() {
        return isFlagSet("ShowBrandInCart");
    }

    public boolean hasWishlistTab() {
        return isFlagSet("HasWishlistTab");
    }

    public boolean hasLoyalty() {
        return isFlagSet("HasLoyalty");
    }

    public boolean hasCartBanner() {
        return isFlagSet("HasCartBanner");
    }

    /**
     * Returns "" when unset. Whether the banner is shown is a separate question answered by
     * hasCartBanner.
     */
    public String getCartBannerText() {
        return settings.optString("CartBannerText");
    }

    public String getCartBannerDeeplink() {
        return settings.optString("CartBannerDeeplink");
    }

    public boolean isGuestOnly() {
        return isFlagSet("GuestOnly");
    }

    /**
     * False when the key is missing or names no constant, because getCheckoutType maps both cases
     * to WEB; any other valid constant counts as native.
     */
    public boolean usesNativeCheckout() {
        return getCheckoutType() != CheckoutType.WEB;
    }

    public CheckoutType getCheckoutType() {
        final CheckoutType rv;
        try {
            // A value that matches no constant name exactly, including its case, throws and ends
            // up as WEB in the catch.
            rv = CheckoutType.valueOf(settings.optString("CheckoutType", "WEB"));
        }
        catch (IllegalArgumentException e) {
            return CheckoutType.WEB;
        }
        return rv;
    }

    public boolean hasAndroidPay() {
        // Either of the two keys turns the feature on.
        return isFlagSet("HasGoogleWallet") || isFlagSet("HasAndroidPay");
    }

    /**
     * Returns an empty string rather than null when unset, so callers should test for emptiness.
     */
    public String getAndroidPayKey() {
        return settings.optString("AndroidPayKey", "");
    }

    public String getAndroidPayEnvironment() {
        return settings.optString("AndroidPayEnvironment", "Test");
    }

    public boolean hasSetCart() {
        return isFlagSet("SetCart");
    }

    public boolean hasCouponCodes() {
        return isFlagSet("HasCouponCodes");
    }

    /**
     * optString with a null fallback returns null only when the key is absent, so fromNullable
     * gives absent in just that case and a present empty string stays present. The two URL getters
     * below and the API-key getters work the same way.
     */
    public Optional<String> getPaymentInformationUrl() {
        return Optional.fromNullable(settings.optString("PaymentInformationUrl", null));
    }

    public Optional<String> getShippingAddressesUrl() {
        return Optional.fromNullable(settings.optString("ShippingAddressesUrl", null));
    }

    public Optional<String> getOrderHistoryUrl() {
        return Optional.fromNullable(settings.optString("OrderHistoryUrl", null));
    }

    public boolean hasBitcoin() {
        return isFlagSet("HasBitcoin");
    }

    public boolean hasBarcodeScan() {
        return isFlagSet("HasBarcodeScan");
    }

    public boolean disableCardScan() {
        return isFlagSet("DisableCardScan");
    }

    public boolean selectVariantsForStoreInventory() { return isFlagSet("SelectVariantsForStoreInventory");    }

    public boolean showPdpInWebView() { return isFlagSet("ShowPdpInWebView");    }

    public boolean hasCategoryBrowse() {
        return isFlagSet("HasCategoryBrowse");
    }

    public boolean hasSearchAsYouType() {
        return isFlagSet("HasSearchAsYouType");
    }

    public boolean hasStoreLocator() {
        return isFlagSet("HasStoreLocator");
    }

    public boolean enableGifting()
    {
        return isFlagSet("EnableGifting");
    }

    public boolean hasGiftCard()
    {
        return isFlagSet("HasGiftCard");
    }

    public boolean hasProductRecommendations() {
        return isFlagSet("HasProductRecommendations");
    }

    /**
     * Delegates to getPdpJson, so it reads root, not settings.
     */
    public boolean hasPdpJson() {
        return (getPdpJson().isPresent());
    }

    public boolean hasGeofencing() {
        return isFlagSet("HasGeofencing");
    }

    public boolean hasRatings() {
        // Both the flag and a present API key from the getter below are needed; the flag alone
        // does not turn ratings on.
        return isFlagSet("HasRatingsV1") && getBazaarVoiceApiKey().isPresent();
    }

    public boolean hasGuestCheckout() {
        return isFlagSet("HasGuestCheckout");
    }

    public boolean hasSyncCart() {
        return isFlagSet("HasSyncCart");
    }

    public boolean isCartResetOnLogin() { return isFlagSet("CartResetOnLogin"); }

    public boolean isAddToCartProgressEnabled() { return isFlagSet("HasAddToCartProgress"); }

    /**
     * A two-step lookup: settings names which product field holds the ratings id, with "ProductID"
     * as the fallback, and that field is then read from the product's JSON. For example, a
     * RatingsProperty of "sku" returns the product's "sku" value, or "" if the product has none.
     * product must not be null.
     */
    public String getRatingsProductId(final Product product) {
        final String property = settings.optString("RatingsProperty", "ProductID");
        return product.getJson().optString(property);
    }

    public Optional<String> getBazaarVoiceApiKey() {
        return Optional.fromNullable(settings.optString("BazaarVoiceAPIKey", null));
    }

    public Optional<String> getBranchMetricsApiKey() {
        return Optional.fromNullable(settings.optString("BranchMetricsAPIKey", null));
    }

    /**
     * Absent when PdpJSON is missing from root or is not a JSON object.
     */
    public Optional<JSONObject> getPdpJson() {
        return Optional.fromNullable(root.optJSONObject("PdpJSON"));
    }

    /**
     * Returns null, not an absent Optional, when PdpLayoutJSON is missing or not an object, so
     * callers must check for null. The object is turned back into text and bound by a new Gson
     * instance on every call.
     */
    public PdpLayoutModel getPdpLayout() {
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        final Optional<JSONObject> layoutObj = Optional.fromNullable(root.optJSONObject("PdpLayoutJSON"));

        return layoutObj.isPresent() ? gson.fromJson(layoutObj.get().toString(), PdpLayoutModel.class) : null;
    }

    public int getIosMenuFontColor() {
        // No fallback colour is passed here. For a missing or non-object key the helper receives
        // null, and its handling of null decides the result; the same holds for the other
        // parseColor getters.
        return ColorJsonHelper.parseColor(settings.optJSONObject("IOSMenuFontColor"));
    }

    public int getIosMenuBackgroundColor() {
        return ColorJsonHelper.parseColor(settings.optJSONObject("IOSMenuBackgroundColor"));
    }

    public int getActionBarTextColor() {
        return ColorJsonHelper.parseColor(settings.optJSONObject("ActionBarTextColor"));
    }

    public int getActionBarColor() {
        return ColorJsonHelper.parseColor(settings.optJSONObject("ActionBarColor"));
    }

    public int getTabColor() {
        return ColorJsonHelper.parseColor(settings.optJSONObject("TabColor"));
    }

    public int getTabTextColor() {
        return ColorJsonHelper.parseColor(settings.optJSONObject("TabTextColor"));
    }

    public int getPrimaryButtonColor() {
        // Color.parseColor turns the hex literal into a packed ARGB int on every call, and that
        // int is passed to the helper as this key's default.
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("PrimaryButtonColor"), Color.parseColor("#154C85"));
    }

    public int getPrimaryButtonTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("PrimaryButtonTextColor"), Color.WHITE);
    }

    public int getSecondaryButtonColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("SecondaryButtonColor"), Color.parseColor("#0E1F39"));
    }

    public int getSecondaryButtonTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("SecondaryButtonTextColor"), Color.WHITE);
    }

    public int getListPriceTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("ListPriceTextColor"), Color.parseColor("#c0c0c0"));
    }

    public int getSalesPriceTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("SalesPriceTextColor"), Color.parseColor("#FC6A09"));
    }

    public int getListPriceOnSalesPriceColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("ListPriceOnSalesPriceColor"), Color.parseColor("#c0c0c0"));
    }

    public int getProductPromotionTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("ProductPromotionTextColor"), Color.parseColor("#FC6A09"));
    }

    public int getTransactionButtonColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("TransactionButtonColor"), Color.BLACK);
    }

    public int getTransactionButtonTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("TransactionButtonTextColor"), Color.WHITE);
    }

    public int getLayoutCellHeaderTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("LayoutCellHeaderTextColor"), Color.parseColor("#707070"));
    }

    public Optional<String> getAnalyticsId() {
        // Uses an empty-string fallback and maps empty to absent, so a blank configured id behaves
        // like no id at all.
        final String rv = settings.optString("AnalyticsID", "");
        return rv.isEmpty() ? Optional.<String>absent() : Optional.of(rv);
    }

    public String getLayoutCellHeaderTextFont() {
        return settings.optString("AndroidLayoutCellHeaderTextFont", "Roboto");
    }

    public int getLayoutCellDisplayTextColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("LayoutCellDisplayTextColor"), Color.BLACK);
    }

    public String getLayoutCellDisplayTextFont() {
        return settings.optString("AndroidLayoutCellDisplayTextFont", "Roboto");
    }

    /**
     * Follows the same pattern as getCheckoutType: a missing key takes the "SHARP" fallback, and
     * an unknown or wrong-case name is caught and also becomes SHARP.
     */
    public CornerStyle getCellCornersRounded() {
        CornerStyle rv;
        try {
            rv = CornerStyle.valueOf(settings.optString("CellCornersRounded", "SHARP"));
        }
        catch (IllegalArgumentException e) {
            rv = CornerStyle.SHARP;
        }
        return rv;
    }

    public BorderStyle getCellBorderThickness() {
        BorderStyle rv;
        try {
            rv = BorderStyle.valueOf(settings.optString("CellBorderThickness", "NONE"));
        }
        catch (IllegalArgumentException e) {
            rv = BorderStyle.NONE;
        }
        return rv;
    }

    public int getNumberOfStoresToBoundMap() {
        // Preset so that the catch can leave it untouched.
        int rv = 3;
        try {
            // optString turns a JSON number into text first, so both 5 and "5" parse. A fractional
            // value such as 2.5 becomes "2.5", throws, and leaves rv at 3. There is no range
            // check, so 0 and negative values pass through.
            rv = Integer.parseInt(settings.optString("NumberOfStoresToBoundMap", "3"));
        }
        catch (NumberFormatException e) {
            // This will throw if the value is not parseable...
            // But, we default to 3.
        }
        return rv;
    }

    public int getCellBorderColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("CellBorderColor"), Color.parseColor("#707070"));
    }

    /**
     * Parses the same way as getNumberOfStoresToBoundMap, with 16 as the value for missing or
     * unparseable input.
     */
    public int getCellMargins() {
        int rv = 16;

        try {
            rv = Integer.parseInt(settings.optString("CellMargins", "16"));
        }
        catch (NumberFormatException e) {
            // This will throw if the value is not parseable...
            // But, we default to 16.
        }

        return rv;
    }

    public int getLayoutBackgroundColor() {
        return ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("LayoutBackgroundColor"), Color.WHITE);
    }

    public String getAndroidFont() {
        return settings.optString("AndroidFont", "Roboto");
    }

    /**
     * Returns a new map on every call. A configured list replaces the three default parameters
     * entirely rather than adding to them.
     */
    public Map<String, String> getTrackingUrlParameters() {
        Map<String, String> rv = new HashMap<>();
        JSONArray arry = settings.optJSONArray("TrackingUrlParameters");
        // Both a missing array and an empty one fall back to the fixed defaults. An array whose
        // entries are all non-objects does not, and yields an empty map.
        if (arry == null || arry.length() == 0) {
            rv.put("utm_source", "examplecommerce");
            rv.put("utm_medium", "android");
            rv.put("utm_campaign", "mobileapp");
        }
        else {
            // Duplicate keys overwrite earlier ones in the HashMap, so the last entry wins. For
            // example, [{"key":"utm_medium","value":":device"}] gives {utm_medium=android}.
            for (int i = 0; i < arry.length(); ++i) {
                final JSONObject item = arry.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // A missing key or value reads as the empty string, so such an entry is still
                // stored, possibly under the key "".
                final String key = item.optString("key");
                String value = item.optString("value");
                // Placeholder values are replaced with fixed device descriptors.
                if (value.equals(":device")) {
                    value = "android";
                }
                else if (value.equals(":devicetype")) {
                    value = "mobileapp";
                }
                if (key != null && value != null) {
                    rv.put(key, value);
                }
            }
        }
        return rv;
    }

    /**
     * The menu definition sits at SpecialActions.HamburgerMenu.LayoutJSON in root as a string that
     * holds a JSON array, which is why there is an extra JSONArray parse.
     */
    public List<NavMenuItem> getHamburgerMenuItems() {
        List<NavMenuItem> rv;

        try {
            // getJSONObject and getString throw JSONException when a level is missing or has the
            // wrong type, and new JSONArray throws on malformed text; every one of these reaches
            // the catch and gives an empty list.
            final JSONArray hamburgerItems = new JSONArray(root.getJSONObject("SpecialActions").getJSONObject("HamburgerMenu").getString("LayoutJSON"));
            final com.google.gson.Gson gson = new com.google.gson.Gson();
            rv = new LinkedList<>();

            for (JSONObject item : ColorJsonHelper.toJsonObjectList(hamburgerItems)) {
                // Each object is turned back into text and bound to NavMenuItem by Gson, and the
                // list keeps the order of the helper's list.
                rv.add(gson.fromJson(item.toString(), NavMenuItem.class));
            }
        }
        catch (JSONException e) {
            // Empty on failure, never null. This is a different List implementation from the
            // success case, so callers should rely only on the List interface.
            rv = Lists.newArrayList();
        }

        return rv;
    }

    /**
     * Reads SpecialActions.SearchLayout.ClosetLayout. A miss here also clears searchLayoutParsed
     * and returns the built-in search layout.
     */
    public SearchLayoutModel getClosetLayout() {
        return searchLayoutFor("ClosetLayout");
    }

    /**
     * Reads SpecialActions.SearchLayout.LayoutJSON and parses it fresh on every call.
     */
    public SearchLayoutModel getSearchLayout() {
        return searchLayoutFor("LayoutJSON");
    }

    /**
     * The named key must hold JSON text, which Gson parses into the model. Only a JSONException
     * from the lookup chain leads to the fallback.
     */
    private SearchLayoutModel searchLayoutFor(String key) {
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        SearchLayoutModel rv;

        try {
            rv = gson.fromJson(root.getJSONObject("SpecialActions").getJSONObject("SearchLayout").getString(key), SearchLayoutModel.class);
        }
        catch (JSONException e) {
            // No configured search layout: remember that and use the built-in default.
            searchLayoutParsed = false;
            // The built-in layout is inline JSON whose colours are objects with r, g, b and a
            // fields, and whose text styles each carry a colour, font names, alignment, size and
            // type. It is parsed exactly like a configured layout, so its field names must match
            // SearchLayoutModel.
            final String json = "{" +
                                "\"templateId\":\"NORMAL_PRICE_PROMO_NAME\"," +
                                "\"priceDecimalMode\":\"HIDE_ZEROS\"," +
                                "\"screenTopBarColor\":{" +
                                "\"r\":255," +
                                "\"g\":255," +
                                "\"b\":255," +
                                "\"a\":1" +
                                "}," +
                                "\"searchIconUrl\":\"\"," +
                                "\"cellBorderColor\":{" +
                                "\"r\":232," +
                                "\"g\":232," +
                                "\"b\":232," +
                                "\"a\":1" +
                                "}," +
                                "\"cellBorderThickness\":\"THIN\"," +
                                "\"imageAreaBackgroundColor\":{" +
                                "\"r\":255," +
                                "\"g\":255," +
                                "\"b\":255," +
                                "\"a\":1" +
                                "}," +
                                "\"textAreaBackgroundColor\":{" +
                                "\"r\":255," +
                                "\"g\":255," +
                                "\"b\":255," +
                                "\"a\":1" +
                                "}," +
                                "\"screenBackgroundColor\":{" +
                                "\"r\":255," +
                                "\"g\":255," +
                                "\"b\":255," +
                                "\"a\":1" +
                                "}," +
                                "\"cellMargins\":\"HALF\"," +
                                "\"cellBorderRoundness\":\"SHARP\"," +
                                "\"screenPadding\":\"NONE\"," +
                                "\"titleText\":{" +
                                "\"color\":{" +
                                "\"r\":0," +
                                "\"g\":0," +
                                "\"b\":0," +
                                "\"a\":1" +
                                "}," +

                                "\"iosFont\":\"Burlingame Pro\"," +
                                "\"androidFont\":\"Burlingame Pro\"," +
                                "\"alignment\":\"LEFT\"," +
                                "\"size\":\"MEDIUM\"," +
                                "\"type\":\"REGULAR\"" +
                                "}," +
                                "\"listPriceText\":{" +
                                "\"color\":{" +
                                "\"r\":0," +
                                "\"g\":0," +
                                "\"b\":0," +
                                "\"a\":1" +
                                "}," +

                                "\"iosFont\":\"Burlingame Pro\"," +
                                "\"androidFont\":\"Burlingame Pro\"," +
                                "\"alignment\":\"LEFT\"," +
                                "\"size\":\"MEDIUM\"," +
                                "\"type\":\"REGULAR\"" +
                                "}," +
                                "\"salesPriceText\":{" +
                                "\"color\":{" +
                                "\"r\":211," +
                                "\"g\":71," +
                                "\"b\":71," +
                                "\"a\":1" +
                                "}," +

                                "\"iosFont\":\"Burlingame Pro\"," +
                                "\"androidFont\":\"Burlingame Pro\"," +
                                "\"alignment\":\"LEFT\"," +
                                "\"size\":\"MEDIUM\"," +
                                "\"type\":\"REGULAR\"" +
                                "}," +
                                "\"listPriceOnSaleText\":{" +
                                "\"color\":{" +
                                "\"r\":238," +
                                "\"g\":16," +
                                "\"b\":16," +
                                "\"a\":1" +
                                "}," +

                                "\"iosFont\":\"Burlingame Pro\"," +
                                "\"androidFont\":\"Burlingame Pro\"," +
                                "\"alignment\":\"LEFT\"," +
                                "\"size\":\"MEDIUM\"," +
                                "\"type\":\"STRIKETHROUGH\"" +
                                "}," +
                                "\"promoText\":{" +
                                "\"color\":{" +
                                "\"r\":0," +
                                "\"g\":0," +
                                "\"b\":0," +
                                "\"a\":1" +
                                "}," +

                                "\"iosFont\":\"Burlingame Pro\"," +
                                "\"androidFont\":\"Burlingame Pro\"," +
                                "\"alignment\":\"LEFT\"," +
                                "\"visible\":true," +
                                "\"size\":\"MEDIUM\"," +
                                "\"type\":\"ITALIC\"" +
                                "}," +
                                "\"priceTextAlignment\":\"CENTER\"," +
                                "\"titleTextVisible\":true," +
                                "\"priceTextVisible\":true," +
                                "\"promoTextVisible\":true," +
                                "\"titleTextLines\":2," +
                                "\"listPriceTextPrefix\":\"\"," +
                                "\"salesPriceTextPrefix\":\"\"," +
                                "\"listPriceOnSaleTextPrefix\":\"\"," +
                                "\"imageFitMode\":\"CENTER_FIT\"" +
                                "}";
            // Parsed again on every fallback call, so repeated calls never share a model instance.
            rv = gson.fromJson(json, SearchLayoutModel.class);
        }
        return rv;
    }

    /**
     * Built like searchLayoutFor but reads SpecialActions.LoyaltyLayout.LayoutJSON; a miss here
     * leaves searchLayoutParsed unchanged.
     */
    public LoyaltyLayoutModel getLoyaltyLayout()
    {
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        LoyaltyLayoutModel rv;

        try
        {
            rv = gson.fromJson(root.getJSONObject("SpecialActions").getJSONObject("LoyaltyLayout").getString("LayoutJSON"), LoyaltyLayoutModel.class);
        }
        catch (JSONException e)
        {
            // The fallback groups its values into customerInfo, rewards, activity and gift
            // sections. Every text style uses the same colour, font, alignment, size and type
            // shape, and the labels are plain display strings.
            String json = "{" +
                    "\"templateId\":\"INFO_REWARDS_POINTS\"," +
                    "\"customerInfo\":{" +
                    "\"nameFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"accountFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"currentPointsLabel\":\"Current available points\"," +
                    "\"currentPointsLabelFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"currentPointsValFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"totalPointsLabel\":\"Lifetime earned points\"," +
                    "\"totalPointsLabelFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"totalPointsValFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"statusLabel\":\"Has achieved GOLD status\"," +
                    "\"statusLabelFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"statusValFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"hasRedeem\":true" +
                    "}," +
                    "\"rewards\":{" +
                    "\"rewardsHeaderLabel\":\"MY REWARDS\"," +
                    "\"rewardsHeaderFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"rewardIdFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"hasDate\":true," +
                    "\"datePrefixLabel\":\"Exp: \"," +
                    "\"expDatePrefixFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"rewardsValFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}" +
                    "}," +
                    "\"activity\":{" +
                    "\"activityHeaderLabel\":\"My Points\"," +
                    "\"activityHeaderFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"sortOrder\":\"ASC\"," +
                    "\"transactionTypeFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"transactionDateFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"transactionPointsFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}" +
                    "}," +
                    "\"gift\":{" +
                    "\"amountLabelFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}," +
                    "\"backgroundType\":\"NONE\"," +
                    "\"backgroundImage\":\"\"," +
                    "\"backgroundColor\":{" +
                    "\"r\":255," +
                    "\"g\":255," +
                    "\"b\":255," +
                    "\"a\":1" +
                    "}," +
                    "\"showPin\":true," +
                    "\"applyBtnText\":\"Apply\"," +
                    "\"showApplyBtn\":true," +
                    "\"redeemLabel\":\"To redeem in store, present this to the cashier\"," +
                    "\"redeemLabelFont\":{" +
                    "\"color\":{" +
                    "\"r\":0," +
                    "\"g\":0," +
                    "\"b\":0," +
                    "\"a\":1" +
                    "}," +

                    "\"iosFont\":\"Helvetica Neue\"," +
                    "\"androidFont\":\"Roboto\"," +
                    "\"alignment\":\"CENTER\"," +
                    "\"size\":\"MEDIUM\"," +
                    "\"type\":\"REGULAR\"" +

                    "}" +
                    "}" +
                    "}";
            // A new model is built on each fallback call, as in the search layout path.
            rv = gson.fromJson(json, LoyaltyLayoutModel.class);
        }

        return rv;
    }

    /**
     * Reads SpecialActions.SignUpLayout.LayoutJSON and falls back to the form built into the code
     * when any level is missing or has the wrong type.
     */
    public SignUpLayoutModel getSignUpLayout() {
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        SignUpLayoutModel rv;

        try {
            rv = gson.fromJson(root.getJSONObject("SpecialActions").getJSONObject("SignUpLayout").getString("LayoutJSON"), SignUpLayoutModel.class);
        }
        catch (JSONException e) {
            // The default form has four required fields: first name, last name, e-mail and
            // password. Each has a field type, an input type and placeholder text, and the form
            // also sets the submit button label.
            String json = "{" +
                    "\"fields\":[" +
                    "{" +
                    "\"fType\":\"firstName\"," +
                    "\"tType\":\"text\"," +
                    "\"optional\":false," +
                    "\"placeHolder\":\"First Name\"" +
                    "}," +
                    "{" +
                    "\"fType\":\"lastName\"," +
                    "\"tType\":\"text\"," +
                    "\"optional\":false," +
                    "\"placeHolder\":\"Last Name\"" +
                    "}," +
                    "{" +
                    "\"fType\":\"email\"," +
                    "\"tType\":\"email\"," +
                    "\"optional\":false," +
                    "\"placeHolder\":\"E-mail\"" +
                    "}," +
                    "{" +
                    "\"fType\":\"password\"," +
                    "\"tType\":\"password\"," +
                    "\"optional\":false," +
                    "\"placeHolder\":\"Password\"" +
                    "}" +
                    "]," +
                    "\"sButtonText\":\"SIGN UP\"" +
                    "}";
            rv = gson.fromJson(json, SignUpLayoutModel.class);
        }

        return rv;
    }

    /**
     * CategoryLayout is an object in root whose LayoutJSON member holds JSON text. Returns null
     * when CategoryLayout is missing or not an object. If LayoutJSON is missing, optString gives
     * "" and Gson returns null for empty input, so null can come from either case.
     */
    public CategoryLayoutModel getCategoryLayout() {
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        final Optional<JSONObject> layoutObj = Optional.fromNullable(root.optJSONObject("CategoryLayout"));

        return layoutObj.isPresent() ? gson.fromJson(layoutObj.get().optString("LayoutJSON"), CategoryLayoutModel.class) : null;
    }

    /**
     * Builds the search layout, so it may return the built-in default's colour and, on a miss,
     * clears searchLayoutParsed. Returns null rather than an Optional when the layout has no
     * search button colour.
     */
    public ColorModel getSearchButtonColor() {
        return (getSearchLayout().getSearchButtonColor().isPresent())?getSearchLayout().getSearchButtonColor().get():null;
    }

    /**
     * An exact, case-sensitive match: only "carousel" selects CAROUSEL, while a missing key or
     * "Carousel" gives GRID.
     */
    public ProductDetailActivity.RecommendationsLayout getRecTemplate() {
        return settings.optString("RecTemplate").equals("carousel")?
                ProductDetailActivity.RecommendationsLayout.CAROUSEL :
                ProductDetailActivity.RecommendationsLayout.GRID;
    }

    public boolean hidesFacetCounts() { return isFlagSet("HideFacetCounts"); }

    /**
     * Builds a new TextStylesModel from four menu keys, each with its own fallback: font, colour
     * (dark grey), size "medium" and type "regular".
     */
    public TextStylesModel getMenuTextStyles() {
        TextStylesModel result = new TextStylesModel();
        result.setFont(settings.optString("AndroidMenuFont", "Roboto"));
        // The colour is resolved to an int first and then wrapped in a ColorModel.
        result.setColor(new ColorModel(ColorJsonHelper.parseColorWithDefault(settings.optJSONObject("AndroidMenuFontColor"), Color.DKGRAY)));
        result.setSize(settings.optString("AndroidMenuFontSize", "medium"));
        result.setType(settings.optString("AndroidMenuFontType", "regular"));

        return result;
    }

    public boolean hasLocalInventory()
    {
        return isFlagSet("HasLocalInventory");
    }

    /**
     * The single test behind most boolean getters. optString turns a JSON boolean into "true" or
     * "false" and returns "" for a missing key, so only true, "true", "TRUE" and similar pass;
     * numbers such as 1 do not.
     */
    private boolean isFlagSet(final String key) {
        return settings.optString(key).equalsIgnoreCase("true");
    }

    /**
     * Read from root, not settings, so it is still available when MobileConfigJSON failed to
     * parse.
     */
    public String getMobileConfigId() {
        return this.root.optString("MobileConfigID");
    }

    /**
     * Static, so it reports whether any search or closet layout lookup on any instance has fallen
     * back; before any such lookup it returns true.
     */
    public static boolean isSearchLayoutParsed() {
        return searchLayoutParsed;
    }

    /**
     * Parses the same way as getCellMargins, with 5 as the fallback.
     */
    public int getMaxProductCount() {
        int rv = 5;
        try {
            rv = Integer.parseInt(settings.optString("MaxProductCount", "5"));
        }
        catch (NumberFormatException e) {
            // This will throw if the value is not parseable...
            // But, we default to 5 products at a time.
        }
        return rv;
    }

    public boolean hidesTax() {
        return isFlagSet("HideTax");
    }

    public boolean hidesShipping() {
        return isFlagSet("HideShipping");
    }

    public boolean prepareOrderOnly() {
        return isFlagSet("PrepareOrderOnly");
    }

    public String getPlccLabel() {
        return settings.optString("PlccLabel");
    }

    /**
     * Works in reverse: when the PlccCvv key is missing or not true this returns true, so the
     * field is hidden unless the flag is explicitly on. The two getters below follow the same
     * rule.
     */
    public boolean hidesPlccCvv() {
        return !isFlagSet("PlccCvv");
    }

    public boolean hidesPlccBilling() {
        return !isFlagSet("PlccBilling");
    }

    public boolean hidesPlccExpiry() {
        return !isFlagSet("PlccExpiry");
    }

    public boolean hasCvv() {
        return isFlagSet("Cvv");
    }

    public boolean promptsCvvAlways() { return isFlagSet("PromptCVVAlways"); }

    /**
     * Returns null, not an empty array, when Cards is missing or is not an array.
     */
    public JSONArray getCards() { return settings.optJSONArray("Cards"); }

    public boolean hasPreviewOrder() { return isFlagSet("HasPreviewOrder"); }

    public boolean hasPrepareCart() {
        return isFlagSet("PrepareCart");
    }

    public boolean isGiftPinOptional() {
        return isFlagSet("GiftPinOptional");
    }

    /**
     * This getter and the two below return "" when unset.
     */
    public String getTaAccount() {
        return settings.optString("TAAccount");
    }

    public String getTaProfile() {
        return settings.optString("TAProfile");
    }

    public String getTaEnv() {
        return settings.optString("TAEnv");
    }

    public boolean hidesSingleValueVariant() {
        return isFlagSet("HideSingleValueVariant");
    }

    public boolean hasShipStore() {
        return isFlagSet("HasShipStore");
    }

    public int getIosTintColor() {
        // As with the other parseColor getters, no fallback colour is passed.
        return ColorJsonHelper.parseColor(settings.optJSONObject("IOSTintColor"));
    }
}
