package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.a.h;
import com.google.b.a.b;

import java.util.LinkedList;
import java.util.List;

public class StoreSearchResponse {

    @b(a = "queryLocation")
    private LocationModel queryLocation;

    @b(a = "productId")
    private String productId;

    @b(a = "stores")
    private List<StoreSearchResponseEntry> stores;

    public LocationModel getQueryLocation() {
        return queryLocation;
    }

    public List<StoreSearchResponseEntry> getStores() {
        // Never returns null. A missing "stores" array gives a new empty list on each call, so
        // additions to that list are not kept.
        return stores == null ? new LinkedList<StoreSearchResponseEntry>() : stores;
    }

    public h<String> getProductId() {
        return h.c(productId);
    }
}
