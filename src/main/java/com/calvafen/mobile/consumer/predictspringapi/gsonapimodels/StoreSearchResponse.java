/*
 * Holds a store search reply read by Gson: the queried location, an optional product id and the
 * matching store entries.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class StoreSearchResponse {

    @SerializedName("queryLocation")
    private LocationModel queryLocation;

    @SerializedName("productId")
    private String productId;

    @SerializedName("stores")
    private List<StoreSearchResponseEntry> stores;

    public LocationModel getQueryLocation() {
        return queryLocation;
    }

    public List<StoreSearchResponseEntry> getStores() {
        // A missing "stores" key gives a new empty list on each call. That list is not stored, so
        // anything added to it is lost.
        return stores == null ? new LinkedList<StoreSearchResponseEntry>() : stores;
    }

    public Optional<String> getProductId() {
        return Optional.fromNullable(productId);
    }
}
