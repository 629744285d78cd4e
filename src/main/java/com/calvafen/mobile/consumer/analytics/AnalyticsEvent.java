/*
 * Enumerates the app's tracked actions, each bound at construction to the code string that
 * getEventName hands back. Most codes follow an eventN pattern and a few use other fixed words.
 * Some hold an empty string, and two join two codes with a comma.
 */
package com.calvafen.mobile.consumer.analytics;

public enum AnalyticsEvent {
    ADD_ADDRESS("event1"),
    ADD_PAYMENT_CARD("event2"),
    /**
     * Not every code is of the eventN form: ADD_TO_CART, PLACE_ORDER, PROCEED_TO_CHECKOUT,
     * REMOVE_FROM_CART, VIEW_CART and VIEW_PRODUCT_DETAIL carry other words, so code that parses
     * these strings cannot expect a number after a fixed prefix.
     */
    ADD_TO_CART("scAdd"),
    ADD_TO_WISHLIST("event3"),
    CART_QUANTITY("event4"),
    CHANGE_TAB("event5"),
    CURRENT_LOCATION("event6"),
    DEBUG_MODE("event7"),
    DELETE_ADDRESS("event8"),
    DELETE_PAYMENT_CARD("event9"),
    DETAIL("event10"),
    DIAL_NUMBER("event11"),
    EDIT_ADDRESS("event12"),
    EDIT_PAYMENT_CARD("event13"),
    FILTER_BUTTON("event14"),
    FILTER_SELECT("event15"),
    GET_DIRECTIONS("event16"),
    GRID_VIEW("event17"),
    LAYOUT("event18"),
    LIST_VIEW("event19"),
    MAP_VIEW("event20"),
    NAV_MENU("event21"),
    PLACE_ORDER("purchase"),
    PROCEED_TO_CHECKOUT("scCheckout"),
    REMOVE_FACET("event22"),
    REMOVE_FROM_CART("scRemove"),
    REMOVE_FROM_WISHLIST("event23"),
    REMOVE_SORT("event24"),
    SCAN_CARD("event25"),
    SEARCH("event26"),
    SET_OPTION("event27"),
    SORT_BUTTON("event28"),
    SORT_SELECT("event29"),
    STORE_LOCATOR("event30"),
    VIEW_CART("scView"),
    VIEW_CODE("event31"),
    WEB_LINK("event32"),
    HAMBURGER_OPTION("event33"),
    CATEGORY_SELECTED("event34"),
    CATEGORY_PRODUCTS("event35"),
    INSTAGRAM_POST_DETAIL("event36"),
    INSTAGRAM_POST_DETAIL_NEXT("event37"),
    INSTAGRAM_POST_DETAIL_PREV("event38"),
    INSTAGRAM_PRODUCT_DETAIL("event39"),
    INSTAGRAM_ENTITY_DETAIL("event40"),

    ORDER_DETAIL("event42"),
    HAMBURGER_SUBMENU("event44"),
    INAPP_RATING_SHOWN_ON_ORDERS("event45"),
    INAPP_RATING_SHOWN_ON_USAGE("event46"),
    INAPP_RATING_SHOWN(""),
    YES_RATE_IT("event47"),
    NO_FEEDBACK("event48"),
    INAPP_RATING_DISMISS("event49"),
    INAPP_RATING_FEEDBACK_DISMISS("event50"),
    INAPP_RATING_FEEDBACK_SUBMIT("event51"),

    SELECT_ADDRESSES("event52"),
    SELECT_CARDS("event53"),
    SELECT_ORDERS("event54"),
    SELECT_LOGIN("event55"),
    SELECT_LOGOUT("event56"),

    ZIPCODE_LOOKUP("event57"),

    PLACED_ORDER_THANK_YOU("event58"),
    WEB_ORDER("event59"),

    CANCEL_CHECKOUT("event60"),
    LOW_MEMORY_WARNING_OCCURED("event61"),
    WISHLIST_DEEPLINK("event62"),
    INSTAGRAM_DEEPLINK("event63"),
    REGISTER_GEOFENCES_OFFLINE("event64"),
    SIGN_IN("event65"),
    CONFIG_DOWNLOAD_ERROR_WITH_TI("event66"),

    SKIP_LOGIN(""),
    FACEBOOK_LOGIN(""),
    SIGN_UP("event71"),
    LOG_OUT(""),
    VIEW_PRODUCT_DETAIL("prodView"),

    /**
     * Carries two codes in one string, and the second is the same event26 that SEARCH uses, so a
     * consumer that splits on the comma sees SEARCH's code as well.
     */
    NULL_SEARCH("event68,event26"),
    SUCCESSFUL_SEARCH("event69,event26"),

    BAD_PROMO_CODE("event70"),
    SIGN_UP_COMPLETE("event72"),

    BARCODE_SCAN("event88");


    /**
     * Package-private and not final, so code in this package can reassign a constant's code at run
     * time. Because each constant is a single shared instance, such a change lasts for the rest of
     * the process.
     */
    String eventName;

    AnalyticsEvent(String event) {
        eventName = event;
    }

    public String getEventName() {
        return eventName;
    }
}
