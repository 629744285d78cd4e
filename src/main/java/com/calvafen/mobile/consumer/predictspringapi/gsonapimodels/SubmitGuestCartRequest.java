package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.a.b.r;
import com.google.b.a.b;

import java.math.BigDecimal;
import java.util.List;

/**
 * Body of a guest checkout. Unlike SubmitOrderRequest it carries no customer id, rewards list or
 * store id.
 */
public class SubmitGuestCartRequest {

    @b(a = "productList")
    private List<CartItemModel> productList = r.a();

    @b(a = "promotionCodes")
    private List<String> promotionCodes = r.a();

    @b(a = "oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = r.a();

    @b(a = "giftCardList")
    private List<GiftCard> giftCardList = r.a();

    /**
     * Stays false unless a gift message is supplied. Both constructors set the flag and the
     * message together.
     */
    @b(a = "isGift")
    private boolean isGift = false;

    @b(a = "paymentData")
    private final PaymentDataModel paymentData;

    @b(a = "billingAddress")
    private final CustomerAddressModel billingAddress;

    @b(a = "shippingMethodId")
    private final String shippingMethodId;

    @b(a = "grandTotal")
    private final BigDecimal grandTotal;

    @b(a = "installationId")
    private final String installationId;

    @b(a = "cartId")
    private final String cartId;

    @b(a = "session")
    private final String session;

    @b(a = "customerEmail")
    private final String email;

    @b(a = "giftMessage")
    private String giftMessage;

    @b(a = "shippingAddress")
    private CustomerAddressModel shippingAddress;

    /**
     * Builds the request without a shipping address, so shippingAddress stays null.
     * promotionCodes, oneTimePromotionCodes and giftCards must be non-null, since addAll is called
     * on each. giftMessageOption must also be non-null.
     */
    public SubmitGuestCartRequest(final PaymentDataModel paymentData,
                                  final CustomerAddressModel billingAddress,
                                  final String shippingMethodId,
                                  final BigDecimal grandTotal,
                                  final String installationId,
                                  final List<CartItemModel> productList,
                                  final List<String> promotionCodes,
                                  final List<String> oneTimePromotionCodes,
                                  final List<GiftCard> giftCards,
                                  final String cartId,
                                  final String session,
                                  final String email,
                                  final h<String> giftMessageOption) {

        this.paymentData = paymentData;
        this.billingAddress = billingAddress;
        this.shippingMethodId = shippingMethodId;
        this.grandTotal = grandTotal;
        this.installationId = installationId;
        // The caller's product list is stored by reference and replaces the initial list, so later
        // changes to it show up in this request.
        this.productList = productList;
        this.cartId = cartId;
        this.session = session;
        this.email = email;
        // The code and gift card lists are added into this object's own lists, so later changes to
        // the caller's lists do not show up here.
        this.promotionCodes.addAll(promotionCodes);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodes);
        this.giftCardList.addAll(giftCards);
        if (giftMessageOption.b()) {
            this.giftMessage = giftMessageOption.c();
            isGift = true;
        }
    }

    /**
     * Same as the first constructor, but also sets the shipping address. Here giftCards may be
     * null, which leaves giftCardList as initialized.
     */
    public SubmitGuestCartRequest(final PaymentDataModel paymentData,
                                  final CustomerAddressModel billingAddress,
                                  final CustomerAddressModel shippingAddress,
                                  final String shippingMethodId,
                                  final BigDecimal grandTotal,
                                  final String installationId,
                                  final List<CartItemModel> productList,
                                  final List<String> promotionCodes,
                                  final List<String> oneTimePromotionCodes,
                                  final List<GiftCard> giftCards,
                                  final String cartId,
                                  final String session,
                                  final String email,
                                  final h<String> giftMessageOption) {

        this.paymentData = paymentData;
        this.billingAddress = billingAddress;
        this.shippingMethodId = shippingMethodId;
        this.grandTotal = grandTotal;
        this.installationId = installationId;
        this.productList = productList;
        this.cartId = cartId;
        this.session = session;
        this.email = email;
        // giftMessageOption must be non-null, since b() is called on it directly.
        if (giftMessageOption.b()) {
            this.giftMessage = giftMessageOption.c();
            isGift = true;
        }
        this.promotionCodes.addAll(promotionCodes);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodes);
        if(giftCards != null) {
            this.giftCardList.addAll(giftCards);
        }

        this.shippingAddress = shippingAddress;
    }

    public String getCartId() {
        return cartId;
    }
}
