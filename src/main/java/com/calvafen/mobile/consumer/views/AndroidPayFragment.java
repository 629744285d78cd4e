/*
 * Hosts the Android Pay buy button. It builds a Google API client for the Wallet API, checks
 * whether the user can pay, and adds a wallet fragment carrying a masked wallet request built from
 * the cart items. onCreate builds and connects the client; when AppConfig enables the Braintree
 * path, it also asks Braintree for tokenization parameters, and their callback sets up the wallet.
 * onCreateView then checks readiness and reports it to readyListener, also keeping the result in
 * unavailable. Cart items reach the wallet through setItem, setItems, addItem and
 * updateWalletItems, which either update a shown wallet or set it up.
 */
package com.calvafen.mobile.consumer.views;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.BraintreeFragment;
import com.google.common.collect.Lists;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.google.android.gms.wallet.fragment.WalletFragmentOptions;
import com.google.android.gms.wallet.fragment.WalletFragmentStyle;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.androidpay.AndroidPayHelper;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

import java.util.Collection;
import java.util.List;

public class AndroidPayFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(AndroidPayFragment.class);

    private GoogleApiClient apiClient;
    private com.google.android.gms.wallet.fragment.SupportWalletFragment walletFragment;
    private MaskedWalletRequest maskedWalletRequest;
    /**
     * True once readiness came back false or no masked wallet request could be built;
     * isUnavailable exposes it.
     */
    private boolean unavailable = false;
    private PaymentMethodTokenizationParameters tokenizationParameters;
    private Response.Listener<Boolean> readyListener;
    /**
     * True only after setUpWalletFragment has added walletFragment, so updateWalletItems uses that
     * fragment only when this is set.
     */
    private boolean walletShown = false;
    /**
     * Items the wallet is built from. setItems replaces it, and setUpWalletFragment reads it,
     * including when called from the Braintree callback.
     */
    private List<Product> cartItems = Lists.newArrayListWithCapacity(1);
    /**
     * Set while a resolution started by onConnectionFailed is pending, and cleared when request
     * code 1003 comes back.
     */
    private boolean resolvingConnectionFailure = false;
    private TouchInterceptingFrameViewGroup interceptArea;
    /**
     * Runs when the readiness check succeeds, just before readyListener hears true.
     */
    private Runnable completionCallback;
    private BraintreeFragment braintreeClient;
    private com.braintreepayments.api.AndroidPay androidPayClient;

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileConfig config = MobileConfigManager.getInstance().getConfig();
        String braintreeToken = config.getAndroidPayKey();

        // Without the feature or a non-empty key nothing is built, so apiClient stays null and
        // onCreateView reports not ready.
        if(config.hasAndroidPay() && braintreeToken != null && !braintreeToken.isEmpty()) {
            if(AppConfig.isAndroidPayEnabled()) {
                try {
                    androidPayClient = new com.braintreepayments.api.AndroidPay();
                    braintreeClient = BraintreeFragment.newInstance(getActivity(), braintreeToken);
                    // The answer arrives asynchronously. Its callback stores the parameters, hands
                    // the Braintree objects to the application and sets up the wallet with the
                    // current cartItems.
                    androidPayClient.getTokenizationParameters(braintreeClient, new TokenizationParametersListener() {
                        @Override
                        public void onResult(PaymentMethodTokenizationParameters paymentMethodTokenizationParameters, Collection<Integer> allowedLoyaltyWalletCards) {
                            tokenizationParameters = paymentMethodTokenizationParameters;
                            CalvaFenApplication.getInstance().setBraintreeParams(braintreeClient, androidPayClient, paymentMethodTokenizationParameters);
                            setUpWalletFragment();
                        }
                    });

                    // If an earlier line in this try throws, the catch skips these calls and
                    // apiClient stays null, which checkAndroidPayReady treats as not ready.
                    buildApiClient();
                    apiClient.connect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Without the Braintree path the client is still connected, but no tokenization
                // parameters are fetched here.
                buildApiClient();
                apiClient.connect();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_android_pay_button, container, false);

        interceptArea = (TouchInterceptingFrameViewGroup) view.findViewById(R.id.wallet_instant_buy_area);

        // onCreate has already run, so apiClient is set if the feature is configured. A
        // readyListener set after this point can miss a false answer given at once, though
        // isUnavailable still holds it.
        checkAndroidPayReady();

        return view;
    }

    /*
     * Implementation
     */

    private void buildApiClient() {
        // The client uses the Wallet API in AndroidPayHelper's environment and reports connection
        // failures to onConnectionFailed on this fragment.
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(com.google.android.gms.wallet.Wallet.API,
                        new com.google.android.gms.wallet.Wallet.WalletOptions.Builder()
                                .setEnvironment(AndroidPayHelper.getAndroidPayEnvironment())
                                .setTheme(1)
                                .build())
                .addOnConnectionFailedListener(this)
                .build();
    }

    private void checkAndroidPayReady() {
        MobileConfig config = MobileConfigManager.getInstance()
                .getConfig();
        boolean enabled = config.hasAndroidPay();
        String braintreeToken = config.getAndroidPayKey();

        // Without the feature, a key or a built client, readiness is reported false at once and
        // no request is sent.
        if(!enabled || braintreeToken == null || braintreeToken.isEmpty() || apiClient == null) {
            notifyReadiness(false);
            return;
        }

        IsReadyToPayRequest request =
                IsReadyToPayRequest.newBuilder()
                        .addAllowedCardNetwork(4)
                        .addAllowedCardNetwork(5)
                        .addAllowedCardNetwork(1)
                        .addAllowedCardNetwork(2)
                        .build();

        // The check runs asynchronously, and a failed status and a false value both end in
        // notifyReadiness(false).
        com.google.android.gms.wallet.Wallet.Payments.isReadyToPay(apiClient, request)
                .setResultCallback(new ResultCallback<com.google.android.gms.common.api.BooleanResult>() {
                    @Override
                    public void onResult(com.google.android.gms.common.api.BooleanResult booleanResult) {
                        if (booleanResult.getStatus().isSuccess()) {
                            if (booleanResult.getValue()) {
                                // The user can pay with Android Pay
                                runCompletionCallback();

                                // readyListener hears true only after the completion callback
                                // above has run.
                                notifyReadiness(true);

                                LOG.info("Android pay is enabled");
                            } else {
                                LOG.info("Android pay is not enabled");
                                notifyReadiness(false);
                            }
                        } else {
                            LOG.error("Error while enabling android pay");
                            notifyReadiness(false);
                        }
                    }
                });
    }

    /**
     * Tells the listener, if any, then stores the inverse, so isUnavailable is true after any
     * false answer. With no listener the result is still kept.
     */
    private void notifyReadiness(boolean readiness) {
        if (readyListener != null) {
            readyListener.onResponse(readiness);
        }
        unavailable = !readiness;
    }

    private void setUpWalletFragment() {
        // Without a context, nothing is set up.
        if(getContext() == null){
            return;
        }
        // Built from cartItems and the tokenization parameters. When AppConfig enables the
        // Braintree path, this can run before those parameters have arrived. If AndroidPayHelper
        // returns null, the wallet is marked unavailable and not shown.
        maskedWalletRequest = AndroidPayHelper.createMaskedWalletRequest(getContext(), cartItems, tokenizationParameters);

        if (maskedWalletRequest == null) {
            walletShown = false;
            unavailable = true;
            return;
        }

        WalletFragmentStyle walletFragmentStyle = new WalletFragmentStyle()
                .setBuyButtonText(5)
                .setMaskedWalletDetailsBackgroundColor(Color.WHITE)
                .setBuyButtonHeight(1, 47f)
                .setBuyButtonAppearance(4);

        walletFragment = com.google.android.gms.wallet.fragment.SupportWalletFragment.newInstance(
                WalletFragmentOptions.newBuilder()
                        .setEnvironment(AndroidPayHelper.getAndroidPayEnvironment())
                        .setFragmentStyle(walletFragmentStyle)
                        .setTheme(1)
                        .setMode(1)
                        .build());

        WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
                .setMaskedWalletRequest(maskedWalletRequest)
                .setMaskedWalletRequestCode(1001);
        walletFragment.initialize(startParamsBuilder.build());

        walletFragment.setEnabled(true);

        // The wallet is added through the host activity's fragment manager, not this fragment's
        // child manager, so the host must be a FragmentActivity holding the
        // android_pay_button_frame container.
        FragmentActivity activity = (FragmentActivity) getContext();
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.android_pay_button_frame, walletFragment)
                .commit();

        // Set last, so it is true only when the fragment was actually added.
        walletShown = true;
    }

    /**
     * Wraps one product in a fresh list and sends it to updateWalletItems, which replaces rather
     * than appends to the wallet's items. A quantity of 0 is changed to 1 on the product itself.
     */
    public void addItem(Product item) {
        List<Product> items = Lists.newArrayListWithCapacity(1);
        if(item.getQuantity() == 0) {
            item.setQuantity(1);
        }

        items.add(item);
        updateWalletItems(items);
    }

    /**
     * Does nothing when the config lacks the feature. A wallet not shown yet is set up with the
     * given items.
     */
    public void updateWalletItems(List<Product> items) {
        if(MobileConfigManager.getInstance().getConfig().hasAndroidPay()) {
            // A shown wallet gets a new masked wallet request built from the items and the stored
            // tokenization parameters, and cartItems is left unchanged in that case.
            if(walletShown) {
                LOG.debug("Updating wallet");
                walletFragment.updateMaskedWalletRequest(AndroidPayHelper.createMaskedWalletRequest(
                        getContext(), items, tokenizationParameters));
            }else{
                cartItems = items;
                setUpWalletFragment();
            }
        }
    }

    private void runCompletionCallback() {
        if (completionCallback != null) {
            completionCallback.run();
        }
    }

    /**
     * Called when there was an error connecting the client to the service.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (resolvingConnectionFailure) {
            // Already attempting to resolve an error.
            return;
        }
        // Failures without a resolution are dropped here, so the client stays disconnected and
        // nothing is retried.
        if (result.hasResolution()) {
            try {
                // The flag is set before the resolution starts, so repeated failures don't launch
                // it twice; code 1003 routes the result to onActivityResult.
                resolvingConnectionFailure = true;
                result.startResolutionForResult(getActivity(), 1003);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                apiClient.connect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1003:
                // The flag is cleared for any result, and the client reconnects only on RESULT_OK
                // when it is neither connecting nor connected.
                resolvingConnectionFailure = false;
                // Retry connection
                if (resultCode == Activity.RESULT_OK &&
                        !apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        // apiClient is null when onCreate built nothing, so the disconnect is guarded.
        if (apiClient != null){
            apiClient.disconnect();
        }
        super.onStop();
    }

    public void setItems(final List<Product> products) {
        cartItems = products;
        // With the Braintree path on, only the stored list is updated here, because the
        // tokenization callback sets up the wallet from cartItems. Otherwise the wallet is updated
        // or set up at once.
        if(!AppConfig.isAndroidPayEnabled())
            updateWalletItems(products);
    }

    /**
     * Like addItem, this forces a zero quantity to 1 on the product and replaces the items with
     * just this one, but it goes through setItems.
     */
    public void setItem(Product products) {
        List<Product> items = Lists.newArrayListWithCapacity(1);
        if(products.getQuantity() == 0) {
            products.setQuantity(1);
        }

        items.add(products);
        setItems(items);
    }

    public void setInterceptTouchEvents(boolean interceptTouchEvents) {
        // The flag is inverted on the way in, so passing true calls
        // setShouldInterceptTouchEvents(false). interceptArea is set in onCreateView, so this must
        // be called after that.
        interceptArea.setShouldInterceptTouchEvents(!interceptTouchEvents);
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public void setCompletionCallback(Runnable callback) {
        this.completionCallback = callback;
    }

    public void setReadyListener(Response.Listener<Boolean> readyListener) {
        this.readyListener = readyListener;
    }
}
