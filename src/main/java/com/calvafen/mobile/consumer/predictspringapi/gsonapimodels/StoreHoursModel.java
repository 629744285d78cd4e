/*
 * Holds one day's store hours as read by Gson from the "open", "close" and "day" keys, kept as raw
 * strings. isValid passes all three fields to the inherited notNull check.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

public class StoreHoursModel extends ApiModel {

    @SerializedName("open")
    private String open;

    @SerializedName("close")
    private String close;

    @SerializedName("day")
    private String day;

    public String getOpen() {
        return open;
    }

    public String getClose() {
        return close;
    }

    public String getDay() {
        return day;
    }

    @Override
    public boolean isValid() {
        return notNull(open, close, day);
    }
}
