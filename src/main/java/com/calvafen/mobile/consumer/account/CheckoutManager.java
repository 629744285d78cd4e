/*
 * Holds the checkout state in static fields and builds the cart and order requests that go out
 * through ApiRequestFactory. Screens store the cart response, addresses, card and contact email
 * with setCheckoutState, read them back through the getters, and clear them with
 * resetCheckoutState. prepareCart and updateCart send the cart and check every returned shipping
 * method. Only when all of them pass do they push the returned items and price adjustments into
 * CartManager, before the caller's CartCallback runs. submitOrder previews an order, while the
 * stored-card and Coinbase submits share submitOrderWithPaymentType, which totals the amount and
 * submits. prepareCart, updateCart and the order submits return null without sending when login or
 * a needed id is missing, while the hybrid checkout also works logged out.
 */
package com.calvafen.mobile.consumer.account;

import android.net.Uri;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.callback.CartCallback;
import com.calvafen.mobile.consumer.account.callback.CookieCallback;
import com.calvafen.mobile.consumer.account.callback.SessionCallback;
import com.calvafen.mobile.consumer.account.callback.ValueCallback;
import com.calvafen.mobile.consumer.cart.ApiCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.gift.GiftMessageManager;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.model.ShippingMethodItem;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartItemModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.HybridCheckoutResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentDataModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PaymentType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ShippingMethodModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SubmitOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.UpdateCartRequest;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CheckoutManager {
    private static final CalvaFenLogger log = new CalvaFenLogger(CheckoutManager.class);
    /**
     * Process-wide checkout state. Each field starts absent and is changed only by
     * setCheckoutState or resetCheckoutState.
     */
    private static Optional<CartResponse> cartResponse = Optional.absent();
    private static Optional<CustomerAddressModel> shippingAddress = Optional.absent();
    private static Optional<CustomerCardModel> paymentCard = Optional.absent();
    private static Optional<CustomerAddressModel> billingAddress = Optional.absent();
    private static Optional<String> contactEmail = Optional.absent();

    /**
     * Sets the checkout state.
     */
    public static void setCheckoutState(
            Optional<CartResponse> cartResponse,
            Optional<CustomerAddressModel> shippingAddress,
            Optional<CustomerCardModel> paymentCard,
            Optional<CustomerAddressModel> billingAddress,
            Optional<String> contactEmail) {
        // Each call replaces all five fields, so an argument passed as absent clears the value
        // stored before instead of keeping it.
        CheckoutManager.cartResponse = cartResponse;
        CheckoutManager.shippingAddress = shippingAddress;
        CheckoutManager.paymentCard = paymentCard;
        CheckoutManager.billingAddress = billingAddress;
        CheckoutManager.contactEmail = contactEmail;
    }

    /**
     * Returns every checkout field to absent, the same state as when the class is loaded.
     */
    public static void resetCheckoutState() {
        cartResponse = Optional.absent();
        shippingAddress = Optional.absent();
        paymentCard = Optional.absent();
        billingAddress = Optional.absent();
        contactEmail = Optional.absent();
    }

    /**
     * The getters return the stored Optional as is, which stays absent until setCheckoutState
     * stores a value.
     */
    public static Optional<CartResponse> getCartResponse() {
        return cartResponse;
    }

    public static Optional<CustomerAddressModel> getShippingAddress() {
        return shippingAddress;
    }

    public static Optional<CustomerCardModel> getPaymentCard() {
        return paymentCard;
    }

    public static Optional<CustomerAddressModel> getBillingAddress() {
        return billingAddress;
    }

    public static Optional<String> getContactEmail() {
        return contactEmail;
    }

    /**
     * All members are static, so no instance is ever created.
     */
    private CheckoutManager() {
    }

    /**
     * Builds a prepareCart request for the given products and sends it
     * @return the API call's result, or null when not logged in or the customer or session id is missing
     */
    public static String prepareCart(List<Product> products, AddressItem addressItem,
            List<GiftCard> giftCards, final CartCallback cartCallback,
            final ApiCallback errorListener) {
        // Needs an unexpired login plus customer and session ids; if any is missing, no request is
        // built and null is returned. addressItem is dereferenced below, so it must be non-null,
        // though its address may be null.
        if (!SessionManager.isLoggedIn() || !AccountApi.getCustomerId().isPresent() || !AccountApi.getSessionId().isPresent()) {
            return null;
        }

        // The first two arguments are sent as null. Coupon codes, one-time promo codes and the
        // gift message are read from CartManager and GiftMessageManager at call time, and a null
        // address, message or installation id becomes an absent Optional.
        PrepareCartRequest request = new PrepareCartRequest(null, null, AccountApi.getCustomerId(), products,
                Optional.fromNullable(addressItem.getAddress()), CartManager.getCouponCodes(),
                CartManager.getOneTimePromoCodes(), giftCards,
                AccountApi.getSessionId().get(),
                Optional.fromNullable(GiftMessageManager.getMessage()),
                Optional.fromNullable(CalvaFenApplication.getInstance().getInstallationId()));

        // Delegates, so callers that already built a request get the same response handling.
        return sendPrepareCartRequest(request, cartCallback, errorListener);
    }

    /**
     * Sends a prepareCart API request with already assembled PrepareCartRequest
     */
    public static String sendPrepareCartRequest(PrepareCartRequest request, final CartCallback cartCallback,
            final ApiCallback errorListener) {

        // Mutates the caller's request by setting the current customer groups on it just before
        // sending.
        request.setCustomerGroups(CalvaFenApplication.getInstance().getCustomerGroups());

        // No login check happens in this method; the token is passed as an Optional. The listener
        // below runs when a response arrives, and API failures go to errorListener.
        return ApiRequestFactory.prepareCartForSession(SessionManager.getToken(), AccountApi.getCustomerId(),
                request, new Response.Listener<CartResponse>() {
                    @Override
                    public void onResponse(CartResponse response) {
                        // Every shipping method is checked. The first invalid one is logged and
                        // reported to errorListener, and the return stops before CartManager is
                        // touched or cartCallback runs, so an invalid response leaves the local
                        // cart unchanged.
                        List<ShippingMethodItem> shippingMethodItems = Lists
                                .newArrayListWithExpectedSize(response.getShippingMethodList().size());
                        for (ShippingMethodModel shippingMethod : response.getShippingMethodList()) {
                            if (!shippingMethod.isValid()) {
                                log.error("Got invalid shipping method: " + shippingMethod);
                                errorListener.onResult(ApiError.invalidModel(shippingMethod));
                                return;
                            }
                            shippingMethodItems.add(new ShippingMethodItem(shippingMethod));
                        }
                        // Cart items are applied first and then price adjustments, and only after
                        // that is the callback told, so it sees the updated cart.
                        CartManager.updateCartItems(response.getCartItemList());
                        CartManager.applyPriceAdjustments(response.getProductPriceAdjustments());
                        cartCallback.onCartResponse(response);
                    }
                }, errorListener);
    }

    /**
     * Sends an updateCart request for the given cart.
     */
    public static String updateCart(String cartId,
            List<Product> products, List<String> couponCodes,
            List<String> oneTimePromoCodes, List<GiftCard> giftCards,
            AddressItem addressItem, final CartCallback cartCallback,
            final ApiErrorListener2 errorListener) {

        // Same guard as prepareCart. Here a null addressItem is allowed and sends a null address
        // in the request.
        if (!SessionManager.isLoggedIn() || !AccountApi.getCustomerId().isPresent() || !AccountApi.getSessionId().isPresent()) {
            return null;
        }

        CustomerAddressModel customerAddressModel = addressItem != null ? addressItem.getAddress() : null;
        UpdateCartRequest request = new UpdateCartRequest(AccountApi.getCustomerId().get(), cartId,
                couponCodes, oneTimePromoCodes, giftCards, products, customerAddressModel,
                AccountApi.getSessionId().get());
        // A store id is attached only while store pickup is selected and its store has a non-empty
        // id. Otherwise the request goes without one.
        if (CartManager.storePickupSelected) {
            if (CartManager.store != null && CartManager.store.getId() != null && !CartManager.store.getId().isEmpty()) {
                request.setStoreId(CartManager.store.getId());
            }
        }

        // Customer groups are set after the optional store id and just before sending.
        request.setCustomerGroups(CalvaFenApplication.getInstance().getCustomerGroups());

        // isLoggedIn above guarantees a stored session, so the token Optional is present when
        // get() is called.
        return ApiRequestFactory.updateCart(SessionManager.getToken().get(),
                AccountApi.getCustomerId().get(), cartId, request, new Response.Listener<CartResponse>() {
                    @Override
                    public void onResponse(CartResponse response) {
                        List<ShippingMethodItem> shippingMethodItems = Lists
                                .newArrayListWithExpectedSize(response.getShippingMethodList().size());
                        // Same shipping-method check as prepareCart: the first invalid method ends
                        // handling with an error before any cart state changes.
                        for (ShippingMethodModel shippingMethod : response.getShippingMethodList()) {
                            if (!shippingMethod.isValid()) {
                                log.error("Got invalid shipping method: " + shippingMethod);
                                errorListener.onResult(ApiError.invalidModel(shippingMethod));
                                return;
                            }
                            shippingMethodItems.add(new ShippingMethodItem(shippingMethod));
                        }
                        CartManager.updateCartItems(response.getCartItemList());
                        CartManager.applyPriceAdjustments(response.getProductPriceAdjustments());
                        // Besides items and price adjustments, an update also applies the gift
                        // card balances from the response before the callback runs.
                        CartManager.applyGiftCardBalances(response);
                        cartCallback.onCartResponse(response);
                    }
                }, errorListener);
    }

    /**
     * Sends the order to the API for preview
     *
     * @param cartId cart Id token
     * @param subtotal cart subtotal
     * @param paymentAmount amount added to the order total when present
     * @param shippingMethodItem shipping method, with both price and tax
     * @param paymentData payment data
     * @param shippingAddress the shipping address
     * @param cartCallback callback for the cart response
     */
    public static String submitOrder(String cartId,
            BigDecimal subtotal, Optional<BigDecimal> paymentAmount,
            ShippingMethodItem shippingMethodItem, PaymentDataModel paymentData,
            CustomerAddressModel shippingAddress, CustomerAddressModel billingAddress,
            List<Product> products, List<GiftCard> giftCards, final CartCallback cartCallback,
            final ApiErrorListener2 errorListener) {
        // Read once and used both by the guard and in the request.
        String installationId = CalvaFenApplication.getInstance().getInstallationId();

        // A missing installation id blocks the request just like a missing login.
        if (!SessionManager.isLoggedIn() || !AccountApi.getCustomerId().isPresent() || installationId == null) {
            return null;
        }

        // The total is subtotal plus shipping price plus shipping tax, plus paymentAmount when
        // present, plus CartManager's applied reward. For example, 50.00 + 5.00 + 0.40 with
        // paymentAmount absent and a reward of 0 gives 55.40. No near-zero rounding is done on
        // this path.
        BigDecimal orderAmount = subtotal.add(shippingMethodItem.getPrice())
                .add(shippingMethodItem.getTax());

        if (paymentAmount.isPresent()) {
            orderAmount = orderAmount.add(paymentAmount.get());
        }
        orderAmount = orderAmount.add(CartManager.getRewardApplied());

        // The application's cart id holder is read alongside the cartId argument, and the last
        // constructor argument is sent as null.
        SubmitOrderRequest request = new SubmitOrderRequest(
                paymentData,
                shippingAddress,
                billingAddress,
                shippingMethodItem.getShippingMethod().getShippingMethodId(),
                orderAmount,
                installationId,
                products, CalvaFenApplication.getInstance().getCartIdHolder().get(),
                CartManager.getCouponCodes(),
                CartManager.getOneTimePromoCodes(),
                giftCards,
                AccountApi.getCustomerId(),
                cartId,
                GiftMessageManager.getMessage(),
                null);
        // Same store-pickup rule as updateCart: the store id is sent only while pickup is selected
        // and the store has a non-empty id.
        if (CartManager.storePickupSelected) {
            if (CartManager.store != null && CartManager.store.getId() != null && !CartManager.store.getId().isEmpty()) {
                request.setStoreId(CartManager.store.getId());
            }
        }

        // Posts to the preview endpoint rather than submitting. Invalid shipping methods are
        // skipped here instead of failing, and the response goes to cartCallback without any
        // CartManager update.
        return ApiRequestFactory.previewCart(SessionManager.getToken(),
                AccountApi.getCustomerId(), cartId, request, new Response.Listener<CartResponse>() {
            @Override
            public void onResponse(CartResponse response) {
                boolean taxCalculationDone = response.getTaxCalculationDone();
                List<ShippingMethodItem> shippingMethodItems = Lists
                        .newArrayListWithExpectedSize(response.getShippingMethodList().size());
                for (ShippingMethodModel shippingMethod : response.getShippingMethodList()) {
                    if (shippingMethod.isValid()) {
                        shippingMethodItems.add(new ShippingMethodItem(shippingMethod));
                    }
                }
                cartCallback.onCartResponse(response);
            }
        }, errorListener);
    }

    public static String submitStoredCardOrder(String cartId,
            BigDecimal subtotal,
            Optional<BigDecimal> expectedAmount,
            ShippingMethodItem shippingMethodItem,
            Optional<PaymentCardItem> paymentCardItem,
            AddressItem shippingAddressItem, AddressItem billingAddressItem,
            List<Product> products, List<GiftCard> giftCards,
            final ValueCallback valueCallback, ApiErrorListener2 errorListener) {

        // A null or absent paymentCardItem sends the order with no card; only a present item
        // contributes its card model.
        Optional<CustomerCardModel> paymentCard = Optional.absent();
        if (paymentCardItem != null && paymentCardItem.isPresent()) {
            paymentCard = Optional.of(paymentCardItem.get().getCard());
        }
        return submitOrderWithPaymentType(cartId, PaymentType.STORED_CARD, subtotal, expectedAmount,
                shippingMethodItem, paymentCard, shippingAddressItem.getAddress(),
                billingAddressItem.getAddress(), products, giftCards,
                new Response.Listener<SubmitOrderResponse>() {
                    @Override
                    public void onResponse(SubmitOrderResponse response) {
                        // Only the order id from the submit response reaches the caller.
                        valueCallback.onValue(response.getOrderId());
                    }
                }, errorListener);
    }

    public static String submitCoinbaseOrder(String cartId,
            BigDecimal subtotal, Optional<BigDecimal> expectedAmount,
            ShippingMethodItem shippingMethodItem,
            AddressItem shippingAddressItem, AddressItem billingAddressItem, List<Product> products,
            final SessionCallback sessionCallback, ApiErrorListener2 errorListener) {
        // Coinbase orders never carry a card and always send an empty gift card list.
        return submitOrderWithPaymentType(cartId, PaymentType.COINBASE, subtotal, expectedAmount,
                shippingMethodItem, Optional.<CustomerCardModel>absent(),
                shippingAddressItem.getAddress(), billingAddressItem.getAddress(),
                products, Lists.<GiftCard>newArrayList(), new Response.Listener<SubmitOrderResponse>() {
                    @Override
                    public void onResponse(SubmitOrderResponse response) {
                        // The callback gets both the order id and the bitcoin address from the
                        // response.
                        sessionCallback.onSession(response.getOrderId(), response.getBitcoinAddress());
                    }
                }, errorListener);
    }

    /**
     * Builds and submits an order with the given payment type; totals within a cent of zero are sent as zero
     */
    private static String submitOrderWithPaymentType(String cartId,
            PaymentType paymentType,
            BigDecimal subtotal, Optional<BigDecimal> expectedAmount,
            ShippingMethodItem shippingMethodItem,
            Optional<CustomerCardModel> paymentCard,
            CustomerAddressModel shippingAddressModel,
            CustomerAddressModel billingAddressModel, List<Product> products, List<GiftCard> giftCards,
            Response.Listener<SubmitOrderResponse> listener, ApiErrorListener2 errorListener) {
        String installationId = CalvaFenApplication.getInstance().getInstallationId();

        // Logged in, customer id present and installation id non-null, or null is returned and
        // nothing is sent.
        if (!SessionManager.isLoggedIn() || !AccountApi.getCustomerId().isPresent() || installationId == null) {
            return null;
        }
        // The payment type is always set, and the card only when one is present.
        PaymentDataModel paymentData = new PaymentDataModel();
        paymentData.setPaymentType(paymentType);
        if (paymentCard.isPresent()) {
            paymentData.setPaymentCard(paymentCard.get());
        }
        BigDecimal orderAmount = subtotal.add(shippingMethodItem.getPrice())
                .add(shippingMethodItem.getTax());
        if (expectedAmount.isPresent()) {
            orderAmount = orderAmount.add(expectedAmount.get());
        }

        orderAmount = orderAmount.add(CartManager.getRewardApplied());
        // Totals strictly between -0.01 and 0.01 are sent as exactly zero, compared through
        // doubleValue. For example, 55.40 plus an expectedAmount of -55.396 gives 0.004, which is
        // sent as 0, while exactly 0.01 or -0.01 is kept as is.
        if (orderAmount.doubleValue() < 0.01 && orderAmount.doubleValue() > -0.01) {
            orderAmount = BigDecimal.ZERO;
        }

        SubmitOrderRequest request = new SubmitOrderRequest(
                paymentData,
                shippingAddressModel,
                billingAddressModel,
                shippingMethodItem.getShippingMethod().getShippingMethodId(),
                orderAmount,
                installationId,
                products, CalvaFenApplication.getInstance().getCartIdHolder().get(),
                CartManager.getCouponCodes(),
                CartManager.getOneTimePromoCodes(),
                giftCards,
                AccountApi.getCustomerId(),
                cartId,
                GiftMessageManager.getMessage(),
                null);
        if (CartManager.storePickupSelected) {
            if (CartManager.store != null && CartManager.store.getId() != null && !CartManager.store.getId().isEmpty()) {
                request.setStoreId(CartManager.store.getId());
            }
        }

        // submitCart sends the actual order, and the caller-supplied listener receives the
        // SubmitOrderResponse.
        return ApiRequestFactory.submitCart(SessionManager.getToken(),
                AccountApi.getCustomerId(), cartId, request, listener, errorListener);
    }

    /**
     * Submits the cart to hybrid checkout and passes the returned url and cookies to the callback.
     */
    public static String submitHybridCheckout(final List<Product> products,
            final CookieCallback cookieCallback, final ApiErrorListener2 errorListener) {
        // Works logged out too. Only a logged-in request carries the session token and the account
        // cookies, and it sends an empty gift card list.
        HybridCheckoutRequest request;
        if (SessionManager.isLoggedIn()) {
            request = new HybridCheckoutRequest(products, CartManager.getCouponCodes(),
                    new ArrayList<GiftCard>(),
                    SessionManager.getToken().get());
            request.setCookieList(AccountApi.getCookies());
        } else {
            request = new HybridCheckoutRequest(products, CartManager.getCouponCodes());
        }


        return ApiRequestFactory.checkoutHybridCart(request,
                new Response.Listener<HybridCheckoutResponse>() {
                    @Override
                    public void onResponse(HybridCheckoutResponse response) {
                        // The URL string is parsed as is. A null cookie list in the response
                        // becomes an empty list, so the callback never receives null cookies.
                        Uri url = Uri.parse(response.getHybridCheckoutUrl());
                        if (response.getCookieList() == null) {
                            cookieCallback.onCookiesReceived(url, Lists.<CookieModel>newArrayList());
                        } else {
                            cookieCallback.onCookiesReceived(url, response.getCookieList());
                        }
                    }
                }, errorListener);
    }

    /**
     * Builds one CartItemModel per product, in list order, from its id, variant group, quantity,
     * decimal price and order item id; an empty list gives an empty result.
     */
    public static List<CartItemModel> toCartItemModels(List<Product> items) {
        List<CartItemModel> response = Lists.newArrayList();
        for (Product product : items) {
            response.add(new CartItemModel(product.getProductId(), product.getVariantGroupId(),
                    product.getQuantity(), product.getPriceDecimal(), product.getOrderItemId()));
        }
        return response;
    }

}
