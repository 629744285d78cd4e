/*
 * Holds the card list returned after a card is deleted. Gson fills it, and it stays null when
 * "cardList" is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteCardResponse {

    @SerializedName("cardList")
    private List<CustomerCardModel> cardList;

    public List<CustomerCardModel> getCardList() {
        return cardList;
    }
}
