/*
 * Gson request body for address verification, holding one address that is set through the setter
 * before serializing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AddressVerifyRequest {

    @SerializedName("address")
    private CustomerAddressModel address;

    public void setAddress(CustomerAddressModel address) {
        this.address = address;
    }
}
