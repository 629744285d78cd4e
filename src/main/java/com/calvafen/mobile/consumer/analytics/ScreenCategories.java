/*
 * Holds a static lookup from upper-case screen keys to the category label used when reporting that
 * screen. Several screens share one label: the address, card, login, sign-up, sign-in, loyalty and
 * order screens all map to Myaccount. Keys are matched exactly, so a key that differs in case, or
 * is absent, yields null from get.
 */
package com.calvafen.mobile.consumer.analytics;

import com.google.common.collect.Maps;

import java.util.Map;

public class ScreenCategories {
    /**
     * Created by Maps.newHashMap() and filled once when the class loads. The field is public, so any code can
     * also add or replace entries afterwards.
     */
    public static final Map<String,String> categories = Maps.newHashMap();
    static {
        // The 44 keys put here are all distinct. A repeated key would silently replace the earlier
        // label, because put overwrites.
        categories.put("MANAGE_ADDRESSES", "Myaccount");
        categories.put("CART", "Cart");
        categories.put("CHECKOUT", "Checkout");
        categories.put("EVENT_DETAIL", "Event");
        categories.put("EVENT_USE_NOW", "Event");
        categories.put("PRODUCT_WEB_VIEW", "Product");
        categories.put("MANAGE_PAYMENT_CARDS", "Myaccount");
        categories.put("PAYMENT_CARD", "Myaccount");
        categories.put("PRODUCT_DETAIL", "Product");
        categories.put("PRODUCT_SEARCH", "Search");
        categories.put("PREDEFINED_SEARCH", "Search");
        categories.put("SEARCH_FILTER", "Search");
        categories.put("SEARCH_SORT", "Search");
        categories.put("PROMOTION_DETAIL", "Promotion");
        categories.put("PROMOTION_USE_NOW", "Promotion");
        // Nine keys fall under Home: SETTINGS, FORCED_UPDATE, LICENSES, MAIN, LAYOUT and the four
        // in-app rating screens.
        categories.put("SETTINGS", "Home");
        categories.put("STORE_DETAIL", "Storelocator");
        categories.put("STORE_SEARCH", "Storelocator");
        categories.put("FORCED_UPDATE", "Home");
        categories.put("FULL_IMAGE", "Product");
        categories.put("LICENSES", "Home");
        categories.put("MAIN","Home");
        categories.put("LOGIN_OPTIONS", "Myaccount");
        categories.put("SIGN_UP", "Myaccount");
        categories.put("SIGN_IN", "Myaccount");
        // WEB is filed under URL, a label no other key uses.
        categories.put("WEB", "URL");
        categories.put("LAYOUT", "Home");
        categories.put("ORDER_RECEIPT", "Receipt");
        categories.put("ORDER_HISTORY", "Myaccount");
        categories.put("ORDER_DETAILS", "Myaccount");
        categories.put("STORE_WEB_VIEW", "Storelocator");
        categories.put("WISHLIST", "Wishlist");
        categories.put("PRODUCT_REVIEW", "Product");
        categories.put("PRODUCT_REVIEW_LIST", "Product");
        categories.put("CATEGORY_BROWSE", "Category");
        categories.put("INSTAGRAM_DETAIL", "Shopthelook");
        categories.put("IN_APP_RATING", "Home");
        categories.put("IN_APP_RATING_FEEDBACK", "Home");
        categories.put("IN_APP_RATING_THANK_YOU", "Home");
        categories.put("IN_APP_RATING_RATE_IT", "Home");
        categories.put("LOYALTY", "Myaccount");
        categories.put("INSTAGRAM_FEED", "Shopthelook");
        categories.put("SIZE_GUIDE", "Product");
        categories.put("REWARD_SELECTION", "Checkout");
    }
}
