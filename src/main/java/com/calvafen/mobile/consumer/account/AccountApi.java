/*
 * Sends account, loyalty, card and address requests through ApiRequestFactory and, on success,
 * writes the results into state held on the CalvaFenApplication singleton before calling the
 * caller's callback. Login is the widest path: a valid response sets the cart id, customer id,
 * profile, loyalty profile, token, groups, addresses, cards, cookies and cart items, refreshes the
 * wishlist and may restart the main screen. The card and address methods read the token and the
 * customer id that login stores. If the user is not logged in or no customer id is stored, they
 * return null without sending anything. Every other request method returns whatever string the
 * factory returns for its request.
 */
package com.calvafen.mobile.consumer.account;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.account.callback.LoginCallback;
import com.calvafen.mobile.consumer.account.callback.LoyaltyActivityCallback;
import com.calvafen.mobile.consumer.account.callback.LoyaltyCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.model.AddressItem;
import com.calvafen.mobile.consumer.model.PaymentCardItem;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddCardRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.AddCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerCardModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerProfileModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteAddressResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeleteCardResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoginResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyActivityResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LoyaltyRewardsModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SignUpResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;

import java.util.List;

import org.json.JSONObject;

/**
 * Static entry point for account calls. Session, customer and list state live on
 * CalvaFenApplication, which these methods read and overwrite.
 */
public class AccountApi {
    private static final CalvaFenLogger logger = new CalvaFenLogger(AccountApi.class);

    /**
     * Private so the class is used only through its static members.
     */
    private AccountApi() {
    }

