/*
 * Runs a one-screen Android Pay checkout. onCreate collects the products and the masked wallet's
 * shipping address, then prepareCart asks the backend for a guest cart. Its response fills the
 * totals and the shipping method list, and each method change recomputes orderTotal. The confirm
 * button loads the full wallet, whose result in onActivityResult feeds submitOrder, and a
 * successful submit ends in onOrderSubmitted. cart, orderTotal, productList and shippingAddress
 * are shared along this path, and pendingRequest tracks the backend call in flight so onStop can
 * cancel it and onStart can restart the prepare.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Wallet;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.androidpay.AndroidPayHelper;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.gift.GiftMessageManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitGuestCartResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.views.AddressView;
import com.calvafen.mobile.consumer.views.CheckoutTotalsView;
import com.calvafen.mobile.consumer.views.ShippingMethodSelectorView;
import com.woodcraft.android.R;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Confirms an Android Pay purchase of the cart, or of one product, from the masked wallet. The
 * wallet's shipping address prepares a guest cart, whose shipping methods the user picks from.
 * Confirming requests the full wallet and submits the cart with its payment data.
 */
public class WalletConfirmationActivity extends AbstractStyledActivity {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(WalletConfirmationActivity.class);

    /**
     * Extra keys go through qualify. The product extra holds the product's JSON as a string, and
     * its presence alone selects single-product mode.
     */
    private static final String EXTRA_MASKED_WALLET = qualify("maskedWallet");
    private static final String EXTRA_PRODUCT_JSON = qualify("productJson");
    private static final String EXTRA_QUANTITY = qualify("quantity");

    /**
     * Request code handed to loadFullWallet and matched in onActivityResult; any other code goes
     * to the superclass.
     */
    private static final int FULL_WALLET_REQUEST = 1002;

