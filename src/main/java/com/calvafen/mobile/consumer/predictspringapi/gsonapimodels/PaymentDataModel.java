package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

/**
 * A request body that has only setters. The field names are chosen by the SerializedName keys, not
 * by the Java names.
 */
public class PaymentDataModel {

    @SerializedName("paymentCard")
    private CustomerCardModel paymentCard;

    @SerializedName("paymentType")
    private String paymentType;

    /**
     * This goes out on the wire as "referenceTransactionId".
     */
    @SerializedName("referenceTransactionId")
    private String token;

    public void setPaymentCard(CustomerCardModel paymentCard) {
        this.paymentCard = paymentCard;
    }

    public void setPaymentType(PaymentType paymentType) {
        // The backend string is stored, not the enum. A null argument throws NullPointerException
        // here.
        this.paymentType = paymentType.getBackendId();
    }

    public void setToken(String token) {
        this.token = token;
    }
}
