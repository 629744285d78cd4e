/*
 * Builds the JSON body that Gson sends when a guest places an order. Two constructors fill the
 * same fields, and only the second sets a shipping address, which the first leaves null. Promotion
 * codes, one-time codes and gift cards are copied into lists the object owns, while the product
 * list keeps the caller's reference. isGift and giftMessage are set together from the optional
 * gift message, and only getCartId can be read afterwards.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class SubmitGuestCartRequest {

    @SerializedName("productList")
    private List<CartItemModel> productList = Lists.newArrayList();

    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();

    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();

    /**
     * Stays false unless a gift message is present, so isGift is true exactly when giftMessage is
     * set, in both constructors.
     */
    @SerializedName("isGift")
    private boolean isGift = false;

    @SerializedName("paymentData")
    private final PaymentDataModel paymentData;

    @SerializedName("billingAddress")
    private final CustomerAddressModel billingAddress;

    @SerializedName("shippingMethodId")
    private final String shippingMethodId;

    @SerializedName("grandTotal")
    private final BigDecimal grandTotal;

    @SerializedName("installationId")
    private final String installationId;

    @SerializedName("cartId")
    private final String cartId;

    @SerializedName("session")
    private final String session;

    @SerializedName("customerEmail")
    private final String email;

    @SerializedName("giftMessage")
    private String giftMessage;

    @SerializedName("shippingAddress")
    private CustomerAddressModel shippingAddress;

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
                                  final Optional<String> giftMessageOption) {

        this.paymentData = paymentData;
        this.billingAddress = billingAddress;
        this.shippingMethodId = shippingMethodId;
        this.grandTotal = grandTotal;
        this.installationId = installationId;
        // Replaces the initial empty list with the caller's list. Later changes to that list show
        // up in the serialized body, and a null argument leaves productList null.
        this.productList = productList;
        this.cartId = cartId;
        this.session = session;
        this.email = email;
        // promotionCodes, oneTimePromotionCodes and giftCards must be non-null here because addAll
        // is called on each. Their elements are copied into this object's lists rather than the
        // lists themselves being kept.
        this.promotionCodes.addAll(promotionCodes);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodes);
        this.giftCardList.addAll(giftCards);
        // giftMessageOption must be non-null. An absent option leaves giftMessage null and isGift
        // false.
        if (giftMessageOption.isPresent()) {
            this.giftMessage = giftMessageOption.get();
            isGift = true;
        }
    }

    /**
     * Fills the same fields as the other constructor and also sets shippingAddress. It accepts a
     * null giftCards argument, which leaves giftCardList empty.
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
                                  final Optional<String> giftMessageOption) {

        this.paymentData = paymentData;
        this.billingAddress = billingAddress;
        this.shippingMethodId = shippingMethodId;
        this.grandTotal = grandTotal;
        this.installationId = installationId;
        this.productList = productList;
        this.cartId = cartId;
        this.session = session;
        this.email = email;
        // giftMessageOption must be non-null, since isPresent() is called on it directly.
        if (giftMessageOption.isPresent()) {
            this.giftMessage = giftMessageOption.get();
            isGift = true;
        }
        // The two code lists must still be non-null, because only giftCards is null-checked before
        // addAll.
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
