/*
 * Builds the JSON body that Gson sends to update a customer's cart. The constructor copies the
 * item, code and gift card lists into lists the object owns and takes the current dollar rewards
 * from CartManager. storeId and customerGroups stay null until their setters are called, and only
 * customerGroups can be read back.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.product.Product;

import java.util.List;

public class UpdateCartRequest {

    @SerializedName("cartItemList")
    private final List<Product> cartItemList = Lists.newArrayList();

    @SerializedName("promotionCodes")
    private List<String> promotionCodes = Lists.newArrayList();

    @SerializedName("oneTimePromotionCodes")
    private List<String> oneTimePromotionCodes = Lists.newArrayList();

    @SerializedName("giftCardList")
    private List<GiftCard> giftCardList = Lists.newArrayList();

    @SerializedName("rewardList")
    private List<DollarReward> dollarRewards = Lists.newArrayList();

    @SerializedName("customerId")
    private final String customerId;

    @SerializedName("cartId")
    private final String cartId;

    @SerializedName("customerEmail")
    private String customerEmail;

    @SerializedName("shippingAddress")
    private CustomerAddressModel shippingAddress;

    @SerializedName("session")
    private String session;

    @SerializedName("storeId")
    private String storeId;

    @SerializedName("customerGroups")
    private List<String> customerGroups;

    public UpdateCartRequest(final String customerId,
                             final String cartId,
                             final List<String> promotionCodeList,
                             final List<String> oneTimeCodeList,
                             final List<GiftCard> giftCards,
                             final List<Product> cartItems,
                             final CustomerAddressModel shippingAddress,
                             final String email) {

        this.customerId = customerId;
        this.cartId = cartId;
        // promotionCodeList, oneTimeCodeList, giftCards and cartItems must all be non-null because
        // addAll is called on each. Only their elements are copied.
        promotionCodes.addAll(promotionCodeList);
        oneTimePromotionCodes.addAll(oneTimeCodeList);
        giftCardList.addAll(giftCards);
        cartItemList.addAll(cartItems);
        this.customerEmail = email;
        // A null address leaves shippingAddress null, just as a direct assignment would.
        if (shippingAddress != null) {
            this.shippingAddress = shippingAddress;
        }
        // Replaces the initial empty list with whatever CartManager.getDollarRewards() returns
        // when the request is built.
        dollarRewards = CartManager.getDollarRewards();
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /**
     * Keeps the caller's list by reference, so the getter returns that same list.
     */
    public void setCustomerGroups(List<String> customerGroups) {
        this.customerGroups = customerGroups;
    }

    public List<String> getCustomerGroups() {
        return customerGroups;
    }
}
