/*
 * Fills a LinearLayout with the navigation drawer's item views. buildMenu reads colors, login
 * settings, checkout options, account URLs and text styles from MobileConfig and the current
 * session, then hands them to buildMenuItems. buildMenuItems works in one of two modes. With no
 * configured items it builds a fixed set of built-in items (home, sign in or out, categories,
 * cart, payment, shipping, order history), each gated by flags. Otherwise it creates one
 * NavigationMenuItemView per configured NavMenuItem, filtered by signed-in or signed-out
 * visibility. Built-in items have no click listener when the current activity is already that
 * screen. The account items go through LoginChecker and prefer a configured web URL over the
 * native screen.
 */
package com.calvafen.mobile.consumer.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.deeplink.DeepLink;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItem;
import com.calvafen.mobile.consumer.mobileconfig.menu.NavMenuItemVisibilityType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.ui.account.ManageAddressesActivity;
import com.calvafen.mobile.consumer.ui.account.ManageCardsActivity;
import com.calvafen.mobile.consumer.ui.account.OrderHistoryActivity;
import com.calvafen.mobile.consumer.ui.checkout.CartActivity;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.ui.search.CategoryBrowseActivity;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.views.NavigationMenuItemView;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless; every member is static. Each call only adds views, and nothing here removes existing
 * children from the layout, so a caller that rebuilds the menu must clear the layout first.
 */
public class NavMenuBuilder {

    /**
     * All config values and the login state are read once here. A change to them after the menu is
     * built is reflected only when the menu is built again.
     */
    public static void buildMenu(final Activity activity, final AnalyticsHelper analyticsHelper, final LinearLayout linearLayout, final MobileConfig mobileConfig, final Runnable logout, final Runnable onMenuItemClick) {
        List<NavMenuItem> navMenuItems = mobileConfig.getHamburgerMenuItems();
        final int primaryButtonColor = mobileConfig.getPrimaryButtonColor();
        // The icon color switches to the menu font color only when the merchant id equals this one
        // fixed value; otherwise the primary button color is used.
        final boolean hasIosColors = AppConfig.getMerchantId().equals("VINEYARDVINES890175");
        final int iconColor = hasIosColors ? mobileConfig.getIosMenuFontColor() : primaryButtonColor;
        // The sign in/out item appears if either merchant login or Facebook login is enabled.
        final boolean isLoginEnabled = AppConfig.isEnabled(AppConfig.ConfigKey.HAS_MERCHANT_LOGIN) ||
                AppConfig.isEnabled(AppConfig.ConfigKey.HAS_FACEBOOK_LOGIN);
        // Counts as logged in when isPresent() is true for either the session token or the account session
        // id.
        final boolean isLoggedIn = SessionManager.getToken().isPresent() || AccountApi.getSessionId().isPresent();

        final boolean hasCategoryBrowse = mobileConfig.hasCategoryBrowse();

        final boolean usesNativeCheckout = mobileConfig.usesNativeCheckout();
        final Optional<String> paymentInformationUrl = mobileConfig.getPaymentInformationUrl();
        final Optional<String> shippingAddressesUrl = mobileConfig.getShippingAddressesUrl();
        final Optional<String> orderHistoryUrl = mobileConfig.getOrderHistoryUrl();

        final TextStylesModel textStyles = mobileConfig.getMenuTextStyles();

        // The configured item list is passed on as is; an empty list selects the built-in menu in
        // buildMenuItems.
        buildMenuItems(activity, analyticsHelper, linearLayout, navMenuItems, iconColor, isLoginEnabled, isLoggedIn, logout,
                hasCategoryBrowse, usesNativeCheckout, paymentInformationUrl, shippingAddressesUrl, orderHistoryUrl, textStyles, onMenuItemClick);
    }

