/*
 * Extends the login reply with a boxed accountFound flag that stays null when omitted.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class SignUpResponse extends LoginResponse {

    @SerializedName("accountFound")
    private Boolean accountFound;

    public Boolean getAccountFound() {
        return accountFound;
    }
}
