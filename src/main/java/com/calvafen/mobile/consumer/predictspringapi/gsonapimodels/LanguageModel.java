/*
 * Holds one localized text entry, read and written by Gson through three public fields.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LanguageModel {

    @SerializedName("locale")
    public String locale;
    @SerializedName("localeKey")
    public String localeKey;
    @SerializedName("localeText")
    public String localeText;
}