    /**
     * Callable directly with explicit values, which skips the config lookups in buildMenu. Items
     * are appended to linearLayout in the order they are built.
     */
    public static void buildMenuItems(final Activity activity, final AnalyticsHelper analyticsHelper, final LinearLayout linearLayout, final List<NavMenuItem> navMenuItems, int colorIcon, boolean isLoginEnabled, boolean isLoggedIn,
                                      Runnable logout, boolean hasCategoryBrowse, boolean usesNativeCheckout, Optional<String> paymentInformationUrl, Optional<String> shippingAddressesUrl, Optional<String> orderHistoryUrl, TextStylesModel textStyles, final Runnable onMenuItemClick) {
        // Figure out what class the activity is currently backed by
        final Class<? extends Activity> currentActivityClass = activity.getClass();

        // Hard-coded items, used when the mobile config has no menu items
        if (navMenuItems.isEmpty()) {

            // Exact class equality is used, so a subclass of MainActivity does not count as home
            // and its home item keeps a click listener.
            final boolean isHome = currentActivityClass == MainActivity.class;
            linearLayout.addView(createHomeItem(activity, colorIcon, isHome, textStyles));

            // Login/logout
            if (isLoginEnabled) {
                linearLayout.addView(createSignInOutItem(activity, colorIcon, isLoggedIn, logout, textStyles));
            }

            if (hasCategoryBrowse) {
                final boolean isCategoryBrowse = currentActivityClass == CategoryBrowseActivity.class;
                linearLayout.addView(createCategoriesItem(activity, colorIcon, isCategoryBrowse, textStyles));
            }

            // The account items require both native checkout and a logged-in user. For example,
            // with native checkout on and the user logged out, the menu is home, sign in (if
            // enabled), categories (if enabled) and cart.
            if (usesNativeCheckout) {
                final boolean isCart = currentActivityClass == CartActivity.class;
                linearLayout.addView(createCartItem(activity, colorIcon, isCart, textStyles));

                if (isLoggedIn) {
                    final boolean isManageCards = currentActivityClass == ManageCardsActivity.class;
                    linearLayout.addView(createPaymentItem(activity, colorIcon, isManageCards, paymentInformationUrl, textStyles));

                    final boolean isManageAddresses = currentActivityClass == ManageAddressesActivity.class;
                    linearLayout.addView(createShippingItem(activity, colorIcon, isManageAddresses, shippingAddressesUrl, textStyles));

                    final boolean isOrderHistory = currentActivityClass == OrderHistoryActivity.class;
                    linearLayout.addView(createOrderHistoryItem(activity, colorIcon, isOrderHistory, orderHistoryUrl, textStyles));
                }
            }
        }
        else {
            // Dynamically create items based on NavMenuItems activity passes in
            boolean currentActivityFound = false;
            // Config mode keeps the order of the configured list. Each view is bound to its item
            // together with the analytics helper and the shared click runnable.
            for(NavMenuItem item : navMenuItems) {
                NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
                itemView.setAnalyticsHelper(analyticsHelper);
                itemView.bind(item, activity, onMenuItemClick);
                itemView.setTextStyle(textStyles);

                // Only items where getDeepLinkUri().isPresent() is true are compared with the current
                // activity.
                if(item.getDeepLinkUri().isPresent()) {
                    // The item's deep link string is parsed into a DeepLink so it can be compared
                    // with the activity that is currently showing.
                    DeepLink itemDeepLink = DeepLink.fromUri(Uri.parse(item.getDeepLinkUri().get()));

                    // Every item with a deep link is checked, but only the first match changes
                    // currentActivityFound; any later matches take the other branch.
                    boolean matches = itemDeepLink.matchesActivity(activity);

                    // Only the first item matching the current activity is marked as found
                    if(!(matches && !currentActivityFound)) {
                        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
                    } else {
                        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
                        currentActivityFound = true;
                    }
                } else {
                    itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
                }
                // Check visibility : skip SIGNED_OUT items when logged in and SIGNED_IN items when logged out
                if(item.getVisibilityType().equals(NavMenuItemVisibilityType.SIGNED_OUT) && isLoggedIn) {
                    continue;
                }
                if(item.getVisibilityType().equals(NavMenuItemVisibilityType.SIGNED_IN) && !isLoggedIn) {
                    continue;
                }
                // Reached for items whose visibility type is neither SIGNED_OUT nor SIGNED_IN, and
                // for matching types that agree with the login state.
                linearLayout.addView(itemView);
            }
        }
    }

