/*
 * Gson model of one country or region, with an image URL, display text, region value and supported
 * locales held in public fields with no accessors.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryModel {
    @SerializedName("imageUrl") public String imageUrl;
    @SerializedName("regionText") public String regionText;
    @SerializedName("region") public String region;
    @SerializedName("localesSupported") public List<LanguageModel> localesSupported;
}
