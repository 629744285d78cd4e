/*
 * Holds the body of a request that adds or changes a product in a cart, read and written as JSON
 * by Gson under the key in each SerializedName. A constructor fixes the product id and new
 * quantity, optionally with a session, order item id, adjusted price and adjusted quantity.
 * Setters then fill in cart, customer, shipping, promotion and gift card data. Setters that take a
 * Guava Optional keep the earlier value when nothing is present, while plain setters overwrite,
 * null included.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.v2;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartItemModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;

import java.math.BigDecimal;
import java.util.List;

public class AddProductRequest
{
    @SerializedName("orderItemId")
    private String orderItemId;

    /**
     * Starts as an empty list, so with no setter call it is written as an empty JSON array rather
     * than left out; setCartItemlist can replace it with null.
     */
    @SerializedName("cartItemList")
    private List<CartItemModel> cartItemList = Lists.newArrayList();

    @SerializedName("cartId")
    private String cartId;

    @SerializedName("customerId")
    private String customerId;

    /**
     * promotionCodes and oneTimePromotionCodes start from Lists.newArrayList(), while giftCardList starts as
     * null. The setters can replace any of these with null.
     */
    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();

    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList;

    @SerializedName("shippingAddress")
    private CustomerAddressModel shippingAddress;

    @SerializedName("installationId")
    private String installationId;

    @SerializedName("isGift")
    private boolean isGift = false;

    @SerializedName("orderNo")
    private String orderNo;

    @SerializedName("session")
    private String session;

    @SerializedName("productId")
    private String productId;

    /**
     * A primitive int, so it reads 0 when no constructor or setter gives it a value. Unlike the
     * nullable Integer and BigDecimal fields, Gson's default settings still write it.
     */
    @SerializedName("adjustedQuantity")
    private int adjustedQuantity;

    /**
     * Boxed so that it can stay null; no constructor sets it, only setOldQuantity.
     */
    @SerializedName("oldQuantity")
    private Integer oldQuantity;

    /**
     * Boxed, but each constructor autoboxes an int into it, so an object built through them starts
     * with a non-null value.
     */
    @SerializedName("newQuantity")
    private Integer newQuantity;

    @SerializedName("adjustedPrice")
    private BigDecimal adjustedPrice;

    @SerializedName("checkoutType")
    private String checkoutType;

    @SerializedName("hasGiftBox")
    private Boolean hasGiftBox;

    @SerializedName("giftMessage")
    private String giftMessage;


    /**
     * Sets only the product id and quantity; session, cart and customer fields stay null until
     * set.
     */
    public AddProductRequest(final String productId, final int newQuantity)
    {
        this.productId = productId;
        this.newQuantity = newQuantity;
    }

    public AddProductRequest(final String productId, final int newQuantity, final String session)
    {
        this.productId = productId;
        this.newQuantity = newQuantity;
        this.session = session;
    }

    /**
     * Adds the order item id, adjusted price and adjusted quantity to the fields the
     * three-argument form sets; a null adjustedPrice simply stays unset.
     */
    public AddProductRequest(
            final String productId,
            final int newQuantity,
            final String session,
            final String orderItemId,
            final BigDecimal adjustedPrice,
            final int adjustedQuantity)
    {
        this.productId = productId;
        this.newQuantity = newQuantity;
        this.session = session;
        this.orderItemId = orderItemId;
        this.adjustedQuantity = adjustedQuantity;
        this.adjustedPrice = adjustedPrice;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up when the request is
     * serialized.
     */
    public void setCartItemlist(final List<CartItemModel> cartItemlist)
    {
        this.cartItemList = cartItemlist;
    }

    /**
     * Unlike the other setters that take an Optional, this one has no null or isPresent() check, so
     * installationId must not be null.
     */
    public void setInstallationId(Optional<String> installationId)
    {
        this.installationId = installationId.get();
    }

    /**
     * Keeps the previous cartId when the argument is null or its isPresent() is false. setSessionId,
     * setCustomerId and setShippingAddress follow the same rule.
     */
    public void setCartId(Optional<String> cartId)
    {
        if (cartId != null && cartId.isPresent())
        {
            this.cartId = cartId.get();
        }
    }

    public void setSessionId(Optional<String> sessionId)
    {
        if (sessionId != null && sessionId.isPresent())
        {
            session = sessionId.get();
        }
    }

    public void setCustomerId(Optional<String> customerId)
    {
        if (customerId != null && customerId.isPresent())
        {
            this.customerId = customerId.get();
        }
    }

    public void setPromotionCodes(final List<String> promotionCodes)
    {
        this.promotionCodes = promotionCodes;
    }

    public void setOneTimePromotionCodes(final List<String> oneTimePromotionCodes)
    {
        this.oneTimePromotionCodes = oneTimePromotionCodes;
    }

    public void setGiftCardList(final List<GiftCard> giftCardList)
    {
        this.giftCardList = giftCardList;
    }

    public void setShippingAddress(final Optional<CustomerAddressModel> shippingAddress)
    {
        if (shippingAddress != null && shippingAddress.isPresent())
        {
            this.shippingAddress = shippingAddress.get();
        }
    }

    public String getCartId()
    {
        return this.cartId;
    }

    public String getSessionId()
    {
        return session;
    }

    /**
     * Overwrites any earlier order number; null clears it.
     */
    public void addOrderNumber(final String orderNo)
    {
        this.orderNo = orderNo;
    }

    /**
     * Unlike setSessionId, takes a plain String and overwrites the session even with null.
     */
    public void setSession(String session)
    {
        this.session = session;
    }

    public void setOldQuantity(Integer oldQuantity)
    {
        this.oldQuantity = oldQuantity;
    }

    public void setAdjustedPrice(BigDecimal adjustedPrice)
    {
        this.adjustedPrice = adjustedPrice;
    }

    public void setAdjustedQuantity(int adjustedQuantity)
    {
        this.adjustedQuantity = adjustedQuantity;
    }

    public void setOrderItemId(final String orderItemId)
    {
        this.orderItemId = orderItemId;
    }
}
