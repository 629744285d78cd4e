package com.calvafen.mobile.consumer.product;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.PdpQuantityView;
import com.woodcraft.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Listener for clicking a button to add a product to the cart
 */
public class AddToCartListener implements View.OnClickListener {

    private static final CalvaFenLogger log = new CalvaFenLogger(AddToCartListener.class);
    private final Optional<VariantSelectionManager> variantOptional;
    private final Product product;
    private final AbstractStyledActivity activity;
    private View view;
    private PdpQuantityView quantityView;
    /**
     * Receives true when the cart change is accepted and false when it fails. It stays null when
     * the listing constructor is used.
     */
    private Response.Listener<Boolean> callback;

    /**
     * Builds a listener for when user presses the add to cart icon on a product listing.
     * @param variantSelectionManager Variant selector for the product.
     * @param activity Activity containing the product.
     * @param product Product instance selected.
     */
    public AddToCartListener(VariantSelectionManager variantSelectionManager,
                             AbstractStyledActivity activity,
                             Product product) {
        // This form leaves view, quantityView and callback null, so a click always adds one unit
        // and reports no result.
        variantOptional = Optional.fromNullable(variantSelectionManager);
        this.activity = activity;
        this.product = product;
    }

    /**
     * Builds a listener for when user presses the add to cart icon on a product detail page.
     * @param variantSelectionManager Variant selector for the product.
     * @param activity Activity containing the product.
     * @param product Product instance selected.
     * @param view View to animate as success is confirmed.
     * @param quantityView View indicating quantity provided by user.
     */
    public AddToCartListener(VariantSelectionManager variantSelectionManager,
                             AbstractStyledActivity activity,
                             Product product,
                             View view,
                             PdpQuantityView quantityView,
                             Response.Listener<Boolean> callback) {
        this.variantOptional = Optional.fromNullable(variantSelectionManager);
        this.activity = activity;
        this.product = product;
        this.view =view;
        this.quantityView = quantityView;
        this.callback = callback;
    }

