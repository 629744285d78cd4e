/*
 * Gson request body for cart calls, built in one constructor call from the cart's products,
 * optional identifiers, addresses, payment data, promotion codes, gift cards and totals. A flag
 * sends the products into exactly one of two lists, productList or cartItemList. Each Optional
 * argument fills its field only when it is non-null and present. Otherwise the field stays null
 * and is left out of the JSON under Gson's default settings. After construction, the order number,
 * shipping address and customer groups can still be set, and the cart id and session can be read
 * back.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.List;

public class CartRequest {

    @SerializedName("productList")
    private List<Product> productList = Lists.newArrayList();
    @SerializedName("cartItemList")
    private final List<Product> cartItemList = Lists.newArrayList();
    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();
    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();
    @SerializedName("rewardList")
    private List<DollarReward> dollarRewards = Lists.newArrayList();
    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList;

    @SerializedName("cartId")
    private String cartId;

    @SerializedName("session")
    private String session;

    @SerializedName("shippingAddress")
    private CustomerAddressModel shippingAddress;

    @SerializedName("billingAddress")
    private CustomerAddressModel billingAddress;

    @SerializedName("shippingMethodId")
    private String shippingMethodId;

    @SerializedName("orderNo")
    private String orderNo;

    @SerializedName("installationId")
    private String installationId;

    @SerializedName("customerEmail")
    private final String email;

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("paymentData")
    private PaymentDataModel paymentData;

    @SerializedName("isGift")
    private boolean isGift = false;

    @SerializedName("giftMessage")
    private String giftMessage;

    @SerializedName("grandTotal")
    private BigDecimal grandTotal;

    @SerializedName("checkoutType")
    private String checkoutType;

    @SerializedName("customerGroups")
    private List<String> customerGroups;

    public String getCartId() {
        return cartId;
    }

    public String getCartSession() {
        return session;
    }

    /**
     * Sets the order number serialized under orderNo, which the constructor never fills.
     */
    public void addOrderNumber(String orderNo) {
        this.orderNo = orderNo;
    }

    public CartRequest(final Optional<String> cartIdOpt,
                        final Optional<String> sessionOpt,
                        final Optional<String> customerIdOpt,
                        final List<Product> productItems,
                        final Optional<PaymentDataModel> paymentDataOpt,
                        final Optional<CustomerAddressModel> billingAddressOpt,
                        final Optional<CustomerAddressModel> shippingAddressOpt,
                        final Optional<String> shippingMethodIdOpt,
                        final List<String> promotionCodeList,
                        final List<String> oneTimePromotionCodeList,
                        final List<GiftCard> giftCardList,
                        final String email,
                        final Optional<String> giftMessageOpt,
                        final Optional<String> installationIdOpt,
                        final Optional<BigDecimal> grandTotalOpt,
                        final Boolean isProductList) {

        // A null isProductList throws NullPointerException when unboxed. Example: true puts every
        // product under productList and leaves cartItemList empty, and false does the reverse.
        if (isProductList) {
            this.productList.addAll(productItems);
        } else {
            this.cartItemList.addAll(productItems);
        }

        // Each Optional here and below is checked for both null and absence, so callers may pass
        // either; the matching field then stays null.
        if (installationIdOpt != null && installationIdOpt.isPresent()) {
            installationId = installationIdOpt.get();
        }

        if (cartIdOpt != null && cartIdOpt.isPresent()) {
            cartId = cartIdOpt.get();
        }

        if (sessionOpt != null && sessionOpt.isPresent()) {
            session = sessionOpt.get();
        }

        if (customerIdOpt != null && customerIdOpt.isPresent()) {
            customerId = customerIdOpt.get();
        }

        if (paymentDataOpt != null && paymentDataOpt.isPresent()) {
            this.paymentData = paymentDataOpt.get();
        }

        if (billingAddressOpt != null && billingAddressOpt.isPresent()) {
            this.billingAddress = billingAddressOpt.get();
        }

        // Codes are appended to the initially empty lists, so both code lists must be non-null,
        // since addAll of null throws NullPointerException.
        this.promotionCodes.addAll(promotionCodeList);
        this.oneTimePromotionCodes.addAll(oneTimePromotionCodeList);

        // Unlike the code lists, the gift card list is stored as the given reference and may be
        // null.
        this.giftCardList = giftCardList;

        // Rewards come from CartManager's static accessor rather than a parameter and replace the
        // empty default list. They reflect whatever CartManager returns at construction time.
        this.dollarRewards = CartManager.getDollarRewards();

        if (shippingAddressOpt != null && shippingAddressOpt.isPresent()) {
            this.shippingAddress = shippingAddressOpt.get();
        }

        // Stored as given, even if null, and cannot change after construction because the field is
        // final.
        this.email = email;

        // A present gift message also sets isGift to true; without one, isGift keeps its false
        // default.
        if (giftMessageOpt != null && giftMessageOpt.isPresent()) {
            this.giftMessage = giftMessageOpt.get();
            this.isGift = true;
        }

        if (grandTotalOpt != null && grandTotalOpt.isPresent()) {
            this.grandTotal = grandTotalOpt.get();
        }

        if (shippingMethodIdOpt != null && shippingMethodIdOpt.isPresent()) {
            shippingMethodId = shippingMethodIdOpt.get();
        }

    }

    /**
     * Unlike a plain setter, a null or absent Optional leaves the current shipping address
     * untouched, so this method cannot clear it.
     */
    public void setShippingAddress(Optional<CustomerAddressModel> shippingAddressOpt) {
        if (shippingAddressOpt != null && shippingAddressOpt.isPresent()) {
            shippingAddress = shippingAddressOpt.get();
        }
    }

    public void setCustomerGroups(List<String> customerGroups) {
        this.customerGroups = customerGroups;
    }

    public List<String> getCustomerGroups() {
        return this.customerGroups;
    }
}
