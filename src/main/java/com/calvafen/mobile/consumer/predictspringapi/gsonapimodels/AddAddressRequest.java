/*
 * Gson request body that wraps one CustomerAddressModel under the JSON key address, set once at
 * construction.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class AddAddressRequest {

    @SerializedName("address")
    private final CustomerAddressModel address;

    public AddAddressRequest(CustomerAddressModel address) {
        this.address = address;
    }

}
