/*
 * Pairs one store with its stock status in a search result. The inventory code is kept as the raw
 * string that was read, and it is only turned into a StoreStockType when getInventoryCode is
 * called.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

public class StoreSearchResponseEntry extends ApiModel {

    @SerializedName("store")
    private StoreModel store;

    @SerializedName("inventoryCode")
    private String inventoryCode;

    @SerializedName("inventoryText")
    private String inventoryText;

    public StoreSearchResponseEntry() {
    }

    public StoreModel getStore() {
        return store;
    }

    /**
     * A null code, or one that matches no StoreStockType constant name exactly (case-sensitive),
     * gives Optional.absent() instead of throwing.
     */
    public Optional<StoreStockType> getInventoryCode() {

        if(inventoryCode == null) {
            return Optional.absent();
        }

        try {
            return Optional.of(StoreStockType.valueOf(inventoryCode));
        } catch (IllegalArgumentException ignored) {
            return Optional.absent();
        }

    }

    public Optional<String> getInventoryText() {
        return Optional.fromNullable(inventoryText);
    }


    @Override
    public boolean isValid() {
        // Requires a store, and requires the code and the text to be both present or both missing,
        // so a code with a null text fails. A code that names no StoreStockType still passes,
        // which means getInventoryCode can return absent for a valid entry.
        return store != null && (inventoryCode == null) == (inventoryText == null);
    }
}
