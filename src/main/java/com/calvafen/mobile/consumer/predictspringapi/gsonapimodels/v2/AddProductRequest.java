package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.v2;

import com.google.a.a.h;
import com.google.a.b.r;
import com.google.b.a.b;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartItemModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;

import java.math.BigDecimal;
import java.util.List;

public class AddProductRequest
{
    @b(a = "orderItemId")
    private String orderItemId;

    @b(a = "cartItemList")
    private List<CartItemModel> cartItemList = r.a();

    @b(a = "cartId")
    private String cartId;

    @b(a = "customerId")
    private String customerId;

    /**
     * promotionCodes and oneTimePromotionCodes start from r.a(), while giftCardList starts as
     * null. The setters can replace any of these with null.
     */
    @b(a = "promotionCodes")
    private List<String> promotionCodes = r.a();

    @b(a = "oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = r.a();

    @b(a = "giftCardList")
    private List<GiftCard> giftCardList;

    @b(a = "shippingAddress")
    private CustomerAddressModel shippingAddress;

    @b(a = "installationId")
    private String installationId;

    @b(a = "isGift")
    private boolean isGift = false;

    @b(a = "orderNo")
    private String orderNo;

    @b(a = "session")
    private String session;

    @b(a = "productId")
    private String productId;

    /**
     * adjustedQuantity is a primitive and stays 0 unless a constructor or setter sets it.
     * oldQuantity, adjustedPrice and hasGiftBox stay null until set.
     */
    @b(a = "adjustedQuantity")
    private int adjustedQuantity;

    @b(a = "oldQuantity")
    private Integer oldQuantity;

    @b(a = "newQuantity")
    private Integer newQuantity;

    @b(a = "adjustedPrice")
    private BigDecimal adjustedPrice;

    @b(a = "checkoutType")
    private String checkoutType;

    @b(a = "hasGiftBox")
    private Boolean hasGiftBox;

    @b(a = "giftMessage")
    private String giftMessage;


    /**
     * Leaves session, orderItemId and adjustedPrice null and adjustedQuantity 0. Every constructor
     * boxes newQuantity from an int, so it is never null after construction.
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

    public void setCartItemlist(final List<CartItemModel> cartItemlist)
    {
        this.cartItemList = cartItemlist;
    }

    /**
     * Unlike the other setters that take an h, this one has no null or b() check, so
     * installationId must not be null.
     */
    public void setInstallationId(h<String> installationId)
    {
        this.installationId = installationId.c();
    }

    /**
     * Keeps the previous cartId when the argument is null or its b() is false. setSessionId,
     * setCustomerId and setShippingAddress follow the same rule.
     */
    public void setCartId(h<String> cartId)
    {
        if (cartId != null && cartId.b())
        {
            this.cartId = cartId.c();
        }
    }

    /**
     * Writes the same field as setSession, but setSession overwrites it even with null.
     */
    public void setSessionId(h<String> sessionId)
    {
        if (sessionId != null && sessionId.b())
        {
            session = sessionId.c();
        }
    }

    public void setCustomerId(h<String> customerId)
    {
        if (customerId != null && customerId.b())
        {
            this.customerId = customerId.c();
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

    public void setShippingAddress(final h<CustomerAddressModel> shippingAddress)
    {
        if (shippingAddress != null && shippingAddress.b())
        {
            this.shippingAddress = shippingAddress.c();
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

    public void addOrderNumber(final String orderNo)
    {
        this.orderNo = orderNo;
    }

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
