/*
 * Gson response body carrying a card list and an address list; neither has a default, so each
 * getter returns null when its key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddCardResponse {

    @SerializedName("cardList")
    private List<CustomerCardModel> cardList;

    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    public List<CustomerCardModel> getCardList() {
        return cardList;
    }

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }

}
