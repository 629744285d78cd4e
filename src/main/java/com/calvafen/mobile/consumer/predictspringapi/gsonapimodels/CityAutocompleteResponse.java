/*
 * Gson response body with city name suggestions read from the capitalized key Cities; the getter
 * returns null if that key is absent.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityAutocompleteResponse {
    @SerializedName("Cities") private List<String> cities;

    public List<String> getCities() {
        return cities;
    }
}
