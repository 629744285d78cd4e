/*
 * Gson response body holding the address list from addressList; the getter returns null when that
 * key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddAddressResponse {

    @SerializedName("addressList")
    private List<CustomerAddressModel> addressList;

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }
}
