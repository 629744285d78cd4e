/*
 * Builds the JSON body that Gson sends to update a guest cart identified by cart id and session.
 * When the optional code lists and the gift card list are given, they replace the default empty
 * lists by reference. Cart items are copied into a list the object owns.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdateGuestCartRequest {

    @SerializedName("cartItemList")
    private final List<CartItemModel> cartItemList = Lists.newArrayList();

    @SerializedName("promotionCodes")
    private List<String> promotionCodes = new ArrayList<>();

    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = new ArrayList<>();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();

    @SerializedName("cartId")
    private String cartId;

    @SerializedName("session")
    private String session;

    @SerializedName("shippingAddress")
    private CustomerAddressModel shippingAddress;

    @SerializedName("customerEmail")
    private String customerEmail;

    public UpdateGuestCartRequest(final String cartId,
                                  final String session,
                                  final Optional<List<String>> promotionCodeOption,
                                  final List<CartItemModel> cartItems,
                                  final Optional<List<String>> oneTimeCodeOption,
                                  final List<GiftCard> giftCards,
                                  final CustomerAddressModel shippingAddress,
                                  final String email) {

        this.cartId = cartId;
        this.session = session;
        // Both Optional arguments must be non-null. An absent option leaves that key as an empty
        // list rather than null.
        if(promotionCodeOption.isPresent()) {
            this.promotionCodes = promotionCodeOption.get();
        }
        if(oneTimeCodeOption.isPresent()) {
            this.oneTimePromotionCodes = oneTimeCodeOption.get();
        }
        // A null giftCards argument keeps the default empty list.
        if (giftCards != null) {
            this.giftCardList = giftCards;
        }
        // cartItems must be non-null because addAll is called on it.
        cartItemList.addAll(cartItems);
        this.shippingAddress = shippingAddress;
        this.customerEmail = email;
    }
}
