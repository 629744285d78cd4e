package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.a.b.r;
import com.google.b.a.b;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;

/**
 * Container for all the information needed to place an order.
 */
public class SubmitOrderRequest {

    @b(a = "orderNo")
    private String orderNo;

    @b(a = "promotionCodes")
    private List<String> promotionCodes = r.a();

    @b(a = "oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = r.a();

    @b(a = "giftCardList")
    private List<GiftCard> giftCardList = r.a();

    @b(a = "rewardList")
    private List<DollarReward> dollarRewards = r.a();

    @b(a = "isGift")
    private boolean isGift = false;

    @b(a = "paymentData")
    private final PaymentDataModel paymentData;

    @b(a = "billingAddress")
    private final CustomerAddressModel billingAddress;

    @b(a = "shippingAddress")
    private final CustomerAddressModel shippingAddress;

    @b(a = "shippingMethodId")
    private final String shippingMethodId;

    @b(a = "grandTotal")
    private final BigDecimal grandTotal;

    @b(a = "installationId")
    private final String installationId;

    @b(a = "productList")
    private final List<Product> productList;

    @b(a = "customerEmail")
    private String customerEmail;

    @b(a = "customerId")
    private String customerId;

    @b(a = "session")
    private String session;

    @b(a = "cartId")
    private final String cartId;

    @b(a = "giftMessage")
    private String giftMessage;

    @b(a = "storeId")
    private String storeId;

    /**
     * customerIdOption and sessionOption may be null. promotionCodeList, oneTimeCodeList and
     * giftCards must not be null, since addAll is called on each.
     */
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
                              final h<String> customerIdOption,
                              final String cartId,
                              final String giftMessage,
                              final h<String> sessionOption) {

        this.paymentData = paymentData;
        this.billingAddress = billingAddress;
        this.shippingAddress = shippingAddress;
        this.shippingMethodId = shippingMethodId;
        this.grandTotal = grandTotal;
        this.installationId = installationId;
        // The product list is stored by reference, not copied.
        this.productList = productList;
        this.customerEmail = customerEmail;
        // The null check comes before b(), so a null option leaves customerId null.
        if (customerIdOption != null && customerIdOption.b()) {
            this.customerId = customerIdOption.c();
        }
        if (sessionOption != null && sessionOption.b()) {
            this.session = sessionOption.c();
        }
        this.cartId = cartId;
        promotionCodes.addAll(promotionCodeList);
        oneTimePromotionCodes.addAll(oneTimeCodeList);
        giftCardList.addAll(giftCards);
        // The reward list is taken from CartManager when the request is built, not passed in by
        // the caller.
        dollarRewards = CartManager.getDollarRewards();
        // Any non-null gift message, even an empty one, marks the order as a gift.
        if(giftMessage != null) {
            this.isGift = true;
            this.giftMessage = giftMessage;
        }
        // Starts as an empty string instead of null. setStoreId may replace it later.
        storeId = "";
    }

    /**
     * orderNo is never set by the constructor and stays null until this is called.
     */
    public void addOrderNumber(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
