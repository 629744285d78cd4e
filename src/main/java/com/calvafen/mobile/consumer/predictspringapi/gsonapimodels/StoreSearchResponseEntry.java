package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.b.a.b;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

public class StoreSearchResponseEntry extends ApiModel {

    @b(a = "store")
    private StoreModel store;

    @b(a = "inventoryCode")
    private String inventoryCode;

    @b(a = "inventoryText")
    private String inventoryText;

    public StoreSearchResponseEntry() {
    }

    public StoreModel getStore() {
        return store;
    }

    /**
     * A null code, or one that matches no StoreStockType constant name exactly (case-sensitive),
     * gives h.e() instead of throwing.
     */
    public h<StoreStockType> getInventoryCode() {

        if(inventoryCode == null) {
            return h.e();
        }

        try {
            return h.b(StoreStockType.valueOf(inventoryCode));
        } catch (IllegalArgumentException ignored) {
            return h.e();
        }

    }

    public h<String> getInventoryText() {
        return h.c(inventoryText);
    }


    @Override
    public boolean isValid() {
        // Requires a store. Inventory code and inventory text must be either both present or both
        // absent.
        return store != null && (inventoryCode == null) == (inventoryText == null);
    }
}
