/*
 * Runs a guest checkout: it loads the products to buy from the launching intent or from
 * CartManager, lets the user choose delivery to an address or, when the mobile config allows it,
 * pickup at a store, collects a payment card, billing address and gift cards, and then submits the
 * order before opening the confirmation screen. Selections are kept in Optional fields and shared
 * with static CartManager fields, chiefly storePickupSelected, contactEmail and store. prepareCart
 * creates the server cart, and updateCartWithGiftCard only reworks a cart that already exists.
 * Each cart response goes through onCartUpdated, which loads the shipping methods and recomputes
 * totals through onShippingMethodChanged. Selections are saved to CheckoutManager in onPause and
 * to the instance-state bundle as Gson JSON, and reloaded in onCreate.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.CheckoutManager;
import com.calvafen.mobile.consumer.account.callback.CartCallback;
import com.calvafen.mobile.consumer.cart.ApiCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.gift.GiftMessageManager;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.model.ShippingMethodItem;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.StoreModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitGuestCartResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.account.AddressActivity;
import com.calvafen.mobile.consumer.ui.account.PaymentCardActivity;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.CheckoutTotalsView;
import com.calvafen.mobile.consumer.views.PaymentCardView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;
import com.calvafen.mobile.consumer.views.ShippingMethodSelectorView;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.List;

import org.json.JSONObject;

/**
 * Each Optional selection field is absent until the user picks that item, and validateCheckout
 * checks these fields before any submit path runs. Picker screens are started with request codes
 * that onActivityResult pairs back: 1 for the shipping address, 2 for the card and billing
 * address, and 5 for the store selector.
 */
public class GuestCheckoutActivity extends AbstractStyledActivity {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(
            GuestCheckoutActivity.class);
    /**
     * Intent extra keys built through qualify. createIntent sets only the single-product flag, and
     * sets it to false. The product JSON and quantity extras are read only when that flag is true.
     */
    private static final String EXTRA_SINGLE_PRODUCT_MODE = qualify("singleProductMode");
    private static final String EXTRA_PRODUCT_JSON = qualify("optProductJson");
    private static final String EXTRA_QUANTITY = qualify("quantity");
    /**
     * Only the store selector intent in launchStoreSelector receives this key, with the value
     * "select".
     */
    private static final String EXTRA_LAUNCH_MODE = qualify("launchMode");
    private ShippingMethodSelectorView shippingMethodSelector;
    private AddressView shippingAddressView;
    private AddressView storeAddressView;
    private AddressView billingAddressView;
    private PaymentCardView paymentCardView;
    private LinearLayout productSummaryList;

    /**
     * The four clickable areas get their listeners in showShippingAddressPicker and
     * bindBillingClicks, not in bindViews.
     */
    private View billingAddressClickableArea;
    private View shippingAddressClickableArea;
    private View shippingMethodClickableArea;
    private View paymentMethodClickableArea;

    private CheckoutTotalsView totalsView;

    //The list of products to display, could be composed of one or more
    private List<Product> productList = Lists.newArrayList();
    /**
     * giftCardView is the whole gift card section, and onCreate hides it when the config has no
     * gift cards. giftCardList holds the card rows that refreshGiftCards rebuilds.
     */
    private CardView giftCardView;
    private LinearLayout giftCardList;
    private Button confirmButton;
    //Current cart
    private Optional<CartResponse> guestCart = Optional.absent();

    /**
     * Set from request code 1, from the saved bundle, or from CheckoutManager. In address mode it
     * is also the destination sent with every cart request.
     */
    private Optional<CustomerAddressModel> shippingAddress = Optional.absent();
    /**
     * The card from request code 2. It may stay absent only when isOrderFreeOfCharge reports a
     * zero total.
     */
    private Optional<CustomerCardModel> paymentCard = Optional.absent();
    /**
     * While delivering to an address, an absent billing address means "same as shipping": both
     * placeOrderWithPayment and submitOrder then send shippingAddress in its place.
     */
    private Optional<CustomerAddressModel> billingAddress = Optional.absent();

    /**
     * Copied from each cart returned by placeOrderWithPayment. While it is false and the config
     * has order preview, placeOrderIfReady keeps sending the cart so the server can compute tax.
     */
    private boolean taxCalculationDone = false;
    /**
     * The chosen store's address in pickup mode. prepareCart sets it when a store is passed in and
     * clears it again if the server reports an error.
     */
    private Optional<CustomerAddressModel> storeAddress = Optional.absent();

    private View shippingAddressPlaceholder;

    private View paymentCardPlaceholder;

