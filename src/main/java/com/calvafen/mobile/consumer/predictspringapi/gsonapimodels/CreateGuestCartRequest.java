package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.a.b.r;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Guest variant of CreateCartRequest. It uses the same JSON keys, and the email goes out under
 * "customerEmail".
 */
public class CreateGuestCartRequest {

    @SerializedName("cartItemList")
    private final List<CartItemModel> cartItemList = r.a();
    @SerializedName("promotionCodes")
    private List<String> promotionCodes = r.a();
    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = r.a();
    @SerializedName("isGift")
    private boolean isGift = false;
    @SerializedName("giftMessage")
    private String giftMessage;
    @SerializedName("shippingAddress")
    private final CustomerAddressModel shippingAddress;
    @SerializedName("customerEmail")
    private final String                       email;
    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList;

    public CreateGuestCartRequest(final List<CartItemModel> cartItems,
                                  final CustomerAddressModel customerAddressModel,
                                  final List<String> promotionCodeList,
                                  final List<String> oneTimePromotionCodeList,
                                  final List<GiftCard> giftCardList,
                                  final String email,
                                  final h<String> optionalGiftMessage) {
        this.cartItemList.addAll(cartItems);
        this.promotionCodes.addAll(promotionCodeList);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodeList);
        // Unlike the other lists, the caller's gift card list is kept by reference. Later changes
        // to it show up here, and a null argument stays null.
        this.giftCardList = giftCardList;
        this.shippingAddress = customerAddressModel;
        this.email = email;

        // Only when b() is true is c() stored and isGift set. Otherwise isGift keeps its false
        // initializer.
        if (optionalGiftMessage.b()) {
            this.giftMessage = optionalGiftMessage.c();
            this.isGift = true;
        }
    }
}
