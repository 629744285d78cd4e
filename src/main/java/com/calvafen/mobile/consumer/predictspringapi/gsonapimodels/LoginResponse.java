/*
 * Holds the parsed login reply. isValid checks only that sessionId and sessionLifetime are
 * present, using the inherited notNull. The other getters deal with missing data in three ways:
 * Optional wrappers, empty lists, or a raw null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;
import com.calvafen.mobile.consumer.product.Product;

import java.util.List;

public class LoginResponse extends ApiModel {

    @SerializedName("sessionId")
    private String sessionId;

    @SerializedName("sessionLifetime")
    private Long sessionLifetime;

    @SerializedName("cartProductList")
    private List<Product> cartProductList;

    @SerializedName("profile")
    private CustomerProfileModel profile;

    @SerializedName("loyaltyProfile")
    private LoyaltyProfileModel loyaltyProfile;

    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    @SerializedName("cardList")
    private List<CustomerCardModel> cardList;

    @SerializedName("cookieList")
    private List<CookieModel> cookieList;

    @SerializedName("customerGroups")
    private List<String> customerGroups;

    /**
     * Call this before getSessionLifetime. A missing lifetime is a null Long, and unboxing it
     * there would throw NullPointerException.
     */
    @Override
    public boolean isValid() {
        return notNull(sessionId, sessionLifetime);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Unboxes the Long, so this throws NullPointerException when the server omitted the lifetime.
     */
    public long getSessionLifetime() {
        return sessionLifetime;
    }

    public Optional<CustomerProfileModel> getProfile() {
        return Optional.fromNullable(profile);
    }

    public Optional<LoyaltyProfileModel> getLoyaltyProfile() {
        return Optional.fromNullable(loyaltyProfile);
    }

    public Optional<List<Product>> getCartProductList() {
        return Optional.fromNullable(cartProductList);
    }

    /**
     * Creates an empty list on first call and stores it, so later calls return the same list and
     * anything added to it persists.
     */
    public List<CustomerAddressModel> getAddressList(){
        if(addressList == null){
            addressList = Lists.newArrayList();
        }
        return addressList;
    }

    public List<CustomerCardModel> getCardList(){
        if(cardList == null){
            cardList = Lists.newArrayList();
        }
        return cardList;
    }

    /**
     * Unlike the two list getters above, this returns a fresh list each time the field is null and
     * does not store it, so additions to that list are lost.
     */
    public List<CookieModel> getCookieList() {
        return cookieList == null ? Lists.<CookieModel>newArrayList() : cookieList;
    }

    /**
     * May return null, because there is no empty-list fallback here.
     */
    public List<String> getCustomerGroups() {
        return customerGroups;
    }
}
