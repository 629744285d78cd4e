/*
 * Base type for the app's deep links. fromUri picks a subclass from the URI host, and each
 * subclass parses its own path, fragment or query parameters in its constructor. createIntent
 * turns a link into an Intent that opens its screen. toUri goes the other way by putting the
 * com.calvafen scheme in front of the subclass's buildPath. matchesActivity and getIconResId are
 * defaults that subclasses override.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.woodcraft.android.R;

public abstract class DeepLink {
    public static final DeepLink fromUri(Uri uri) {
        com.google.common.base.Preconditions.checkNotNull(uri);
        String resourceType = uri.getHost();
        if (resourceType == null) {
            return new MainLink();
        } else if (resourceType.equalsIgnoreCase("product")) {
            return new ProductLink(uri);
        } else if (resourceType.equalsIgnoreCase("products")) {
            return new ProductsLink(uri);
        } else if (resourceType.equalsIgnoreCase("promotion")) {
            return new PromotionLink(uri);
        } else if (resourceType.equalsIgnoreCase("search")) {
            return new SearchLink(uri);
        } else if (resourceType.equalsIgnoreCase("layout")) {
            return new LayoutLink(uri);
        } else if (resourceType.equalsIgnoreCase("event")) {
            return new EventLink(uri);
        } else if (resourceType.equalsIgnoreCase("url")) {
            return new UrlLink(uri);
        } else if (resourceType.equalsIgnoreCase("youtube")) {
            return new YoutubeLink(uri);
        } else if (resourceType.equalsIgnoreCase("storesearch")) {
            return new StoreSearchDrawerItem(uri);
        } else if (resourceType.equalsIgnoreCase("signin")) {
            // Branches that construct with no argument ignore the URI's path, query and fragment.
            return new SignInDrawerItem();
        } else if (resourceType.equalsIgnoreCase("signout")) {
            return new SignOutDrawerItem();
        } else if (resourceType.equalsIgnoreCase("signup")) {
            return new SignUpDrawerItem();
        } else if (resourceType.equalsIgnoreCase("orderhistory")) {
            return new OrderHistoryLink();
        } else if (resourceType.equalsIgnoreCase("paymentoptions")) {
            return new PaymentOptionsLink();
        } else if (resourceType.equalsIgnoreCase("shippingoptions")) {
            return new ShippingOptionsDrawerItem();
        } else if (resourceType.equalsIgnoreCase("wishlist")) {
            return new WishlistLink();
        } else if (resourceType.equalsIgnoreCase("notifications")) {
            return new NotificationsLink();
        } else if (resourceType.equalsIgnoreCase("licenses")) {
            return new LicensesLink();
        } else if (resourceType.equalsIgnoreCase("newproductsearch")) {
            return new NewProductSearchLink();
        } else if (resourceType.equalsIgnoreCase("category")) {
            return new CategoryLink(uri);
        } else if (resourceType.equalsIgnoreCase("cart")) {
            return new CartDrawerItem();
        } else if (resourceType.equalsIgnoreCase("instagram")) {
            return new InstagramLink();
        } else if (resourceType.equalsIgnoreCase("loyalty")) {
            return new LoyaltyLink();
        } else if (resourceType.equalsIgnoreCase("mycloset")) {
            return new MyClosetLink();
        } else if (resourceType.equalsIgnoreCase("scanbarcode")) {
            return new ScanBarcodeLink();
        } else if (resourceType.equalsIgnoreCase("inappratings")) {
            return new InAppRatingsLink();
        } else if (resourceType.equalsIgnoreCase("regionpicker")) {
            return new RegionPickerLink();
        } else {
            return new MainLink();
        }
    }

    /**
     * Turns a null host into "" so subclass constructors can call equalsIgnoreCase on the result
     * without a null check.
     */
    protected static final String getResourceType(Uri uri) {
        return com.google.common.base.Strings.nullToEmpty(uri.getHost());
    }

    /**
     * A URI with no fragment counts as "view". Subclasses compare this value with "save" to choose
     * an autosave variant.
     */
    protected static final String getFragment(Uri uri) {
        String fragment = uri.getFragment();
        if (fragment == null) return "view";
        else return fragment;
    }

    /**
     * Drops the leading slash when the path is longer than one character, so "/42" gives "42". The
     * paths "/" and "" are returned unchanged. A null path gives null, which the ID-based
     * subclasses reject.
     */
    protected static final String getPathValue(Uri uri) {
        if (uri.getPath() != null && uri.getPath().length() > 1) {
            return uri.getPath().substring(1);
        } else if (uri.getPath() != null) {
            return uri.getPath();
        } else return null;
    }

    /**
     * May return null when a subclass acts directly instead of opening a screen, as
     * InAppRatingsLink does.
     */
    public abstract Intent createIntent(Context context);

    public Uri toUri() {
        return Uri.parse("com.calvafen://" + buildPath());
    }

    protected abstract String buildPath();

    /**
     * By default no activity counts as already showing this link.
     */
    public boolean matchesActivity(Activity activity) { return false; }

    public int getIconResId() {
        return R.drawable.ic_gear_white;
    }
}
