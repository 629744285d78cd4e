/*
 * Gson request body pairing a CustomerCardModel with its billing CustomerAddressModel under card
 * and billingAddress, both set once at construction.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AddCardRequest {

    @SerializedName("card")
    private final CustomerCardModel card;

    @SerializedName("billingAddress")
    private final CustomerAddressModel billingAddress;

    public AddCardRequest(CustomerCardModel card, CustomerAddressModel billingAddress) {
        this.card = card;
        this.billingAddress = billingAddress;
    }

}