    /**
     * When add-to-cart is disabled in the mobile config, the click opens the product page in a web
     * view and tracks it as navigation. Otherwise it adds to the cart.
     */
    @Override
    public void onClick(final View clickedView) {
        final AnalyticsHelper adobeTracker = CalvaFenApplication.getInstance().getAdobeTracker();

        if (MobileConfigManager.getInstance().getConfig().usesNativeCheckout()) {
            Product productToAdd = product;

            // Variant state is consulted only when variant selection is enabled and
            // variantOptional.isPresent() holds. In every other case the listing's own product is added.
            if (AppConfig.isVariantsEnabled() && variantOptional.isPresent()) {
                final VariantSelectionManager vsm = variantOptional.get();
                switch (vsm.getSelectionState()) {
                    case TOO_MANY_MATCHES:
                        // Several variants match the selected options; add the base product.
                        productToAdd = product;
                        break;

                    case OPTIONS_UNSELECTED:
                        // The user didn't select a variant for one of the 1 or more options the product
                        // provides.
                        final String missingOption = vsm.getUnselectedOptionTitles().get(0);
                        // Only the first unselected option title is named, even when several are
                        // missing. Nothing is added.
                        ToastUtils.showToast(
                                this.activity.getApplicationContext(),
                                clickedView.getResources().getString(
                                        R.string.ui_product_detail_variant_unselected_err,
                                        missingOption));

                        return;

                    case VARIANTS_NOT_SET:
                        // The variants have not been loaded yet.
                        log.debug("User tried to add item to cart without variants being loaded");

                        ToastUtils.showMessageRes(R.string.ui_product_detail_data_loading_err);

                        return;

                    case VARIANT_SELECTED:
                        // There's a uniquely matching product; select that one.
                        productToAdd = vsm.getMatchingVariants().get(0);

                        if (activity.getResources().getBoolean(R.bool.hasAddToCartAnimation)) {
                            if (view != null) {
                                // No animation is run for the added product.
                            }
                        }
                        break;

                    default:
                        log.fatal("Unknown variant selection state: " + vsm.getSelectionState());

                        ToastUtils.showGenericError();

                        return;
                }
            }

            // The product is stamped with its current cart quantity, or 0 when it isn't in the
            // cart yet, before the change request is made.
            final Product cartProduct = CartManager.findCartItem(productToAdd.getProductId());
            int quantity;
            if (cartProduct == null) {
                productToAdd.setQuantity(0);
            } else {
                productToAdd.setQuantity(cartProduct.getQuantity());
            }

            // The user's quantity is used only when the config shows a quantity selector and a
            // quantity view was supplied. Otherwise one unit is added.
            if (MobileConfigManager.getInstance().getConfig().getPdpLayout().isShowQuantity()
                    && quantityView != null) {
                quantity = quantityView.getQuantity();
            } else {
                quantity = 1;
            }

            // if call to add to cart fails then send false, otherwise true
            final Product finalProductToAdd = productToAdd;
            // Effectively final copies so the anonymous response listeners below can read them.
            final int finalQuantity = quantity;
            CartManager.changeQuantity(productToAdd, quantity, false, new Response.Listener<CartResponse>() {
                @Override
                public void onResponse(CartResponse response) {
                    // The confirmation is shown before the cart items are refreshed. A null
                    // response skips only the refresh, and the callback still gets true.
                    showAddedToCartMessage(clickedView, finalProductToAdd);

                    if (response != null) {
                        CartManager.updateCartItems(response.getCartItemList());
                    }

                    //sends add to cart client call
                    if (callback != null) {
                        callback.onResponse(true);
                    }
                }
            }, new ApiErrorListener2() {
                @Override
                public void onVolleyError(VolleyError volleyError) {
                    //sends add to cart failure call
                    if (callback != null) {
                        callback.onResponse(false);
                    }
                    Toast.makeText(activity.getApplicationContext(),clickedView.getResources()
                                    .getString(R.string.ui_misc_generic_err),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onApiError(ApiError apiError) {
                    // An API error with exactly this message counts as success. Local-cart mode is
                    // turned on, the cart is updated locally and the callback gets true.
                    if (apiError.getErrorMessage().equals("Method not implemented yet")) {
                        CalvaFenApplication.getInstance().localCartOnly = true;
                        showAddedToCartMessage(clickedView, finalProductToAdd);
                        // Must run before updateQuantity: oldQuantity keeps the cart quantity
                        // stamped above, while the new quantity is applied next.
                        finalProductToAdd.setOldQuantity(finalProductToAdd.getQuantity());
                        CartManager.updateQuantity(finalProductToAdd, finalQuantity);
                        //sends add to cart client call
                        if (callback != null) {
                            callback.onResponse(true);
                        }
                    } else {
                        // Any other API error shows the server's message text as is and reports
                        // false.
                        Toast.makeText(activity.getApplicationContext(), apiError.getErrorMessage(),
                                Toast.LENGTH_SHORT).show();
                        //sends add to cart failure call
                        if (callback != null) {
                            callback.onResponse(false);
                        }
                    }
                }
            });
        } else {
            // s.prop5 carries the product URL in the tracking context data.
            final Map<String, Object> contextData = new HashMap<>();
            contextData.put("s.prop5",
                    product.getProductUrl());

            adobeTracker.trackWithContext(
                    new TrackingEvent(
                            EventType.NAVIGATION,
                            AnalyticsEvent.WEB_LINK,
                            product.getProductUrl()),
                    contextData,
                    product);

            activity.startActivity(
                    WebViewActivity.createIntentWithScreen(
                            activity,
                            product.getProductUrl(),
                            false,
                            null,
                            "PRODUCT_WEB_VIEW",
                            false));
        }
    }

    /**
     * Rebuilding the options menu lets it reflect the changed cart before the toast appears.
     */
    private void showAddedToCartMessage(final View clickedView, final Product productToAdd) {
        activity.invalidateOptionsMenu();
        Toast.makeText(activity.getApplicationContext(), clickedView.getResources()
                        .getString(
                                R.string.ui_product_detail_added_to_cart_msg,
                                productToAdd.getTitle()),
                Toast.LENGTH_SHORT).show();
    }
}
