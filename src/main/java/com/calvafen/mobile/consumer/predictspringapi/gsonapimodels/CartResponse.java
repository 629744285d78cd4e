/*
 * Gson response body for cart calls. It holds the cart id and session, line items, totals,
 * shipping methods, errors, gift cards, rewards, order identifiers, payment settings and a token.
 * Gson fills the fields from JSON, and setters can change them afterwards. Four getters substitute
 * a default when their field is null: shipping methods and rewards become new empty lists, and
 * discount and reward total become zero. The other getters return fields as they are, including
 * null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.CartError;
import com.calvafen.mobile.consumer.product.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CartResponse {

    @SerializedName("cartId")
    private String cartId;

    @SerializedName("session")
    private String session;

    @SerializedName("cartItemList")
    private List<Product> cartItemList;

    @SerializedName("subTotal")
    private BigDecimal subTotal;

    @SerializedName("shippingMethodList")
    private List<ShippingMethodModel> shippingMethodList;

    /**
     * Starts as an empty list so addProductError works on a fresh instance; a JSON errors key or
     * setErrors replaces it, and addProductError needs the replacement to be non-null.
     */
    @SerializedName("errors")
    private List<CartError> errors = new ArrayList<>();

    @SerializedName("productPriceAdjustments")
    private List<ProductPriceAdjustment> productPriceAdjustments;

    @SerializedName("paymentMerchantId")
    private String paymentMerchantId;

    @SerializedName("paymentOrganizationId")
    private String paymentOrganizationId;

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList;

    @SerializedName("giftCardAppliedTotal")
    private BigDecimal giftCardAppliedTotal;

    /**
     * These two keys are capitalized, unlike the camelCase keys around them, so the JSON must
     * spell ErrorCode and ErrorMessage exactly.
     */
    @SerializedName("ErrorCode")
    private String errorCode;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    @SerializedName("taxCalculationDone")
    private Boolean taxCalculationDone;

    @SerializedName("hybridCheckoutUrl")
    private String hybridCheckoutUrl;

    /**
     * Returns a new empty list when rewardList was absent, so adding to that result does not
     * change this response.
     */
    public List<DollarReward> getDollarRewards() {
        return dollarRewards == null? new ArrayList<>(): dollarRewards;
    }

    @SerializedName("rewardList")
    private List<DollarReward> dollarRewards;

    /**
     * The reward total is read from the key rewardTotal, although the field is named
     * rewardApplied.
     */
    @SerializedName("rewardTotal")
    private BigDecimal rewardApplied;

    @SerializedName("token")
    private String token;

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public List<Product> getCartItemList() {
        return cartItemList;
    }

    public void setCartItemList(List<Product> cartItemList) {
        this.cartItemList = cartItemList;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public List<ShippingMethodModel> getShippingMethodList() {
        // Same fallback as getDollarRewards: a fresh empty list on each call while
        // shippingMethodList is null.
        return shippingMethodList == null? new ArrayList<>(): shippingMethodList;
    }

    public void setShippingMethodList(List<ShippingMethodModel> shippingMethodList) {
        this.shippingMethodList = shippingMethodList;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * orderNo and orderId arrive under separate keys, and only orderNo has a setter.
     */
    @SerializedName("orderNo")
    private String orderNo;
    @SerializedName("orderId")
    private String orderId;

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @SerializedName("discount")
    private BigDecimal discount;

    public BigDecimal getDiscount() {
        // A missing discount reads as BigDecimal.ZERO, so it can be used in arithmetic without a
        // null check.
        return discount == null? BigDecimal.ZERO: discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Builds a CartError from the code and message and appends it to the current errors list.
     */
    public void addProductError(String code, String errorMessage) {
        errors.add(new CartError(code, errorMessage));
    }

    public List<CartError> getErrors() {
        return errors;
    }

    public void setErrors(List<CartError> errors) {
        this.errors = errors;
    }

    public BigDecimal getRewardApplied() {
        // A missing rewardTotal reads as zero, the same way getDiscount handles a missing
        // discount.
        return rewardApplied == null ? BigDecimal.ZERO : rewardApplied;
    }

    public void setRewardApplied(BigDecimal rewardApplied) {
        this.rewardApplied = rewardApplied;
    }

    public List<ProductPriceAdjustment> getProductPriceAdjustments() {
        return productPriceAdjustments;
    }

    public void setProductPriceAdjustments(List<ProductPriceAdjustment> productPriceAdjustments) {
        this.productPriceAdjustments = productPriceAdjustments;
    }

    public List<GiftCard> getGiftCardList() {
        return giftCardList;
    }

    public void setGiftCardList(List<GiftCard> giftCardList) {
        this.giftCardList = giftCardList;
    }

    public BigDecimal getGiftCardAppliedTotal() {
        return giftCardAppliedTotal;
    }

    public void setGiftCardAppliedTotal(BigDecimal giftCardAppliedTotal) {
        this.giftCardAppliedTotal = giftCardAppliedTotal;
    }

    public String getPaymentMerchantId() {
        return paymentMerchantId;
    }

    public void setPaymentMerchantId(String paymentMerchantId) {
        this.paymentMerchantId = paymentMerchantId;
    }

    public String getPaymentOrganizationId() {
        return paymentOrganizationId;
    }

    public void setPaymentOrganizationId(String paymentOrganizationId) {
        this.paymentOrganizationId = paymentOrganizationId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Boolean getTaxCalculationDone() {
        return taxCalculationDone;
    }

    public void setTaxCalculationDone(final Boolean taxCalculationDone) {
        this.taxCalculationDone = taxCalculationDone;
    }

    public String getHybridCheckoutUrl() {
        return hybridCheckoutUrl;
    }

    public void setHybridCheckoutUrl(final String hybridCheckoutUrl) {
        this.hybridCheckoutUrl = hybridCheckoutUrl;
    }

    /**
     * Returns the same subTotal field as getSubTotal; the two getters differ only in
     * capitalization.
     */
    public BigDecimal getSubtotal() {
        return subTotal;
    }
}
