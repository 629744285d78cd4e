/*
 * Carries what Gson sends to place an order, where the customer id and the session are both
 * optional. The constructor sets the fixed order data, copies the code and gift card lists, reads
 * dollar rewards from CartManager at that moment, and derives isGift from the gift message.
 * orderNo and storeId are filled in afterwards through addOrderNumber and setStoreId. Until then
 * orderNo is null and storeId is "".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;

/**
 * Container for all the information needed to place an order.
 */
public class SubmitOrderRequest {

    @SerializedName("orderNo")
    private String orderNo;

    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();

    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();

    /**
     * This initial list is always replaced in the constructor by whatever
     * CartManager.getDollarRewards() returns.
     */
    @SerializedName("rewardList")
    private List<DollarReward> dollarRewards = Lists.newArrayList();

    @SerializedName("isGift")
    private boolean isGift = false;

    @SerializedName("paymentData")
    private final PaymentDataModel paymentData;

    @SerializedName("billingAddress")
    private final CustomerAddressModel billingAddress;

    @SerializedName("shippingAddress")
    private final CustomerAddressModel shippingAddress;

    @SerializedName("shippingMethodId")
    private final String shippingMethodId;

    @SerializedName("grandTotal")
    private final BigDecimal grandTotal;

    @SerializedName("installationId")
    private final String installationId;

    @SerializedName("productList")
    private final List<Product> productList;

    @SerializedName("customerEmail")
    private String customerEmail;

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("session")
    private String session;

    @SerializedName("cartId")
    private final String cartId;

    @SerializedName("giftMessage")
    private String giftMessage;

    @SerializedName("storeId")
    private String storeId;

    public SubmitOrderRequest(final PaymentDataModel paymentData,
                              final CustomerAddressModel billingAddress,
                              final CustomerAddressModel shippingAddress,
                              final String shippingMethodId,
                              final BigDecimal grandTotal,
                              final String installationId,
                              final List<Product> productList,
                              final String customerEmail,
                              final List<String> promotionCodeList,
                              final List<String> oneTimeCodeList,
                              final List<GiftCard> giftCards,
                              final Optional<String> customerIdOption,
                              final String cartId,
                              final String giftMessage,
                              final Optional<String> sessionOption) {

        this.paymentData = paymentData;
        this.billingAddress = billingAddress;
        this.shippingAddress = shippingAddress;
        this.shippingMethodId = shippingMethodId;
        this.grandTotal = grandTotal;
        this.installationId = installationId;
        // Stored as the caller's reference, not copied, so later edits to that list change the
        // request body.
        this.productList = productList;
        this.customerEmail = customerEmail;
        // The null check comes before isPresent(), so a null option leaves customerId null.
        if (customerIdOption != null && customerIdOption.isPresent()) {
            this.customerId = customerIdOption.get();
        }
        // A null or absent option leaves session null, in the same way as customerId above.
        if (sessionOption != null && sessionOption.isPresent()) {
            this.session = sessionOption.get();
        }
        this.cartId = cartId;
        // promotionCodeList, oneTimeCodeList and giftCards must be non-null because addAll is
        // called on each. Only their elements are copied.
        promotionCodes.addAll(promotionCodeList);
        oneTimePromotionCodes.addAll(oneTimeCodeList);
        giftCardList.addAll(giftCards);
        dollarRewards = CartManager.getDollarRewards();
        // Any non-null message marks the order as a gift, so even "" sets isGift to true.
        if(giftMessage != null) {
            this.isGift = true;
            this.giftMessage = giftMessage;
        }
        // Starts as "" instead of null, so the field holds a value even if setStoreId is never
        // called.
        storeId = "";
    }

    /**
     * orderNo stays null until this is called.
     */
    public void addOrderNumber(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
