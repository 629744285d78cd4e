/*
 * Builds the JSON body for a checkout request from cart products, promotion codes, gift cards, a
 * session id and cookies. Both constructors copy the given lists into lists this object owns, so
 * later changes to the caller's lists do not reach the request. setCartItemList instead replaces
 * the cart list with the caller's own list. cookieList stays null until setCookieList is called.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.product.Product;

import java.util.ArrayList;
import java.util.List;

public class HybridCheckoutRequest {
    @SerializedName("cartItemList")
    private List<Product> cartItemList = Lists.newArrayList();

    @SerializedName("promotionCodes")
    private final List<String> promotionCodes = Lists.newArrayList();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();

    @SerializedName("sessionId")
    private String sessionId;

    @SerializedName("cookieList")
    private List<CookieModel> cookieList;

    public HybridCheckoutRequest(final List<Product> cartItems, final List<String> promotions) {
        // Delegates with a fresh empty gift card list and a null session id, so this form never
        // carries gift cards or a session.
        this(cartItems, promotions, new ArrayList<GiftCard>(), null);
    }

    public HybridCheckoutRequest(
            final List<Product> cartItems,
            final List<String> promotions,
            final List<GiftCard> giftCards,
            final String sessionId) {
        // addAll throws NullPointerException if any of the three list arguments is null, so
        // callers must pass empty lists rather than null.
        this.cartItemList.addAll(cartItems);
        this.promotionCodes.addAll(promotions);
        this.sessionId = sessionId;
        this.giftCardList.addAll(giftCards);
    }

    public void setCartItemList(List<Product> cartItemList) {
        this.cartItemList = cartItemList;
    }

    public void setSessionId(String mSessionId) {
        this.sessionId = mSessionId;
    }

    public void setCookieList(List<CookieModel> cookieList) {
        this.cookieList = cookieList;
    }

    public String getSessionId() {
        return sessionId;
    }
}
