/*
 * Builds the request body for creating a guest cart, and Gson serializes it using the
 * @SerializedName keys. The cart items and both promotion lists are copied into lists the object
 * owns, but the gift card list is kept by reference. A gift message given as a present Guava
 * Optional marks the cart as a gift.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreateGuestCartRequest {

    @SerializedName("cartItemList")
    private final List<CartItemModel> cartItemList = Lists.newArrayList();
    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();
    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();
    @SerializedName("isGift")
    private boolean isGift = false;
    @SerializedName("giftMessage")
    private String giftMessage;
    @SerializedName("shippingAddress")
    private final CustomerAddressModel shippingAddress;
    @SerializedName("customerEmail")
    private final String                       email;
    /**
     * Unlike the three lists above, this one has no initializer, and the constructor assigns the
     * caller's list directly. A later change to that list shows up here, and a null argument
     * leaves the field null instead of throwing.
     */
    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList;

    public CreateGuestCartRequest(final List<CartItemModel> cartItems,
                                  final CustomerAddressModel customerAddressModel,
                                  final List<String> promotionCodeList,
                                  final List<String> oneTimePromotionCodeList,
                                  final List<GiftCard> giftCardList,
                                  final String email,
                                  final Optional<String> optionalGiftMessage) {
        // Each of these three addAll calls throws NullPointerException if its argument is null, so
        // callers must pass empty lists when there are no items or codes.
        this.cartItemList.addAll(cartItems);
        this.promotionCodes.addAll(promotionCodeList);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodeList);
        this.giftCardList = giftCardList;
        this.shippingAddress = customerAddressModel;
        this.email = email;

        // Only when isPresent() is true is get() stored and isGift set. Otherwise isGift keeps its false
        // initializer.
        if (optionalGiftMessage.isPresent()) {
            this.giftMessage = optionalGiftMessage.get();
            this.isGift = true;
        }
    }
}
