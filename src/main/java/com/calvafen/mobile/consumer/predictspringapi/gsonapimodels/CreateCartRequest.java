/*
 * Builds the request body for creating a signed-in customer's cart, which Gson serializes using
 * the @SerializedName keys. The constructor copies each incoming list into its own list and stores
 * the address and email. A gift message is passed as a Guava Optional, and it turns the request
 * into a gift only when present.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Every field except the gift pair is set once by the constructor, and no setters exist, so a
 * request cannot change after it is built.
 */
public class CreateCartRequest {

    /**
     * Created empty and filled through addAll, so this list is separate from the caller's list and
     * later edits to the argument do not reach it.
     */
    @SerializedName("cartItemList")
    private final List<CartItemModel> cartItemList = Lists.newArrayList();

    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();
    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();
    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();
    @SerializedName("shippingAddress")
    private final CustomerAddressModel shippingAddress;
    @SerializedName("customerEmail")
    private final String  customerEmail;
    @SerializedName("giftMessage")
    private String giftMessage;
    @SerializedName("isGift")
    private boolean isGift;

    public CreateCartRequest(final List<CartItemModel> cartItems,
                             final CustomerAddressModel shippingAddress,
                             final List<String> promotionCodeList,
                             final List<String> oneTimePromotionCodeList,
                             final List<GiftCard> giftCards,
                             final String customerEmail,
                             final Optional<String> optionalGiftMessage) {
        // Each addAll argument must be non-null, because ArrayList.addAll throws
        // NullPointerException on null; pass an empty list when there is nothing to add.
        this.cartItemList.addAll(cartItems);
        this.promotionCodes.addAll(promotionCodeList);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodeList);
        this.giftCardList.addAll(giftCards);
        this.shippingAddress = shippingAddress;
        this.customerEmail = customerEmail;

        // Only when isPresent() is true is get() stored and isGift set. Otherwise giftMessage stays null and
        // isGift stays false.
        if (optionalGiftMessage.isPresent()) {
            this.giftMessage = optionalGiftMessage.get();
            this.isGift = true;
        }
    }

}