    private View billingAddressPlaceholder;
    /**
     * Ids of the last prepare, update and submit requests, kept only so onStop can cancel them.
     */
    private String prepareCartRequestId;
    private String updateCartRequestId;
    private String submitCartRequestId;
    /**
     * Grand total last computed by onShippingMethodChanged. submitOrder sends this field with the
     * order.
     */
    private BigDecimal orderTotal;
    /**
     * True only while the contact dialog calls submitOrder. It stops validateCheckout(true) from
     * opening the same dialog a second time.
     */
    private boolean awaitingContactInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before anything else, because restoreState, the shipping choice
        // setup and the renderers all write to these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_guest_checkout);
        bindViews();
        if (!MobileConfigManager.getInstance().getConfig().hasGiftCard()) {
            giftCardView.setVisibility(View.GONE);
        } else {
            giftCardView.setVisibility(View.VISIBLE);
        }
        // When this returns false, either the single-product JSON was missing or no products were
        // found and the activity is already finishing. Nothing else is set up in that case.
        if (loadProductsFromIntent()) {
            if (savedInstanceState != null) {
                // State is restored after bindViews because restoreState writes the restored
                // address and card into their views.
                restoreState(savedInstanceState);
            }
            renderProductSummaries();
            bindConfirmButton();
            setupShippingChoice();
            bindBillingClicks();
            refreshGiftCards();
            // A restored cart is shown without a new request. Otherwise, a cart response held by
            // CheckoutManager from an earlier visit brings back the saved selections. With
            // neither, no cart is prepared until the user picks an address or a gift card.
            if (guestCart.isPresent()) {
                onCartUpdated(guestCart.get());
            } else if (CheckoutManager.getCartResponse().isPresent()) {
                loadSavedCheckoutData();
            }
        }
    }

    /**
     * The picked store comes back through onActivityResult with request code 5.
     */
    private void launchStoreSelector() {
        final Intent intent = new Intent(this, StoresActivity.class);
        intent.putExtra(EXTRA_LAUNCH_MODE, "select");
        startActivityForResult(intent, 5);
    }

    /**
     * Always starts in address mode, because showShippingAddressPicker sets storePickupSelected to
     * false. The radio buttons switch modes only when the ship-to-store config is on. Otherwise
     * the whole store area is hidden and the mode never changes.
     */
    private void setupShippingChoice() {
        showShippingAddressPicker();
        if (getMobileConfig().hasShipStore()) {
            final View storeArea = findViewById(R.id.store_clickable_area);
            storeArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchStoreSelector();
                }
            });
            RadioButton homeRb = (RadioButton) findViewById(R.id.cb_home);
            RadioButton storeRb = (RadioButton) findViewById(R.id.cb_store);
            homeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Shipping methods depend on the destination, so the selector is reset
                        // with null when the mode changes. Methods fetched for the other
                        // destination are then no longer offered before a new cart arrives.
                        shippingMethodSelector.setShippingMethods(null);
                        showShippingAddressPicker();
                    }
                }
            });
            storeRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        shippingMethodSelector.setShippingMethods(null);
                        showStorePickup();
                    }
                }
            });
        } else {
            findViewById(R.id.ship_to_store_area).setVisibility(View.GONE);
        }
    }

    /**
     * Called from the store radio button and from both the success and error paths of prepareCart,
     * so the store row always reflects storeAddress. storeAddressView is looked up here rather
     * than in bindViews. The store area becomes visible and clickable only after this lookup, so
     * onActivityResult case 5 finds the view set.
     */
    private void showStorePickup() {
        // CartManager.storePickupSelected is true while store pickup is chosen and false while shipping to an
        // address (see showShippingAddressPicker). The rest of this class reads it to decide
        // whether the store or the shipping address is the delivery address.
        CartManager.storePickupSelected = true;
        findViewById(R.id.store_clickable_area).setVisibility(View.VISIBLE);
        findViewById(R.id.shipping_address_clickable_area).setVisibility(View.GONE);
        storeAddressView = (AddressView) findViewById(R.id.store_address);
        final View storeAddressPlaceholder = findViewById(R.id.store_address_placeholder);
        // With no store chosen yet, the placeholder takes the address view's place.
        if (storeAddress.isPresent()) {
            storeAddressView.setAddress(storeAddress.get());
            storeAddressPlaceholder.setVisibility(View.GONE);
            storeAddressView.setVisibility(View.VISIBLE);
        } else {
            storeAddressView.setVisibility(View.GONE);
            storeAddressPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The shipping method listener is registered here, and setupShippingChoice always calls this
     * method first. That means the listener is in place in store mode too. Calling this method
     * again only replaces the listeners with equivalent ones.
     */
    private void showShippingAddressPicker() {
        CartManager.storePickupSelected = false;
        findViewById(R.id.shipping_address_clickable_area).setVisibility(View.VISIBLE);
        findViewById(R.id.store_clickable_area).setVisibility(View.GONE);
        shippingMethodSelector.setOnSelectedShippingMethodChangedListener(new Runnable() {
            @Override
            public void run() {
                onShippingMethodChanged();
            }
        });
        shippingAddressClickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressPicker();
            }
        });
        shippingMethodClickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the method row opens the selector itself.
                shippingMethodSelector.performClick();
            }
        });
    }

    /**
     * Used in preview-order configs: once a silent validateCheckout(false) passes and tax has not
     * yet been calculated, the cart is sent through CheckoutManager so the server returns a taxed
     * cart. onShippingMethodChanged and the payment picker result both call this method, so it
     * runs as soon as the last missing selection arrives.
     */
    public void placeOrderIfReady(){
        if (getMobileConfig().hasPreviewOrder() && !this.taxCalculationDone &&
                validateCheckout(false)) {
            placeOrderWithPayment();
        }
    }

    /**
     * Relies on validateCheckout having confirmed that the cart, the selected method and the
     * destination exist, because the get() calls below assume they do. The progress view stays up
     * until one of the callbacks hides it.
     */
    private void placeOrderWithPayment() {
        showDefaultProgress();
        showProgressRes(R.string.ui_checkout_submitting_order_msg);
        final CartResponse cart = guestCart.get();

        final ShippingMethodModel shippingMethod = shippingMethodSelector.getSelectedShippingMethod().get();
        // Discount and reward are added as they are stored, so they lower the sum only when they
        // are negative. For example, 50.00 subtotal + 5.00 shipping + 4.125 tax − 10.00 discount −
        // 2.00 reward = 47.125, which HALF_EVEN at scale 2 turns into 47.12.
        final BigDecimal orderTotal = cart.getSubtotal().add(shippingMethod.getPrice())
                .add(shippingMethod.getTax()).add(cart.getDiscount()).add(CartManager.getRewardApplied())
                .setScale(2, RoundingMode.HALF_EVEN);

        final PaymentDataModel paymentData = new PaymentDataModel();
        paymentData.setPaymentCard(paymentCard.get());
        paymentData.setPaymentType(PaymentType.ENTERED_CARD);

        String email = null;
        if (CartManager.contactEmail.isPresent()) {
            email = CartManager.contactEmail.get();
        }
        // In address mode, a missing billing address falls back to the shipping address. In pickup
        // mode no fallback is applied.
        Optional<CustomerAddressModel> billingAddress = this.billingAddress;
        if (!billingAddress.isPresent() && !CartManager.storePickupSelected) {
            billingAddress = this.shippingAddress;
        }
        CartCallback callback = new CartCallback() {
            @Override
            public void onResult(CartResponse cart) {
                // The returned cart replaces the current one. If the server still has not
                // calculated tax, the methods are reset and the totals recomputed, which can call
                // placeOrderIfReady again.
                guestCart = Optional.of(cart);
                taxCalculationDone = cart.getTaxCalculationDone();
                if (!taxCalculationDone) {
                    shippingMethodSelector.setShippingMethods(null);
                    onShippingMethodChanged();
                }
                hideProgressView();
            }
        };
        ApiErrorListener2 errorListener = new ApiErrorListener2() {
            @Override
            public void onError(VolleyError error) {
                hideProgressView();
            }

            @Override
            public void onApiError(ApiError err) {
                hideProgressView();
            }
        };
        // The destination passed to CheckoutManager is the store's address in pickup mode and the
        // shipping address otherwise. The other arguments are the same in both branches.
        if (CartManager.storePickupSelected) {
            CheckoutManager.submitOrder(cart.getCartId(), cart.getSubTotal(),
                    Optional.of(cart.getDiscount()), new ShippingMethodItem(shippingMethod),
                    paymentData, billingAddress.get(), storeAddress.get(), CartManager
                            .getCartItems(), CartManager.getGiftCards(), callback, errorListener);
        } else {
            CheckoutManager.submitOrder(cart.getCartId(), cart.getSubTotal(),
                    Optional.of(cart.getDiscount()), new ShippingMethodItem(shippingMethod),
                    paymentData, billingAddress.get(), shippingAddress.get(),
                    CartManager.getCartItems(), CartManager.getGiftCards(), callback, errorListener);
        }
    }

    /**
     * Checks run in a fixed order, and each failure returns false. With warn set, the failure also
     * shows a toast. With warn false it is a silent probe, as used by placeOrderIfReady and the
     * contact dialog. The cart and method checks must stay ahead of isOrderFreeOfCharge, which
     * calls get() on both.
     */
    private boolean validateCheckout(boolean warn) {
        if (CartManager.storePickupSelected) {
            if (!storeAddress.isPresent()) {
                if (warn) {
                    // A missing store shows the same message as a missing shipping address.
                    ToastUtils.showMessageRes(R.string.ui_checkout_no_shipping_address_err);
                }
                return false;
            }
        } else {
            if (!shippingAddress.isPresent()) {
                if (warn) {
                    ToastUtils.showMessageRes(R.string.ui_checkout_no_shipping_address_err);
                }
                return false;
            }
        }

        if (!shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
            if (warn) {
                ToastUtils.showMessageRes(R.string.ui_checkout_no_shipping_method_err);
            }
            return false;
        }

        if (!guestCart.isPresent()) {
            if (warn) {
                LOG.warn("Tried onConfirmButtonClicked without optGuestCartModel");
                ToastUtils.showGenericError();
            }
            return false;
        }

        // A card is required unless the order totals exactly zero.
        if (!paymentCard.isPresent() && !isOrderFreeOfCharge()) {
            if (warn) {
                ToastUtils.showMessageRes(R.string.ui_checkout_no_payment_card_err);
            }
            return false;
        }

        // A free pickup order has no card and no address form, so an email and a phone are needed
        // instead. With warnings on, the dialog is shown and false is returned, and the dialog
        // submits the order itself later. Without warnings, both contact values must already be in
        // CartManager.
        if (CartManager.storePickupSelected && isOrderFreeOfCharge()) {
            if (warn && !awaitingContactInfo) {
                showContactInfoDialog();
                return false;
            }
            if (!CartManager.contactEmail.isPresent() || !CartManager.contactPhone.isPresent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the contact form in code: an email field and a phone field stacked vertically and
     * prefilled from CartManager. The positive button stores the values only when the email passes
     * AppConfig.isValidEmail and the phone is not empty. On either failure a toast is shown, and
     * the user has to confirm again to retry.
     */
    private void showContactInfoDialog() {
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText emailEd = new EditText(this);
        emailEd.setHint(R.string.ui_account_address_email_label);
        linearLayout.addView(emailEd);
        final EditText numberEd = new EditText(this);
        numberEd.setHint(R.string.view_edit_address_phone_label);
        linearLayout.addView(numberEd);
        if (CartManager.contactPhone.isPresent()) {
            numberEd.setText(CartManager.contactPhone.get());
        }
        if (CartManager.contactEmail.isPresent()) {
            emailEd.setText(CartManager.contactEmail.get());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.ui_customer_info_label)
                .setView(linearLayout)
                .setPositiveButton(R.string.ui_checkout_place_order_continue_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String email = emailEd.getText().toString();
                        final String number = numberEd.getText().toString();
                        if (AppConfig.isValidEmail(email)) {
                            CartManager.contactEmail = Optional.of(email);
                        } else {
                            Toast.makeText(GuestCheckoutActivity.this, R.string.ui_invalid_email, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!number.isEmpty()) {
                            CartManager.contactPhone = Optional.of(number);
                        } else {
                            Toast.makeText(GuestCheckoutActivity.this, R.string.ui_invalid_number, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The flag is raised around submitOrder so its validateCheckout(true)
                        // passes the contact step instead of reopening this dialog. Because the
                        // network request is asynchronous, the flag is lowered again right after
                        // the request is sent.
                        if (validateCheckout(false)) {
                            awaitingContactInfo = true;
                            submitOrder();
                            awaitingContactInfo = false;
                        }
                    }
                })
                .setNegativeButton(R.string.ui_login_check_login_dlg_neg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling leaves CartManager's contact values unchanged, so the next
                        // confirm opens the dialog again.
                        Toast.makeText(GuestCheckoutActivity.this, R.string.ui_checkout_no_email_address_err, Toast.LENGTH_LONG).show();
                    }
                }).show();
    }

    /**
     * Restores what onPause stored, with the contact email as the customer id. It then prepares a
     * cart so totals and shipping methods match the current items.
     */
    private void loadSavedCheckoutData() {
        billingAddress = CheckoutManager.getBillingAddress();
        shippingAddress = CheckoutManager.getShippingAddress();
        paymentCard = CheckoutManager.getPaymentCard();
        // The saved contact email replaces whatever CartManager held, including an absent value.
        CartManager.contactEmail = CheckoutManager.getContactEmail();
        if (shippingAddress.isPresent()) {
            shippingAddressView.setAddress(shippingAddress.get());
            shippingAddressPlaceholder.setVisibility(View.GONE);
        }
        if (paymentCard.isPresent()) {
            paymentCardView.setCard(paymentCard.get());
            paymentCardPlaceholder.setVisibility(View.GONE);
        }
        if (billingAddress.isPresent()) {
            billingAddressPlaceholder.setVisibility(View.GONE);
            billingAddressView.setAddress(billingAddress.get());
        }
        // All arguments are null: there is no gift card or coupon to roll back if the call fails,
        // and no store to apply.
        prepareCart(null, null, null, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each present selection is written as Gson JSON under its own key. Absent ones are left
        // out, so the containsKey checks in restoreState skip them.
        final Gson gson = new Gson();
        if (guestCart.isPresent()) {
            outState.putString("guestCartModel", gson.toJson(guestCart.get()));
        }
        if (shippingAddress.isPresent()) {
            outState.putString("shippingAddress", gson.toJson(shippingAddress.get()));
        }
        if (paymentCard.isPresent()) {
            outState.putString("paymentCard", gson.toJson(paymentCard.get()));
        }
        if (billingAddress.isPresent()) {
            outState.putString("billingAddress", gson.toJson(billingAddress.get()));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads the keys that onSaveInstanceState writes. The restored address and card are pushed
     * into their views and their placeholders hidden. The billing address is restored into its
     * field only.
     */
    private void restoreState(Bundle savedInstanceState) {

        final Gson gson = new Gson();
        if (savedInstanceState.containsKey("guestCartModel")) {
            guestCart = Optional.fromNullable(gson.fromJson(savedInstanceState
                            .getString("guestCartModel"),
                    CartResponse.class));
        }
        if (savedInstanceState.containsKey("shippingAddress")) {
            shippingAddress = Optional.fromNullable(gson
                    .fromJson(savedInstanceState.getString("shippingAddress"),
                            CustomerAddressModel.class));
            shippingAddressView.setAddress(shippingAddress.get());
            shippingAddressPlaceholder.setVisibility(View.GONE);
        }
        if (savedInstanceState.containsKey("paymentCard")) {
            paymentCard = Optional.fromNullable(gson
                    .fromJson(savedInstanceState.getString("paymentCard"),
                            CustomerCardModel.class));
            paymentCardView.setCard(paymentCard.get());
            paymentCardPlaceholder.setVisibility(View.GONE);
        }
        if (savedInstanceState.containsKey("billingAddress")) {
            billingAddress = Optional.fromNullable(gson
                    .fromJson(savedInstanceState.getString("billingAddress"),
                            CustomerAddressModel.class));
        }
    }

    /**
     * Caches every view that the rest of the class uses. It must run before restoreState and the
     * setup methods.
     */
    private void bindViews() {
        productSummaryList = (LinearLayout) findViewById(R.id.product_summary_list);
        confirmButton = (Button) findViewById(R.id.confirm_button);

        shippingMethodSelector =
                (ShippingMethodSelectorView) findViewById(R.id.shipping_methods_selector);
        billingAddressClickableArea = findViewById(R.id.billing_address_clickable_area);
        billingAddressView = (AddressView) findViewById(R.id.billing_address);

        shippingAddressView = (AddressView) findViewById(R.id.shipping_address);

        paymentCardView = (PaymentCardView) findViewById(R.id.payment_method);
        paymentMethodClickableArea = findViewById(R.id.payment_method_clickable_area);
        shippingMethodClickableArea = findViewById(R.id.shipping_method_clickable_area);
        shippingAddressClickableArea = findViewById(R.id.shipping_address_clickable_area);
        totalsView = (CheckoutTotalsView) findViewById(R.id.totals_view);

        shippingAddressPlaceholder = findViewById(R.id.shipping_address_placeholder);
        billingAddressPlaceholder = findViewById(R.id.billing_address_placeholder);
        paymentCardPlaceholder = findViewById(R.id.payment_card_placeholder);
        giftCardList = (LinearLayout) findViewById(R.id.gift_card_list);
        giftCardView = (CardView) findViewById(R.id.gift_card_view);
    }

    /**
     * In single-product mode, the product comes from a JSON extra and the quantity extra, which
     * defaults to 1. A missing JSON returns false without finishing the activity. Otherwise all of
     * CartManager's items are copied. After a true result, productList is not empty, which
     * renderProductSummaries and onCartUpdated rely on when they read its first element.
     */
    private boolean loadProductsFromIntent() {
        boolean success = false;
        boolean isSingleProductMode =
                getIntent().getBooleanExtra(EXTRA_SINGLE_PRODUCT_MODE, false);
        if (isSingleProductMode) {
            //Singular product summary
            JSONObject jsonProduct = getIntentJsonObject(EXTRA_PRODUCT_JSON);
            int quantity = getIntent().getIntExtra(EXTRA_QUANTITY, 1);
            if (jsonProduct == null) {
                return success;
            }
            Product product = new Product(jsonProduct);
            product.setQuantity(quantity);
            productList.add(product);
        } else {
            productList.addAll(CartManager.getCartItems());
        }

        if (productList.isEmpty()) {
            // An empty list closes the screen through finishWithMessage, and false is returned.
            finishWithMessage("Products not found");
        } else {
            success = true;
        }

        return success;
    }

    /**
     * Rebuilds the list from scratch: one applied row for each card in CartManager, then one blank
     * entry row at the end. It runs after every cart response and error, so the rows always match
     * CartManager's cards.
     */
    private void refreshGiftCards() {
        if (!MobileConfigManager.getInstance().getConfig().hasGiftCard()) {
            giftCardList.setVisibility(View.GONE);
        } else {
            giftCardList.setVisibility(View.VISIBLE);
            giftCardList.removeAllViews();
            final List<GiftCard> cards = CartManager.getGiftCards();
            for (GiftCard card : cards) {
                View view = createGiftCardView(card);
                giftCardList.addView(view);
            }
            View view = createGiftCardEntryView();
            giftCardList.addView(view);
        }
    }

    /**
     * Inflates one entry row and styles it through the MobileConfigManager styler. The PIN field
     * is hidden when the config makes it optional.
     */
    private View createGiftCardEntryView() {
        final ViewGroup entry = (ViewGroup) getLayoutInflater().inflate(R.layout
                .activity_checkout_gift_card, null);
        final MobileConfigManager mgr = MobileConfigManager.getInstance();
        mgr.getStyler().applyStyles(entry);
        final EditText etGiftCode = (EditText) entry.findViewById(R.id.et_gift_code);
        final EditText etGiftPin = (EditText) entry.findViewById(R.id.et_gift_pin);
        if (getMobileConfig().isGiftPinOptional()) {
            etGiftPin.setVisibility(View.GONE);
        }

        entry.findViewById(R.id.btn_apply_gift_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card number is always required. A PIN is required only when the config does
                // not make it optional.
                if (etGiftCode.getText() == null || etGiftCode.getText().toString().isEmpty()) {
                    ToastUtils.showMessage(getResources().getString(R.string.ui_checkout_gift_number_empty));
                } else if (!getMobileConfig().isGiftPinOptional() && (etGiftPin
                        .getText() == null || etGiftPin.getText().toString().isEmpty())) {
                    ToastUtils.showMessage(getResources().getString(R.string.ui_checkout_gift_pin_empty));
                } else {
                    String giftCardNum = etGiftCode.getText().toString();
                    // A number that CartManager already holds is rejected, so the same card is not
                    // applied twice.
                    GiftCard sameGiftCard = CartManager.findGiftCard(giftCardNum);
                    if (sameGiftCard != null) {
                        ToastUtils.showMessage(getResources().getString(R.string
                                .ui_checkout_gift_duplicate));
                    } else {
                        final GiftCard card = new GiftCard();
                        card.setCardNum(etGiftCode.getText().toString().trim());
                        if (etGiftPin.getText() != null) {
                            card.setCardPin(etGiftPin.getText().toString().trim());
                        } else {
                            card.setCardNum("");
                        }
                        // The card is added to CartManager before the cart is reworked.
                        // prepareCart and updateCartWithGiftCard remove it again if the server
                        // rejects it.
                        CartManager.addGiftCard(card);
                        bindNewGiftCard(entry, card);
                    }
                }
            }
        });

        return entry;
    }

    /**
     * Sends the new card list to the server, then turns the typed-in row into an applied row. A
     * fresh blank entry row is added after it.
     */
    private void bindNewGiftCard(View view, GiftCard card) {
        applyGiftCard(card);
        bindGiftCardView(view, card, true);
    }

    /**
     * Switches the row from the input frame to the applied frame. A balance is shown through
     * doubleValue, so a BigDecimal of 25.50 appears as "25.5". Rows without a balance hide that
     * text.
     */
    private void bindGiftCardView(final View entry, final GiftCard card, boolean showNewEntry) {
        TextView tvGiftNum = ((TextView) entry.findViewById(R.id.tv_gift_num));
        tvGiftNum.setText(card.getCardNum());

        entry.findViewById(R.id.gift_applied_frame).setVisibility(View.VISIBLE);
        entry.findViewById(R.id.gift_frame).setVisibility(View.GONE);

        if (card.getBalance() != null) {
            ((TextView) entry.findViewById(R.id.tv_gift_balance)).setText(String
                    .valueOf(card.getBalance().doubleValue()));
        } else {
            ((TextView) entry.findViewById(R.id.tv_gift_balance)).setVisibility(View.GONE);
        }

        // Only rows converted from a user's entry add a new blank entry row. Rows rebuilt by
        // refreshGiftCards skip this, because refreshGiftCards appends its own entry row.
        if (showNewEntry) {
            View newEntryView = createGiftCardEntryView();
            ViewStyler.applyBottomMargin(newEntryView, this);
            giftCardList.addView(newEntryView);
        }

        entry.findViewById(R.id.btn_discard_gift).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is removed from CartManager first, so applyGiftCard reworks the cart
                // with only the remaining cards. The row is then hidden rather than removed.
                CartManager.removeGiftCard(card);
                applyGiftCard(card);
                entry.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds an applied row for a card that CartManager already holds. It reuses the entry layout
     * and switches it straight to the applied state.
     */
    private View createGiftCardView(final GiftCard card) {
        final ViewGroup entry = (ViewGroup) getLayoutInflater().inflate(R.layout
                .activity_checkout_gift_card, null);
        bindGiftCardView(entry, card, false);
        return entry;
    }

    /**
     * An existing cart is updated in place. Without one, a new cart is prepared, which also
     * carries every card in CartManager.
     */
    private void applyGiftCard(GiftCard card) {
        if (guestCart.isPresent()) {
            updateCartWithGiftCard(card, null);
        } else {
            prepareCart(card, null, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists the selections and the contact email so that a later launch without a saved
        // bundle can reload them through loadSavedCheckoutData.
        CheckoutManager.setCheckoutState(guestCart, shippingAddress, paymentCard, billingAddress,
                CartManager.contactEmail);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any cart request still in flight, so that no callback touches this activity's
        // views after it stops.
        ApiClient.cancelRequests(prepareCartRequestId);
        ApiClient.cancelRequests(updateCartRequestId);
        ApiClient.cancelRequests(submitCartRequestId);
    }

    /**
     * Adds one row per product, built by CartActivity.createProductRow, and sums getTotalPrice.
     * The first product's currency is used for the sum. This local subtotal is shown until
     * onCartUpdated replaces it with the server's subtotal.
     */
    private void renderProductSummaries() {
        BigDecimal subTotal = BigDecimal.ZERO;
        for (Product product : productList) {
            final ViewGroup summaryRowView = CartActivity.createProductRow(product, this);
            ProductSummaryView summaryView = new ProductSummaryView(this);
            productSummaryList.addView(summaryRowView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            subTotal = subTotal.add(product.getTotalPrice());
        }
        totalsView.setProductsTotal(subTotal, productList.get(0).getCurrency());
    }

    /**
     * The card and the billing address are edited on the same screen, so both areas open the
     * payment picker.
     */
    private void bindBillingClicks() {
        paymentMethodClickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentPicker();
            }
        });
        billingAddressClickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentPicker();
            }
        });
    }

    private void bindConfirmButton() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });
        // The button is enabled here, once the products have loaded.
        confirmButton.setEnabled(true);
    }

    /**
     * An existing shipping address is opened for editing together with the contact email.
     * Otherwise a new-address form is opened. Both return on request code 1.
     */
    private void openAddressPicker() {
        if (shippingAddress.isPresent()) {
            startActivityForResult(AddressActivity.editAddressWithEmailIntent(this,
                    new AddressItem(shippingAddress.get()),
                    CartManager.contactEmail), 1);
        } else {
            startActivityForResult(AddressActivity.createAddressIntent(this, true), 1);
        }
    }

    private void openPaymentPicker() {
        //Billing address same as shipping to start with
        boolean sameAsShippingAddress = true;
        // In store pickup there is no shipping address to copy, so the billing form starts
        // separate from shipping.
        if (getMobileConfig().hasShipStore() && CartManager.storePickupSelected) {
            sameAsShippingAddress = false;
        }
        // Chooses among three intent variants: card and billing address, card only, or neither.
        // Each passes the same-as-shipping flag and the pickup flag, and each returns on request
        // code 2.
        if (paymentCard.isPresent()) {
            if (billingAddress.isPresent()) {
                startActivityForResult(PaymentCardActivity
                                .createIntent(this, new PaymentCardItem(paymentCard.get()),
                                        new AddressItem(billingAddress.get()),
                                        sameAsShippingAddress, CartManager.storePickupSelected),
                        2);
            } else {
                startActivityForResult(
                        PaymentCardActivity
                                .createIntent(this, new PaymentCardItem(paymentCard.get()),
                                        sameAsShippingAddress, CartManager.storePickupSelected), 2);
            }
        } else {
            startActivityForResult(
                    PaymentCardActivity.createIntent(this, sameAsShippingAddress, CartManager.storePickupSelected),
                    2);
        }
    }

    /**
     * Validates with warnings. submitOrder then runs the same checks again before sending.
     */
    private void onConfirmClicked() {
        if (validateCheckout(true)) {
            submitOrder();
        }
    }

    /**
     * Recomputes the totals from the current cart and the selected method. For example, 60.00
     * subtotal + 6.00 shipping + 4.20 tax − 5.00 discount + 0 reward gives a grand total of 65.20.
     * Gift card amounts are not added to this grand total. When the method has a gift card amount,
     * the cart's and the method's amounts are summed for display, so −20 and −5 show as −25.
     */
    public void onShippingMethodChanged() {
        if (!guestCart.isPresent()) {
            LOG.warn("Tried onShippingMethodChanged without optGuestCartModel");
        } else if (!shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
            totalsView.setTotalsPending();
            LOG.warn("Tried onShippingMethodChanged without selected shipping method");
        } else {
            ShippingMethodModel method =  shippingMethodSelector.getSelectedShippingMethod().get();
            orderTotal = guestCart.get().getSubtotal().add(method.getPrice())
                    .add(method.getTax());
            if (guestCart.get().getDiscount() != null) {
                orderTotal = orderTotal.add(guestCart.get().getDiscount());
            }
            orderTotal = orderTotal.add(CartManager.getRewardApplied());

            if (method.getGiftCardAppliedTotal() != null) {
                BigDecimal apiGiftAdjustment = guestCart.get().getGiftCardAppliedTotal()
                        .add(method.getGiftCardAppliedTotal());
                totalsView.setGiftCardTotal(apiGiftAdjustment, method.getCurrencyCode());
            }
            totalsView.setShippingTotal(method.getPrice(), method.getCurrencyCode());
            totalsView.setTaxTotal(method.getTax(), method.getCurrencyCode());
            totalsView.setGrandTotal(orderTotal, method.getCurrencyCode());
            // Each fully priced method change may trigger the preview order.
            placeOrderIfReady();
        }
    }

    /**
     * Uses the same sum as onShippingMethodChanged but also adds both gift card amounts. For
     * example, 30 + 5 shipping + 0 tax − 5 method gift card − 30 cart gift card = 0, which counts
     * as free. The comparison uses doubleValue, and only an exact zero returns true, so a negative
     * sum returns false. The caller must ensure that a cart and a selected method exist.
     */
    private boolean isOrderFreeOfCharge() {
        final ShippingMethodModel method = shippingMethodSelector.getSelectedShippingMethod().get();
        BigDecimal orderTotal = guestCart.get().getSubtotal().add(method.getPrice())
                .add(method.getTax());
        if (guestCart.get().getDiscount() != null) {
            orderTotal = orderTotal.add(guestCart.get().getDiscount());
        }
        orderTotal = orderTotal.add(CartManager.getRewardApplied());

        if (method.getGiftCardAppliedTotal() != null) {
            orderTotal = orderTotal.add(method.getGiftCardAppliedTotal());
        }
        if (guestCart.get().getGiftCardAppliedTotal() != null) {
            orderTotal = orderTotal.add(guestCart.get().getGiftCardAppliedTotal());
        }
        if (orderTotal.doubleValue() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Asks the server for a new cart for the session with no cart id, sending every item, coupon,
     * promo code and gift card in CartManager. The gift card and coupon arguments are used only to
     * roll them back if the call fails. When a store is given, addressItem must be given too,
     * because its address is read.
     */
    private void prepareCart(final GiftCard card, final String couponCode,
                             final StoreModel store, final AddressItem addressItem) {
        CustomerAddressModel shippingAddress = null;
        // In pickup mode the destination is the address passed in, and it stays null when none is
        // passed. In address mode it is the chosen shipping address, if any.
        if (CartManager.storePickupSelected) {
            if (addressItem != null) {
                shippingAddress = addressItem.getAddress();
            }
        } else if (this.shippingAddress.isPresent()) {
            shippingAddress = this.shippingAddress.get();
        }

        // The contact email, when known, serves as the customer id.
        String customerId = null;
        if (CartManager.contactEmail.isPresent()) {
            customerId = CartManager.contactEmail.get();
        }

        // The chosen store is shown before the request returns. The success handler applies it
        // again, and the error handler takes it back.
        if (CartManager.storePickupSelected && store != null) {
            CartManager.store = store;
            this.storeAddress = Optional.of(addressItem.getAddress());
            showStorePickup();
        }
        showDefaultProgress();

        prepareCartRequestId = ApiRequestFactory.prepareCartForSession(null, null,
                new PrepareCartRequest(null, null, null, CartManager.getCartItems(),
                        Optional.fromNullable(shippingAddress), CartManager.getCouponCodes(),
                        CartManager.getOneTimePromoCodes(), CartManager.getGiftCards(), customerId,
                        Optional.fromNullable(GiftMessageManager.getMessage()),
                        Optional.fromNullable(CalvaFenApplication.getInstance()
                                .getInstallationId())),
                new Response.Listener<CartResponse>() {
                    @Override
                    public void onResponse(CartResponse response) {
                        ApiRequestFactory.logPayload(response, "callPrepareCartResponse");
                        if (CartManager.storePickupSelected && store != null) {
                            CartManager.store = store;
                            GuestCheckoutActivity.this.storeAddress = Optional.of(addressItem
                                    .getAddress());
                            showStorePickup();
                        }
                        // The response goes to CartManager before onCartUpdated, and the gift card
                        // rows are rebuilt from CartManager's updated state.
                        CartManager.setCartResponse(response);
                        CartManager.applyPriceAdjustments(response.getProductPriceAdjustments());
                        onCartUpdated(response);
                        refreshGiftCards();
                        hideProgressView();
                    }
                }, new ApiCallback() {
                    @Override
                    public void onSuccess(ApiError error) {
                        if (CartManager.storePickupSelected && store != null) {
                            CartManager.store = null;
                            GuestCheckoutActivity.this.storeAddress = Optional.absent();
                            showStorePickup();
                        }
                        ToastUtils.showToast(GuestCheckoutActivity.this, error.getErrorMessage());
                        CartManager.removeGiftCard(card);
                        CartManager.removeCouponCode(couponCode);
                        refreshGiftCards();
                        hideProgressView();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showGenericErrorIn(GuestCheckoutActivity.this.getApplicationContext());
                        CartManager.removeGiftCard(card);
                        CartManager.removeCouponCode(couponCode);
                        refreshGiftCards();
                        hideProgressView();
                    }
                });
    }

    /**
     * Reworks the existing cart, using its id and session, with CartManager's current items,
     * coupons and gift cards. Nothing happens without a cart. It is used both for gift card
     * changes and, with null arguments, after a new shipping address is picked.
     */
    private void updateCartWithGiftCard(final GiftCard card, final String couponCode) {
        if (guestCart.isPresent()) {
            CustomerAddressModel shippingAddress = null;
            // The destination is the chosen store's address in pickup mode and the shipping
            // address otherwise. It stays null when neither is set.
            if (CartManager.storePickupSelected) {
                if (storeAddress.isPresent()) {
                    shippingAddress = storeAddress.get();
                }
            } else if (this.shippingAddress.isPresent()) {
                shippingAddress = this.shippingAddress.get();
            }

            String customerId = null;
            if (CartManager.contactEmail.isPresent()) {
                customerId = CartManager.contactEmail.get();
            }
            showDefaultProgress();
            updateCartRequestId = ApiRequestFactory.prepareCart(
                    new PrepareCartRequest(Optional.of(guestCart.get().getCartId()),
                            Optional.of(guestCart.get().getSession()), null,
                            CartManager.getCartItems(),
                            Optional.fromNullable(shippingAddress), CartManager.getCouponCodes(),
                            CartManager.getOneTimePromoCodes(), CartManager.getGiftCards(),
                            customerId, Optional.fromNullable(GiftMessageManager.getMessage()),
                            Optional.fromNullable(CalvaFenApplication.getInstance()
                                    .getInstallationId())),
                    new Response.Listener<CartResponse>() {
                        @Override
                        public void onResponse(CartResponse response) {
                            ApiRequestFactory.logPayload(response, "callUpdateCartResponse");
                            CartManager.setCartResponse(response);
                            CartManager.applyPriceAdjustments(response.getProductPriceAdjustments());
                            // Unlike prepareCart's handler, this one also copies the gift card
                            // balances from the response into CartManager, so the rebuilt rows can
                            // show them.
                            CartManager.applyGiftCardBalances(response);
                            refreshGiftCards();
                            hideProgressView();
                            onCartUpdated(response);
                        }
                    }, new ApiCallback() {
                        @Override
                        public void onSuccess(ApiError error) {
                            // The server rejected the update: the triggering gift card and coupon
                            // are removed from CartManager and the rows rebuilt without them.
                            ToastUtils.showToast(GuestCheckoutActivity.this, error.getErrorMessage());
                            CartManager.removeGiftCard(card);
                            CartManager.removeCouponCode(couponCode);
                            refreshGiftCards();
                            hideProgressView();
                        }

                        @Override
                        public void onFailure() {
                            ToastUtils.showGenericErrorIn(GuestCheckoutActivity.this.getApplicationContext());
                            CartManager.removeGiftCard(card);
                            refreshGiftCards();
                            CartManager.removeCouponCode(couponCode);
                            hideProgressView();
                        }
                    });
        }
    }

    /**
     * Stores the cart and shows its subtotal, discount, gift card and reward totals in the first
     * product's currency. It then loads the cart's shipping methods and recomputes the totals that
     * depend on the method.
     */
    public void onCartUpdated(com.calvafen.mobile.consumer.predictspringapi.gsonapimodels
                                      .CartResponse cart) {
        guestCart = Optional.fromNullable(cart);
        final Currency currency = productList.get(0).getCurrency();
        totalsView.setProductsTotal(cart.getSubtotal(), currency);
        totalsView.setDiscountsTotal(cart.getDiscount(), currency);
        totalsView.setGiftCardTotal(cart.getGiftCardAppliedTotal(), currency);
        totalsView.setRewardsTotal(cart.getRewardApplied(), currency);
        shippingMethodSelector.setShippingMethods(cart.getShippingMethodList());
        if (shippingMethodSelector.getSelectedShippingMethod() != null) {
            onShippingMethodChanged();
        }
    }

    /**
     * Validates with warnings, which may open the contact dialog instead of sending. The get()
     * calls below depend on the cart and method checks having passed.
     */
    private void submitOrder() {
        if (!validateCheckout(true)) {
            return;
        }
        showProgressRes(R.string.ui_checkout_submitting_order_msg);
        final CartResponse cart = guestCart.get();

        final ShippingMethodModel shippingMethod = shippingMethodSelector.getSelectedShippingMethod().get();
        final BigDecimal orderTotal = cart.getSubtotal().add(shippingMethod.getPrice())
                .add(shippingMethod.getTax()).add(cart.getDiscount())
                .setScale(2, RoundingMode.HALF_EVEN);

        final PaymentDataModel paymentData = new PaymentDataModel();
        // Payment data carries a card only when one was chosen. A free order goes out with an
        // empty PaymentDataModel.
        if (paymentCard != null && paymentCard.isPresent()) {
            paymentData.setPaymentCard(paymentCard.get());
            paymentData.setPaymentType(PaymentType.ENTERED_CARD);
        }
        Optional<CustomerAddressModel> billingAddress = this.billingAddress;
        String customerId = null;
        if (CartManager.contactEmail.isPresent()) {
            customerId = CartManager.contactEmail.get();
        }

        // Despite its name, this local holds the delivery address: the store's address in pickup
        // mode and the shipping address otherwise. In address mode the billing address falls back
        // to the shipping address when none was chosen.
        Optional<CustomerAddressModel> storeAddress = null;
        if (CartManager.storePickupSelected) {
            if (this.storeAddress.isPresent()) {
                storeAddress = this.storeAddress;
            }
        } else {
            if (this.shippingAddress.isPresent()) {
                storeAddress = this.shippingAddress;
            }
            if (!this.billingAddress.isPresent()) {
                billingAddress = this.shippingAddress;
            }
        }

        // The request carries the cart id and session, the items, the payment, the addresses, the
        // selected method's id, the coupons, promo codes and gift cards, the customer id, the gift
        // message, the installation id, and the orderTotal field that onShippingMethodChanged last
        // set.
        final SubmitCartRequest request =
                new SubmitCartRequest(Optional.of(cart.getCartId()), Optional.of(cart.getSession()),
                        CartManager.getCartItems(),
                        paymentData, billingAddress, storeAddress, shippingMethodSelector
                        .getSelectedShippingMethod().get().getShippingMethodId(),
                        CartManager.getCouponCodes(), CartManager.getOneTimePromoCodes(),
                        CartManager.getGiftCards(),
                        customerId, Optional.fromNullable(GiftMessageManager.getMessage()),
                        Optional.fromNullable(CalvaFenApplication.getInstance().getInstallationId()),
                        this.orderTotal);
        // CartManager's session id is set to the contact email, or to null, before the request is
        // sent.
        CartManager.sessionId = customerId;
        submitCartRequestId = ApiRequestFactory.submitCartWithId(
                Optional.of(guestCart.get().getSession()), request,
                new Response.Listener<SubmitGuestCartResponse>() {
                    @Override
                    public void onResponse(SubmitGuestCartResponse response) {
                        ApiRequestFactory.logPayload(response, "callSubmitCartResponse");
                        // The saved checkout state is reset only once the server accepts the
                        // order.
                        CheckoutManager.resetCheckoutState();
                        onOrderSubmitted(response);
                    }
                }, new ApiErrorListener2() {
                    @Override
                    protected void onApiError(ApiError err) {
                        ApiRequestFactory.logPayload(err, "callSubmitCartError");
                        String code = err.getErrorCode();
                        // The server sent back the current cart items with this error code. They
                        // replace CartManager's items and the screen closes. The error message is
                        // still shown.
                        if (code != null && code.equals("GO_TO_CART")) {
                            //Need to refresh the cart
                            CartManager.updateCartItems(err.getCartItems());
                            GuestCheckoutActivity.this.finish();
                        }
                        ToastUtils.showMessage(err.getErrorMessage());
                        hideProgressView();
                    }

                    @Override
                    protected void onFailure() {
                        ToastUtils.showGenericError();
                        hideProgressView();
                    }
                });
    }

    /**
     * Runs after a successful submit. The delivery address, method and card type are copied into
     * CartManager, the purchase is tracked, and the confirmation screen opens before the cart is
     * cleared and this activity finishes.
     */
    private void onOrderSubmitted(SubmitGuestCartResponse response) {
        final ShippingMethodModel shippingMethod = shippingMethodSelector.getSelectedShippingMethod().get();
        // When the config always prompts for the CVV, the code kept on the card is blanked.
        if (getMobileConfig().promptsCvvAlways()) {
            if (paymentCard != null && paymentCard.isPresent()) {
                paymentCard.get().setCvc("");
            }
        }

        // The tracked total leaves out discounts: 40.00 + 5.00 shipping + 3.255 tax = 48.255,
        // which HALF_EVEN rounds to 48.26 because the preceding digit is odd.
        BigDecimal orderTotalRequest = guestCart.get().getSubtotal().add(shippingMethod.getPrice())
                        .add(shippingMethod.getTax()).setScale(2, RoundingMode.HALF_EVEN);
        if (CartManager.storePickupSelected) {
            CartManager.shippingAddress = storeAddress.get();
        } else {
            CartManager.shippingAddress = shippingAddress.get();
        }

        CartManager.shippingMethod = shippingMethod;
        // cartId holds the literal "other" unless a card was used, in which case it is set to the
        // card's type below.
        CartManager.cartId = "other";

        String cardInfo;

        if (paymentCard != null && paymentCard.isPresent()) {
            String cardNum = paymentCard.get().getNumber();
            // Only the last four digits are kept: "4111111111111111" becomes "XXXX-1111". A free
            // order without a card shows "OTHER".
            cardInfo = "XXXX-" + cardNum.substring(paymentCard.get().getNumber().length() - 4);
            CartManager.cartId = paymentCard.get().getType();
        } else {
            cardInfo = "OTHER";
        }
        getActivityTracker().trackPurchase(productList, response.getOrderId(),
                orderTotalRequest,
                shippingMethod.getTax(), shippingMethod.getPrice(), false);

        // The intent is built after CartManager.shippingAddress is set, because it reads that
        // address. clearCart runs only after the next screen has been started.
        final Intent intent = OrderConfirmationActivity
                .createIntent(this, CartManager.shippingAddress,
                        cardInfo, response.getOrderId());
        getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION,
                AnalyticsEvent.PLACED_ORDER_THANK_YOU));
        startActivity(intent);
        CartManager.clearCart();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Dispatches on the request codes used by the three pickers. Any other code goes to the
        // superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // A new shipping address also brings the contact email back from the address
                    // form. When a card is already chosen without its own billing address, the
                    // billing address is copied from the new shipping address.
                    shippingAddress = Optional.fromNullable(AddressActivity
                            .getAddressFromIntent(data).getAddress());
                    shippingAddressView.setAddress(shippingAddress.get());
                    shippingAddressPlaceholder.setVisibility(View.GONE);
                    CartManager.contactEmail =
                            Optional.fromNullable(AddressActivity.getEmailFromIntent(data));
                    if (paymentCard.isPresent()) {
                        if (!billingAddress.isPresent()) {
                            billingAddress = shippingAddress;
                            billingAddressView.setAddress(billingAddress.get());
                            billingAddressPlaceholder.setVisibility(View.GONE);
                        }
                    }
                    //Update cart
                    if (guestCart.isPresent()) {
                        updateCartWithGiftCard((GiftCard) null, (String) null);
                    } else {
                        prepareCart(null, null, null, null);
                    }
                }
                break;
            case 2:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    CustomerCardModel card =
                            PaymentCardActivity.getCardFromIntent(data).getCard();
                    // The payment id is cleared before the card is stored, so the card is sent as
                    // one entered by hand.
                    card.setPaymentId(null);
                    paymentCard = Optional.fromNullable(card);
                    paymentCardView.setCard(paymentCard.get());
                    billingAddressPlaceholder.setVisibility(View.GONE);
                    // In pickup mode there is no address form, so the contact email comes from the
                    // payment screen instead.
                    if (CartManager.storePickupSelected) {
                        CartManager.contactEmail = Optional.fromNullable(
                                PaymentCardActivity.getEmailFromIntent(data));
                    }
                    // A separate billing address is stored. When billing matches shipping, the
                    // field is left absent so that submit falls back to the shipping address, and
                    // the view shows the shipping address when there is one.
                    if (!PaymentCardActivity.isBillingSameAsShipping(data)) {
                        billingAddress =
                                Optional.fromNullable(PaymentCardActivity
                                        .getBillingAddressFromIntent(data).getAddress());
                        billingAddressView.setAddress(billingAddress.get());
                    } else {
                        if (!CartManager.storePickupSelected && shippingAddress.isPresent()) {
                            billingAddressView.setAddress(shippingAddress.get());
                        }
                        //Point to shipping address:
                        billingAddress = Optional.absent();
                    }

                    paymentCardPlaceholder.setVisibility(View.GONE);
                    // A newly chosen card may complete the selections needed for the preview
                    // order.
                    placeOrderIfReady();
                }
                break;
            case 5:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // The same store JSON is parsed twice: once as a StoreModel and once as an
                    // address. The store's name goes into the first name, and the last name is
                    // cleared, so the address view shows the store name.
                    String json = data.getBundleExtra("store").getString("storeModel");
                    CartManager.store = new Gson().fromJson(json, StoreModel.class);
                    if (CartManager.store != null) {

                        CustomerAddressModel customerAddress =
                                new Gson().fromJson(json, CustomerAddressModel.class);
                        customerAddress.setFirstName(CartManager.store.getName());
                        customerAddress.setLastName("");

                        storeAddressView.setAddress(customerAddress);
                        // Preparing a cart with the store applies the pickup destination and shows
                        // the store row once the server accepts it.
                        prepareCart(null, null, CartManager.store,
                                new AddressItem(customerAddress));
                    } else {
                        ToastUtils.showMessageRes(R.string.ui_checkout_store_selection_error);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getScreenName() {
        return "CHECKOUT";
    }

    /**
     * Opens checkout for CartManager's items, never in single-product mode.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, GuestCheckoutActivity.class);
        intent.putExtra(EXTRA_SINGLE_PRODUCT_MODE, false);
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is tracked as a cancelled checkout. The default handling then still
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION,
                    AnalyticsEvent.CANCEL_CHECKOUT));
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up button, is tracked as a cancelled checkout before
        // the default handling runs.
        getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION,
                AnalyticsEvent.CANCEL_CHECKOUT));
        return super.onOptionsItemSelected(item);
    }
}