    private MaskedWallet maskedWallet;
    /**
     * Items to buy, filled once in onCreate and sent unchanged with both the prepare and the
     * submit request.
     */
    private final List<Product> productList = new ArrayList<>();
    private boolean singleProductMode;
    private CustomerAddressModel shippingAddress;
    /**
     * Absent until the prepare response arrives; while it is absent, the totals stay pending and
     * confirming is refused.
     */
    private Optional<CartResponse> cart = Optional.absent();
    /**
     * Set only by onShippingMethodChanged from the current cart and method, then sent with the
     * submit request and with the purchase tracking.
     */
    private BigDecimal orderTotal;
    private GoogleApiClient apiClient;
    private ShippingMethodSelectorView shippingMethodSelector;
    private CheckoutTotalsView totalsView;
    /**
     * Id of the prepare or submit call in flight, or null; onStop cancels it and clears it.
     */
    private String pendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_confirmation);

        // Without a masked wallet nothing can be shown or paid, so the screen finishes before
        // apiClient is built; onStart and onStop then skip the client because it stays null.
        maskedWallet = getIntent().getParcelableExtra(EXTRA_MASKED_WALLET);
        if (maskedWallet == null) {
            finishWithMessage("Missing masked wallet");
            return;
        }
        singleProductMode = getIntent().hasExtra(EXTRA_PRODUCT_JSON);
        if (singleProductMode) {
            JSONObject productJson = getIntentJsonObject(EXTRA_PRODUCT_JSON);
            if (productJson == null) {
                return;
            }
            Product product = new Product(productJson);
            // The quantity extra defaults to 1 when it is absent.
            product.setQuantity(getIntent().getIntExtra(EXTRA_QUANTITY, 1));
            productList.add(product);
        } else {
            // Copies the cart's items as they are at this point; later cart changes do not reach
            // this list.
            productList.addAll(CartManager.getCartItems());
        }
        // An empty product list also finishes here, again before apiClient exists.
        if (productList.isEmpty()) {
            finishWithMessage("Products not found");
            return;
        }

        // This address from the masked wallet is used for the prepare, the submit and the
        // confirmation screen.
        shippingAddress = AndroidPayHelper.toCustomerAddress(maskedWallet.getBuyerShippingAddress());
        ((AddressView) findViewById(R.id.shipping_address)).setAddress(shippingAddress);
        ((TextView) findViewById(R.id.email)).setText(maskedWallet.getEmail());

        totalsView = (CheckoutTotalsView) findViewById(R.id.totals_view);
        // Totals show as pending until a cart and a shipping method are both known.
        totalsView.setTotalsPending();
        shippingMethodSelector = (ShippingMethodSelectorView) findViewById(R.id.shipping_methods_selector);
        shippingMethodSelector.setOnSelectedShippingMethodChangedListener(new Runnable() {
            @Override
            public void run() {
                onShippingMethodChanged();
            }
        });
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFullWallet();
            }
        });

        // Built here, but connected in onStart and disconnected in onStop, so it follows the
        // activity's visible lifetime.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(AndroidPayHelper.getAndroidPayEnvironment())
                        .setTheme(1)
                        .build())
                .build();

        prepareCart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null) {
            apiClient.connect();
            // On the first start prepareCart has already run in onCreate, so pendingRequest is set
            // and no second prepare is sent. After an onStop has cancelled an unfinished prepare,
            // pendingRequest is null and the cart is prepared again.
            if (!cart.isPresent() && pendingRequest == null) {
                prepareCart();
            }
        }
    }

    @Override
    protected void onStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        // Drops a prepare or submit still in flight, so its callback does not act on a hidden
        // screen.
        ApiClient.cancelRequests(pendingRequest);
        // Cleared so that the next onStart sees no call in flight.
        pendingRequest = null;
        hideProgressView();
        super.onStop();
    }

    private void prepareCart() {
        // The wallet's shipping address and email are sent along with the products, the coupon,
        // promo and gift card codes, the gift message and the installation id. The returned id is
        // kept so the call can be cancelled.
        showDefaultProgress();
        pendingRequest = ApiRequestFactory.prepareCartForSession(null, null,
                new PrepareCartRequest(null, null, null, productList,
                        Optional.fromNullable(shippingAddress), CartManager.getCouponCodes(),
                        CartManager.getOneTimePromoCodes(), CartManager.getGiftCards(),
                        maskedWallet.getEmail(), Optional.fromNullable(GiftMessageManager.getMessage()),
                        Optional.fromNullable(CalvaFenApplication.getInstance().getInstallationId())),
                new Response.Listener<CartResponse>() {
                    @Override
                    public void onResponse(CartResponse response) {
                        // The cart is stored first so that onShippingMethodChanged and
                        // requestFullWallet pass their checks.
                        cart = Optional.of(response);
                        Product first = productList.get(0);
                        // Product, discount and gift card totals use the first product's currency,
                        // while shipping, tax and grand total use the shipping method's currency
                        // code.
                        totalsView.setProductsTotal(response.getSubtotal(), first.getCurrency());
                        totalsView.setDiscountsTotal(response.getDiscount(), first.getCurrency());
                        totalsView.setGiftCardTotal(response.getGiftCardAppliedTotal(), first.getCurrency());
                        shippingMethodSelector.setShippingMethods(response.getShippingMethodList());
                        // Called directly so that the totals match whatever method the selector
                        // holds once the list is set.
                        onShippingMethodChanged();
                        hideProgressView();
                    }
                }, errorListener());
    }

    /**
     * Total = subtotal + shipping + tax + discount, where a discount arrives as a negative amount.
     */
    private void onShippingMethodChanged() {
        if (!cart.isPresent() || !shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
            totalsView.setTotalsPending();
            return;
        }
        ShippingMethodModel method = shippingMethodSelector.getSelectedShippingMethod().get();
        orderTotal = cart.get().getSubtotal().add(method.getPrice()).add(method.getTax());
        // A missing discount is skipped rather than added.
        if (cart.get().getDiscount() != null) {
            orderTotal = orderTotal.add(cart.get().getDiscount());
        }
        // Rounds to cents with HALF_EVEN. For example, subtotal 20.00, shipping 5.00, tax 1.125
        // and discount -3.00 sum to 23.125, which becomes 23.12 because the kept digit 2 is even.
        orderTotal = orderTotal.setScale(2, RoundingMode.HALF_EVEN);
        totalsView.setShippingTotal(method.getPrice(), method.getCurrencyCode());
        totalsView.setTaxTotal(method.getTax(), method.getCurrencyCode());
        totalsView.setGrandTotal(orderTotal, method.getCurrencyCode());
    }

    private void requestFullWallet() {
        // Same check as onShippingMethodChanged, because the full wallet request and submitOrder
        // both need the cart and a selected method.
        if (!cart.isPresent() || !shippingMethodSelector.getSelectedShippingMethod().isPresent()) {
            ToastUtils.showMessageRes(R.string.ui_checkout_no_shipping_method_err);
            return;
        }
        // This progress stays up through the wallet round trip and the submit; each failure path
        // hides it, and so does onOrderSubmitted.
        showProgressRes(R.string.ui_checkout_submitting_order_msg);
        // The answer arrives in onActivityResult.
        Wallet.Payments.loadFullWallet(apiClient,
                AndroidPayHelper.createFullWalletRequest(maskedWallet.getGoogleTransactionId(),
                        shippingMethodSelector.getSelectedShippingMethod().get(), productList),
                FULL_WALLET_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FULL_WALLET_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Missing result data counts as no wallet.
        FullWallet fullWallet = data == null ? null
                : (FullWallet) data.getParcelableExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET");
        // A cancel by the user only hides the progress; any other failure also shows a message.
        if (resultCode != Activity.RESULT_OK || fullWallet == null) {
            hideProgressView();
            if (resultCode != Activity.RESULT_CANCELED) {
                ToastUtils.showMessageRes(R.string.ui_product_detail_no_google_wallet_msg);
            }
            return;
        }
        // A null means the user has already been shown an error.
        PaymentDataModel paymentData = AndroidPayHelper.toPaymentData(fullWallet);
        if (paymentData == null) {
            hideProgressView();
            return;
        }
        // The billing address comes from the full wallet, while shipping keeps the masked wallet's
        // address.
        submitOrder(paymentData, AndroidPayHelper.toCustomerAddress(fullWallet.getBuyerBillingAddress()));
    }

    private void submitOrder(PaymentDataModel paymentData, CustomerAddressModel billingAddress) {
        // Both get() calls rely on requestFullWallet having checked the cart and the selection
        // before it loaded the full wallet.
        final CartResponse cartResponse = cart.get();
        final ShippingMethodModel shippingMethod = shippingMethodSelector.getSelectedShippingMethod().get();
        // The submit carries the prepared cart's id and session, plus the orderTotal last computed
        // for the selected method.
        SubmitCartRequest request = new SubmitCartRequest(Optional.of(cartResponse.getCartId()),
                Optional.fromNullable(cartResponse.getSession()), productList, paymentData,
                Optional.of(billingAddress), Optional.of(shippingAddress),
                shippingMethod.getShippingMethodId(), CartManager.getCouponCodes(),
                CartManager.getOneTimePromoCodes(), CartManager.getGiftCards(),
                maskedWallet.getEmail(), Optional.fromNullable(GiftMessageManager.getMessage()),
                Optional.fromNullable(CalvaFenApplication.getInstance().getInstallationId()), orderTotal);
        // Replacing pendingRequest lets onStop cancel the submit as well.
        pendingRequest = ApiRequestFactory.submitCartWithId(Optional.fromNullable(cartResponse.getSession()), request,
                new Response.Listener<SubmitGuestCartResponse>() {
                    @Override
                    public void onResponse(SubmitGuestCartResponse response) {
                        onOrderSubmitted(response, shippingMethod);
                    }
                }, errorListener());
    }

    /** Shows the backend's message, or the generic error, and hides the progress. */
    private ApiErrorListener2 errorListener() {
        // Serves both the prepare and the submit call; on either error the activity stays open
        // rather than finishing.
        return new ApiErrorListener2() {
            @Override
            protected void onApiError(ApiError error) {
                ToastUtils.showMessage(error.getErrorMessage());
                hideProgressView();
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.showGenericError();
                hideProgressView();
            }
        };
    }

    private void onOrderSubmitted(SubmitGuestCartResponse response, ShippingMethodModel shippingMethod) {
        hideProgressView();
        // Purchase tracking uses the same orderTotal that was submitted, together with the chosen
        // method's tax and price.
        getActivityTracker().trackPurchase(productList, response.getOrderId(),
                orderTotal,
                shippingMethod.getTax(), shippingMethod.getPrice(), true);
        getActivityTracker().track(new TrackingEvent(EventType.NAVIGATION,
                AnalyticsEvent.PLACED_ORDER_THANK_YOU));
        // The confirmation screen receives the shipping address, the Android Pay label and the
        // backend's order id.
        startActivity(OrderConfirmationActivity.createIntent(this, shippingAddress,
                getString(R.string.screens_android_pay_label), response.getOrderId()));
        // A single product bought from its detail screen leaves the cart as it was.
        if (!singleProductMode) {
            CartManager.clearCart();
        }
        finish();
    }

    @Override
    protected String getScreenName() {
        return "WALLET_CONFIRMATION";
    }

    /**
     * With no product extra set, the whole cart is paid for.
     */
    public static Intent createIntent(Context context, MaskedWallet maskedWallet) {
        Intent intent = new Intent(context, WalletConfirmationActivity.class);
        intent.putExtra(EXTRA_MASKED_WALLET, maskedWallet);
        return intent;
    }

    /**
     * Buys only this product, in its current quantity, instead of the cart.
     */
    public static Intent createIntent(Context context, Product product, MaskedWallet maskedWallet) {
        Intent intent = createIntent(context, maskedWallet);
        // The product travels as its JSON string and is rebuilt with new Product in onCreate.
        intent.putExtra(EXTRA_PRODUCT_JSON, product.getJson().toString());
        // The quantity is sent separately and overwrites whatever quantity the JSON carries.
        intent.putExtra(EXTRA_QUANTITY, product.getQuantity());
        return intent;
    }
}
