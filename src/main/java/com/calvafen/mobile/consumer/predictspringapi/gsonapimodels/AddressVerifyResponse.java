/*
 * Gson response body with a status string and a list of corrected addresses, read from
 * correctedAddressList.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressVerifyResponse {

    @SerializedName("status")
    private String status;

    /**
     * Starts as an empty list, so a response without this key yields an empty list rather than
     * null.
     */
    @SerializedName("correctedAddressList")
    private List<CustomerAddressModel> addressList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public List<CustomerAddressModel> getAddressList() {
        return addressList;
    }
}
