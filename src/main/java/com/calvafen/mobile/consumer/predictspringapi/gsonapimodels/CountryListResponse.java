/*
 * Gson response body listing countries from the regions key; getCountries returns a new empty list
 * when that key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryListResponse {
    @SerializedName("regions") private List<CountryModel> regions;

    public List<CountryModel> getCountries() {
        return regions == null? Lists.newArrayList(): regions;
    }
}
