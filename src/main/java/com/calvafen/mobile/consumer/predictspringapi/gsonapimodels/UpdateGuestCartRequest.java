package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.a.b.r;
import com.google.b.a.b;

import java.util.ArrayList;
import java.util.List;

public class UpdateGuestCartRequest {

    @b(a = "cartItemList")
    private final List<CartItemModel> cartItemList = r.a();

    @b(a = "promotionCodes")
    private List<String> promotionCodes = new ArrayList<>();

    @b(a = "oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = new ArrayList<>();

    @b(a = "giftCardList")
    private List<GiftCard> giftCardList = r.a();

    @b(a = "cartId")
    private String cartId;

    @b(a = "session")
    private String session;

    @b(a = "shippingAddress")
    private CustomerAddressModel shippingAddress;

    @b(a = "customerEmail")
    private String customerEmail;

    /**
     * If a code option has no value, or giftCards is null, the field keeps its initial empty list.
     * Supplied lists replace the field by reference and are not copied. cartItems and both options
     * must be non-null.
     */
    public UpdateGuestCartRequest(final String cartId,
                                  final String session,
                                  final h<List<String>> promotionCodeOption,
                                  final List<CartItemModel> cartItems,
                                  final h<List<String>> oneTimeCodeOption,
                                  final List<GiftCard> giftCards,
                                  final CustomerAddressModel shippingAddress,
                                  final String email) {

        this.cartId = cartId;
        this.session = session;
        if(promotionCodeOption.b()) {
            this.promotionCodes = promotionCodeOption.c();
        }
        if(oneTimeCodeOption.b()) {
            this.oneTimePromotionCodes = oneTimeCodeOption.c();
        }
        if (giftCards != null) {
            this.giftCardList = giftCards;
        }
        // cartItemList is final, so the items are added into it instead of the field being
        // reassigned.
        cartItemList.addAll(cartItems);
        this.shippingAddress = shippingAddress;
        this.customerEmail = email;
    }
}
