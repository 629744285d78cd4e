/*
 * Holds the address list returned after an address is deleted. Gson fills it, and it is null if
 * the key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteAddressResponse {

    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }

}
