/*
 * Gson model of a customer profile read from JSON; id and email come back as stored, possibly
 * null, while the name getters wrap theirs in Optional.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

public class CustomerProfileModel {

    @SerializedName("customerId")
    private String customerId;

    @SerializedName("email")
    private String email;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    public String getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Absent when the JSON has no firstName, so callers check isPresent before get.
     */
    public Optional<String> getFirstName() {
        return Optional.fromNullable(firstName);
    }

    public Optional<String> getLastName() {
        return Optional.fromNullable(lastName);
    }
}
