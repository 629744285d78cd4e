/*
 * Holds a gift card's number, PIN and balance. It is read from JSON and sent in cart requests
 * through its @SerializedName keys. The setters let callers build a card before sending it, and
 * balance can be set or read.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class GiftCard {

    @SerializedName("cardNum")
    private String cardNum;
    @SerializedName("cardPin")
    private String cardPin;
    /**
     * BigDecimal is used so that amounts stay exact, and the field is null until it is set or read
     * from JSON.
     */
    @SerializedName("balance")
    private BigDecimal balance;

    public String getCardNum() {
        return cardNum;
    }

    public String getCardPin() {
        return cardPin;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCardPin(String cardPin) {
        this.cardPin = cardPin;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }


}
