package com.calvafen.mobile.consumer;

import android.util.Patterns;

/**
 * Build-time settings of this app: merchant, brand, backend URLs and feature switches. The URLs are
 * placeholders; DevSettings.Environment points the app at a real backend.
 */
public final class AppConfig {

    /**
     * Keyed settings. Switches hold "true" or "false".
     */
    public enum ConfigKey {
        URL_BACKEND("https://cloudservices.example.com/"),
        URL_SEARCH("https://cloudservices.example.com/search"),
        URL_PRODUCT_IMAGE_BASE("https://images.example.com/product/"),
        URL_PROMOTION_IMAGE_BASE("https://images.example.com/promotion/"),
        URL_EVENT_IMAGE_BASE("https://images.example.com/event/"),
        URL_PLACEHOLDER_IMAGE("https://images.example.com/placeholder.png"),
        HAS_MERCHANT_LOGIN("true"),
        HAS_FACEBOOK_LOGIN("true"),
        HAS_PRODUCT_VARIENTS("true"),
        HAS_ADOBE_ANALYTICS("false"),
        HAS_TEALIUM_ANALYTICS("false"),
        HAS_TOP_MENU_BAR_IN_LAYOUT("true");

        private final String value;

        ConfigKey(String value) {
            this.value = value;
        }
    }

    private static final String MERCHANT_ID = "CALVAFEN";
    private static final String API_KEY = "calvafen-api-key";
    private static final String BRAND = "CALVAFEN";
    private static final String FLAVOR = "CALVAFEN";
    private static final String DEEP_LINK_SCHEME = "com.calvafen";
    private static final boolean STORE_ASSOCIATE = false;
    private static final boolean ANDROID_PAY_NONCE = false;
    private static final boolean ANDROID_PAY_BRAINTREE = false;
    private static final boolean VARIANTS_REQUIRED = false;

    private AppConfig() {
    }

    public static String getValue(ConfigKey key) {
        return key.value;
    }

    public static boolean isEnabled(ConfigKey key) {
        return Boolean.parseBoolean(key.value);
    }

    public static String getMerchantId() {
        return MERCHANT_ID;
    }

    public static String getApiKey() {
        return API_KEY;
    }

    public static String getBrand() {
        return BRAND;
    }

    public static String getFlavor() {
        return FLAVOR;
    }

    public static String getDeepLinkScheme() {
        return DEEP_LINK_SCHEME;
    }

    /**
     * Store-associate builds send storeAssociate=true with their requests.
     */
    public static boolean isStoreAssociate() {
        return STORE_ASSOCIATE;
    }

    /**
     * Whether Android Pay pays with a Braintree nonce instead of the wallet's own token.
     */
    public static boolean isNonceEnabled() {
        return ANDROID_PAY_NONCE;
    }

    /**
     * Whether Android Pay is set up through Braintree.
     */
    public static boolean isAndroidPayEnabled() {
        return ANDROID_PAY_BRAINTREE;
    }

    public static boolean isVariantsEnabled() {
        return isEnabled(ConfigKey.HAS_PRODUCT_VARIENTS);
    }

    /**
     * Whether a product can only be bought once a variant of it is chosen.
     */
    public static boolean requiresVariants() {
        return VARIANTS_REQUIRED;
    }

    /**
     * Search results are grouped by variant group when variants are on, as layouts are.
     */
    public static boolean isGroupingEnabled() {
        return isVariantsEnabled();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