    /**
     * Success goes to callback.onSuccess and an API error with code INVALID_LOGIN goes to
     * callback.onInvalidLogin. Every other failure goes to errorListener, including a response
     * that is not valid.
     */
    public static String loginMerchant(final Context context, final String email, final String password, final LoginCallback callback, final ApiErrorListener2 errorListener) {
        logger.info("Sending merchant login request");
        LoginRequest loginRequest = new LoginRequest(email, password, true, true);

        return ApiRequestFactory.login(loginRequest, new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse loginResponse) {
                handleLoginResponse(loginResponse);
            }

            private void handleLoginResponse(LoginResponse loginResponse) {

                // An invalid model is reported through errorListener.onResult as
                // ApiError.invalidModel, and callback is not called.
                if (loginResponse.isValid()) {

                    // The cart id holder gets the login email, not an id from the response.
                    // getSessionId later returns this email.
                    setCartId(email);

                    CalvaFenApplication.getInstance().setLoyaltyProfileHolder(loginResponse.getLoyaltyProfile());

                    // Customer id and profile are written only when the response has a profile. A
                    // login without one leaves any earlier customer id and profile in place, and
                    // the card and address calls still see the old id.
                    if (loginResponse.getProfile().isPresent()) {
                        setCustomerId(loginResponse.getProfile().get().getCustomerId());
                    }


                    if (loginResponse.getProfile().isPresent()) {
                        saveProfile(loginResponse.getProfile());
                    }

                    // The token saved here is what the loyalty, card and address calls later read
                    // through SessionManager.getToken.
                    SessionManager.saveToken(loginResponse.getSessionId(), loginResponse.getSessionLifetime());
                    CalvaFenApplication.getInstance().setCustomerGroups(loginResponse.getCustomerGroups());

                    // saveAddresses keeps the current addresses on a null list. saveCards
                    // always clears first.
                    saveAddresses(loginResponse.getAddressList());
                    saveCards(loginResponse.getCardList());
                    saveCookies(loginResponse.getCookieList());

                    // The local cart is replaced only when the response carries a product list,
                    // and only then is serverCartLoaded set to true.
                    if (loginResponse.getCartProductList().isPresent()) {
                        applyCartProducts(loginResponse.getCartProductList().get());

                        CalvaFenApplication.getInstance().serverCartLoaded = true;
                    }

                    //refresh wishlist
                    if (loginResponse.getProfile().isPresent() && loginResponse.getProfile().get().getCustomerId() != null && loginResponse.getSessionId() != null) {
                        // The wishlist refresh uses the customer id and session id from this
                        // response, not the stored holders. It is skipped if either is null.
                        WishlistManager.getInstance().refresh(loginResponse.getProfile().get().getCustomerId(), loginResponse.getSessionId());
                    }


                    // When a refresh is pending, the context must be an AbstractBaseActivity or
                    // the cast throws. callback.onSuccess still runs after the activity is
                    // started.
                    if (CalvaFenApplication.getInstance().isPendingRefresh()) {
                        openMainActivity((AbstractBaseActivity)context);
                    }

                    callback.onSuccess();
                } else {
                    errorListener.onResult(ApiError.invalidModel(loginResponse));
                }
            }
        }, new ApiErrorListener2() {
            @Override
            public void onVolleyError(VolleyError error) {
                // Network-level failures pass through unchanged to the caller's listener.
                errorListener.onVolleyError(error);
            }

            @Override
            public void onApiError(ApiError apiError) {
                // Only the INVALID_LOGIN code is turned into a login callback. Every other API
                // error reaches errorListener.onResult.
                if (apiError.getErrorCode().equals("INVALID_LOGIN")) {
                    callback.onInvalidLogin();
                } else {
                    errorListener.onResult(apiError);
                }
            }
        });
    }

    private static void applyCartProducts(List<Product> products) {
        // The products from the login response are handed to CartManager.setCartItems.
        CartManager.setCartItems(products);
    }

    /**
     * No logged-in check here, unlike addCard. The token argument is whatever getToken().or("")
     * yields.
     */
    public static String getLoyaltyProfile(String customerId, final LoyaltyCallback callback, final ApiErrorListener2 errorListener) {
        logger.info("getting user loyalty profile");

        return ApiRequestFactory.getLoyalty(SessionManager.getToken().or(""), customerId, new Response.Listener<LoyaltyResponse>() {
            @Override
            public void onResponse(LoyaltyResponse loyaltyResponse) {
                handleLoyaltyResponse(loyaltyResponse);
            }

            private void handleLoyaltyResponse(LoyaltyResponse loyaltyResponse) {
                // The stored activities and rewards are replaced before the callback runs, so
                // getActivities and getRewards already return the new entries inside
                // onLoyaltyLoaded.
                saveActivities(loyaltyResponse.getLoyaltyProfile().getTransactions().getActivityList());
                saveRewards(loyaltyResponse.getLoyaltyProfile().getRewardsList());
                callback.onLoyaltyLoaded(loyaltyResponse);
            }
        }, errorListener);
    }

    /**
     * Unlike getLoyaltyProfile, this passes the response straight to the callback and leaves the
     * stored activity list unchanged. The limit is forwarded to the factory as is.
     */
    public static String getLoyaltyActivity(String customerId, int limit, final LoyaltyActivityCallback callback, final ApiErrorListener2 errorListener) {
        logger.info("getting user loyalty activity");

        return ApiRequestFactory.getLoyaltyActivity(SessionManager.getToken().or(""), customerId, limit, new Response.Listener<LoyaltyActivityResponse>() {
            @Override
            public void onResponse(LoyaltyActivityResponse loyaltyResponse) {
                handleLoyaltyActivityResponse(loyaltyResponse);
            }

            private void handleLoyaltyActivityResponse(LoyaltyActivityResponse loyaltyResponse) {
                callback.onActivityLoaded(loyaltyResponse);
            }
        }, errorListener);
    }


    /**
     * The redeem response goes to the callback as is. Stored rewards and activities are not
     * updated here, so they stay stale until getLoyaltyProfile runs again.
     */
    public static String redeemLoyaltyPoints(String customerId, final LoyaltyCallback callback, final ApiErrorListener2 errorListener) {
        logger.info("redeeming loyalty points");

        return ApiRequestFactory.redeemLoyalty(SessionManager.getToken().or(""), customerId, new Response.Listener<LoyaltyResponse>() {
            @Override
            public void onResponse(LoyaltyResponse loyaltyResponse) {
                handleRedeemResponse(loyaltyResponse);
            }

            private void handleRedeemResponse(LoyaltyResponse loyaltyResponse) {
                callback.onLoyaltyLoaded(loyaltyResponse);
            }
        }, errorListener);
    }


    /**
     * The JSON body is sent as its string form, and the caller's listener gets the SignUpResponse
     * directly. No session or customer state is stored here.
     */
    public static String signUp(final Context context, final JSONObject signUpRequest, final Response.Listener<SignUpResponse> listener, final ApiErrorListener2 errorListener) {
        logger.info("Signing user up");


        return ApiRequestFactory.signUp(signUpRequest.toString(), listener, errorListener);
    }

    /**
     * The save methods below clear and refill the lists these getters return instead of setting
     * new ones, so the lists must be mutable.
     */
    public static List<PaymentCardItem> getCards() {
        return CalvaFenApplication.getInstance().getCards();
    }

    public static List<AddressItem> getAddresses() {
        return CalvaFenApplication.getInstance().getAddresses();
    }

    public static List<LoyaltyRewardsModel> getRewards() {
        return CalvaFenApplication.getInstance().getRewardsList();
    }

    public static List<LoyaltyActivityModel> getActivities() {
        return CalvaFenApplication.getInstance().getActivityList();
    }


    /**
     * Each server card becomes a PaymentCardItem in response order. An empty list leaves no stored
     * cards.
     */
    private static void saveCards(List<CustomerCardModel> cardList) {
        List<PaymentCardItem> deviceCardList = getCards();
        deviceCardList.clear();

        for (CustomerCardModel card : cardList) {
            deviceCardList.add(new PaymentCardItem(card));
        }
    }

    /**
     * A null list returns early and keeps the current addresses. Any other list, empty included,
     * replaces them.
     */
    private static void saveAddresses(List<CustomerAddressModel> addressList) {
        if (addressList == null) {
            return;
        }

        List<AddressItem> deviceAddressList = getAddresses();
        deviceAddressList.clear();

        for (CustomerAddressModel address : addressList) {
            deviceAddressList.add(new AddressItem(address));
        }
    }

    /**
     * Rewards and activities are replaced by clearing and then adding the response list. addAll
     * throws on a null list, so the response must carry one.
     */
    private static void saveRewards(List<LoyaltyRewardsModel> rewardList) {
        getRewards().clear();
        getRewards().addAll(rewardList);
    }

    private static void saveActivities(List<LoyaltyActivityModel> activityList) {
        getActivities().clear();
        getActivities().addAll(activityList);
    }


    /**
     * When it returns null, neither callback nor errorListener is called. On success the
     * response's card list and address list both replace the stored ones before onComplete; a null
     * address list keeps the stored addresses.
     */
    public static String addCard(final PaymentCardItem card, final AddressItem address, final CompletionCallback callback, final ApiErrorListener2 errorListener) {
        if (SessionManager.isLoggedIn() == false || getCustomerId().isPresent() == false) {
            return null;
        }
        AddCardRequest addCardRequest = new AddCardRequest(card.getCard(), address.getAddress());

        return ApiRequestFactory.addCard(SessionManager.getToken().get(), getCustomerId().get(), addCardRequest, new Response.Listener<AddCardResponse>() {
            @Override
            public void onResponse(AddCardResponse addCardResponse) {
                handleAddCardResponse(addCardResponse);
            }

            private void handleAddCardResponse(AddCardResponse addCardResponse) {
                saveCards(addCardResponse.getCardList());
                saveAddresses(addCardResponse.getAddressList());

                callback.onComplete();
            }
        }, errorListener);
    }

    /**
     * Uses the same guard as addCard. Only the address list is refreshed from the response, and
     * the stored cards are untouched.
     */
    public static String addAddress(AddressItem address, final CompletionCallback callback, final ApiErrorListener2 errorListener) {
        if (SessionManager.isLoggedIn() == false || getCustomerId().isPresent() == false) {
            return null;
        }
        AddAddressRequest addAddressRequest = new AddAddressRequest(address.getAddress());

        return ApiRequestFactory.addAddress(SessionManager.getToken().get(), getCustomerId().get(), addAddressRequest, new Response.Listener<AddAddressResponse>() {
            @Override
            public void onResponse(AddAddressResponse addAddressResponse) {
                handleAddAddressResponse(addAddressResponse);
            }

            private void handleAddAddressResponse(AddAddressResponse addAddressResponse) {
                // A null address list in the response leaves the stored addresses as they were.
                saveAddresses(addAddressResponse.getAddressList());

                callback.onComplete();
            }
        }, errorListener);
    }


    /**
     * Uses the same guard as addCard. The response's card list replaces the stored cards, and
     * addresses are not touched.
     */
    public static String deleteCard(final String cardId, final CompletionCallback callback, final ApiErrorListener2 errorListener) {
        if (SessionManager.isLoggedIn() == false || getCustomerId().isPresent() == false) {
            return null;
        }

        return ApiRequestFactory.deleteCard(SessionManager.getToken().get(), getCustomerId().get(), cardId, new Response.Listener<DeleteCardResponse>() {
            @Override
            public void onResponse(DeleteCardResponse deleteCardResponse) {
                handleDeleteCardResponse(deleteCardResponse);
            }

            private void handleDeleteCardResponse(DeleteCardResponse deleteCardResponse) {
                saveCards(deleteCardResponse.getCardList());
                callback.onComplete();
            }
        }, errorListener);
    }

    /**
     * Uses the same guard as addCard. The stored cards are not changed by this call.
     */
    public static String deleteAddress(final String addressId, final CompletionCallback callback, final ApiErrorListener2 errorListener) {
        if (SessionManager.isLoggedIn() == false || getCustomerId().isPresent() == false) {
            return null;
        }

        return ApiRequestFactory.deleteAddress(SessionManager.getToken().get(), getCustomerId().get(), addressId, new Response.Listener<DeleteAddressResponse>() {
            @Override
            public void onResponse(DeleteAddressResponse deleteAddressResponse) {
                handleDeleteAddressResponse(deleteAddressResponse);
            }

            private void handleDeleteAddressResponse(DeleteAddressResponse deleteAddressResponse) {
                // If the response list is null, saveAddresses keeps the old entries.
                saveAddresses(deleteAddressResponse.getAddressList());
                callback.onComplete();
            }
        }, errorListener);
    }


    /**
     * clearCartId, setCartId and getSessionId all use the cart id holder.
     */
    public static void clearCartId() {
        // Sets the holder to absent, so getSessionId returns Optional.absent() until setCartId
        // runs again.
        CalvaFenApplication.getInstance().setCartIdHolder(Optional.<String>absent());
    }

    /**
     * This clears the cookies and nothing else. The token, customer id, cart id and stored lists
     * keep their values.
     */
    public static void logout() {
        CalvaFenApplication.getInstance().clearCookies();
    }

    public static void setCartId(String cartId) {
        CalvaFenApplication.getInstance().setCartIdHolder(Optional.of(cartId));
    }

    /**
     * Despite its name, this returns the cart id holder, which after login holds the login email.
     */
    public static Optional<String> getSessionId() {
        return CalvaFenApplication.getInstance().getCartIdHolder();
    }


    /**
     * The customer id is kept in the customer id holder, which getCustomerId reads back.
     */
    private static void setCustomerId(String customerId) {
        // Optional.of rejects null, so the customer id from the profile must be non-null.
        CalvaFenApplication.getInstance().setCustomerIdHolder(Optional.of(customerId));
    }

    /**
     * The Optional is stored as given. Login passes it only when it is present.
     */
    private static void saveProfile(Optional<CustomerProfileModel> profile) {
        CalvaFenApplication.getInstance().setCustomerProfileHolder(profile);
    }

    /**
     * The value is absent until a login whose response has a profile. addCard, addAddress,
     * deleteCard and deleteAddress refuse to send while it is absent.
     */
    public static Optional<String> getCustomerId() {
        return CalvaFenApplication.getInstance().getCustomerIdHolder();
    }

    public static List<CookieModel> getCookies() {
        return CalvaFenApplication.getInstance().getCookies();
    }

    /**
     * Login passes the response's cookie list here, replacing the cookies through setCookies.
     */
    public static void saveCookies(List<CookieModel> cookies) {
        CalvaFenApplication.getInstance().setCookies(cookies);
    }

    /**
     * Restarts MainActivity from the given activity.
     */
    public static void openMainActivity(AbstractBaseActivity fromActivity) {
        Intent i = new Intent(fromActivity, MainActivity.class);

        // NEW_TASK together with CLEAR_TASK discards the existing back stack, so MainActivity
        // becomes the root of a fresh task.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The isFirstActivity extra is set to true for the new MainActivity.
        i.putExtra("com.calvafen.isFirstActivity", true);

        fromActivity.startActivity(i);
    }
}