    /**
     * When isHome is true, no listener is set, so tapping home while on MainActivity does nothing.
     */
    private static NavigationMenuItemView createHomeItem(final Activity activity, final int colorIcon, boolean isHome, TextStylesModel textStylesModel) {
        final NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
        itemView.setTextResource(R.string.menu_drawer_home);
        itemView.setIconDrawableResource(R.drawable.ic_home_white);
        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        itemView.setTextStyle(textStylesModel);
        if (!isHome) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a new MainActivity with a plain intent that carries no flags.
                    activity.startActivity(new Intent(activity, MainActivity.class));
                }
            });
        }
        return itemView;
    }

    /**
     * The click handler uses the isLoggedIn value captured when the item was built, not the
     * session state at the time of the tap.
     */
    private static NavigationMenuItemView createSignInOutItem(final Activity activity, final int colorIcon, final boolean isLoggedIn, final Runnable logout, TextStylesModel textStylesModel) {
        final int menuTextResource;
        final int menuIconResource;
        // The text and icon are chosen together, so a logged-in user sees sign out and a
        // logged-out user sees sign in.
        if (isLoggedIn) {
            menuTextResource = R.string.menu_drawer_sign_out;
            menuIconResource = R.drawable.ic_log_out_white;
        } else {
            menuTextResource = R.string.menu_drawer_sign_in;
            menuIconResource = R.drawable.ic_log_in_white;
        }

        final NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
        itemView.setTextResource(menuTextResource);
        itemView.setIconDrawableResource(menuIconResource);
        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        itemView.setTextStyle(textStylesModel);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    // Logout clears rewards, the Facebook login, the cart id, the session token
                    // and customer groups. The caller's logout runnable runs after all of these,
                    // and the toast is shown last.
                    CartManager.setDollarRewards(new ArrayList<>());

                    // Logs out of Facebook even if the user signed in with merchant login only.
                    LoginManager.getInstance().logOut();
                    AccountApi.clearCartId();
                    SessionManager.clearToken();
                    CalvaFenApplication.getInstance().getCustomerGroups().clear();

                    // The caller's runnable runs after the session has been cleared, so it sees
                    // the logged-out state.
                    logout.run();
                    Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getString(R.string.successfully_logged_out), Toast.LENGTH_SHORT).show();

                } else {
                    // Tapping sign in only opens the login screen; the menu itself is not rebuilt
                    // here.
                    activity.startActivity(LoginActivity.newIntent(activity, false));
                }
            }
        });
        return itemView;
    }

    /**
     * Built only when hasCategoryBrowse is true, and it has no click action while
     * CategoryBrowseActivity is showing.
     */
    private static NavigationMenuItemView createCategoriesItem(final Activity activity, final int colorIcon, boolean isCategoryBrowse, TextStylesModel textStylesModel) {
        final NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
        itemView.setTextResource(R.string.menu_drawer_categories);
        itemView.setIconDrawableResource(R.drawable.ic_category);
        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        itemView.setTextStyle(textStylesModel);
        if (!isCategoryBrowse) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, CategoryBrowseActivity.class));
                }
            });
        }
        return itemView;
    }

    /**
     * Built only in native checkout mode, and it has no click action while CartActivity is
     * showing.
     */
    private static NavigationMenuItemView createCartItem(final Activity activity, final int colorIcon, boolean isCart, TextStylesModel textStylesModel) {
        final NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
        itemView.setTextResource(R.string.menu_drawer_cart);
        itemView.setIconDrawableResource(R.drawable.ic_cart_white);
        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        itemView.setTextStyle(textStylesModel);
        if (!isCart) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, CartActivity.class));
                }
            });
        }
        return itemView;
    }

    /**
     * Built only for logged-in native checkout users; there is no click action while
     * ManageCardsActivity is showing.
     */
    private static NavigationMenuItemView createPaymentItem(final Activity activity, final int colorIcon, boolean isManageCards, final Optional<String> paymentInformationUrl, TextStylesModel textStylesModel) {
        final NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
        itemView.setTextResource(R.string.menu_drawer_payment);
        itemView.setIconDrawableResource(R.drawable.ic_card_white);

        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        itemView.setTextStyle(textStylesModel);
        if (!isManageCards) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation happens only when LoginChecker.requireLogin returns false, so
                    // login is checked again at tap time.
                    if (!LoginChecker.requireLogin(activity)) {
                        // A configured payment URL opens in WebViewActivity with the
                        // "MANAGE_PAYMENT_CARDS" tag; without one, the native card screen opens.
                        if (paymentInformationUrl.isPresent()) {
                            Intent intent = WebViewActivity.createLoginIntent(activity, paymentInformationUrl.get(), "MANAGE_PAYMENT_CARDS");
                            activity.startActivity(intent);
                        } else {
                            activity.startActivity(ManageCardsActivity.createManageCardsIntent(activity));
                        }
                    }
                }
            });
        }
        return itemView;
    }

    /**
     * Follows the same pattern as the payment item, with a URL that opens the web view under the
     * "MANAGE_ADDRESSES" tag.
     */
    private static NavigationMenuItemView createShippingItem(final Activity activity, final int colorIcon, boolean isManageAddresses, final Optional<String> shippingAddressUrl, TextStylesModel textStylesModel) {
        final NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
        itemView.setTextResource(R.string.menu_drawer_shipping);
        itemView.setIconDrawableResource(R.drawable.ic_truck);
        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        itemView.setTextStyle(textStylesModel);
        if (!isManageAddresses) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginChecker.requireLogin(activity)) {
                        if (shippingAddressUrl.isPresent()) {
                            Intent intent = WebViewActivity.createLoginIntent(activity, shippingAddressUrl.get(), "MANAGE_ADDRESSES");
                            activity.startActivity(intent);
                        } else {
                            // Used only when no shipping URL is configured.
                            Intent intent = ManageAddressesActivity.createManageAddressesIntent(activity);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
        return itemView;
    }

    /**
     * Follows the same pattern as the payment item, with a URL that opens the web view under the
     * "ORDER_HISTORY" tag.
     */
    private static NavigationMenuItemView createOrderHistoryItem(final Activity activity, final int colorIcon, boolean isOrderHistory, final Optional<String> orderHistoryUrl, TextStylesModel textStylesModel) {
        final NavigationMenuItemView itemView = new NavigationMenuItemView(activity);
        itemView.setTextResource(R.string.menu_drawer_order_history);
        itemView.setIconDrawableResource(R.drawable.ic_history_white);
        itemView.applyColors(false, MobileConfigManager.getInstance().getConfig().getIosMenuFontColor());
        itemView.setTextStyle(textStylesModel);
        if (!isOrderHistory) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginChecker.requireLogin(activity)) {
                        if (orderHistoryUrl.isPresent()) {
                            Intent intent = WebViewActivity.createLoginIntent(activity, orderHistoryUrl.get(), "ORDER_HISTORY");
                            activity.startActivity(intent);
                        } else {
                            // Opens the native order history screen with a plain intent when no
                            // order history URL is configured.
                            Intent intent = new Intent(activity, OrderHistoryActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
        return itemView;
    }

}
