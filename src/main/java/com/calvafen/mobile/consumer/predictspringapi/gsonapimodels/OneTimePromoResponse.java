/*
 * Holds a one-time promotion result read by Gson: a promotion code, its code type and a separate
 * store promotion code. Each is returned as received and is null when its key is missing.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class OneTimePromoResponse {

    @SerializedName("promotionCode")
    private String promotionCode;

    @SerializedName("codeType")
    private String codeType;

    @SerializedName("storePromotionCode")
    private String storePromotionCode;

    public String getPromotionCode() {
        return promotionCode;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getStorePromotionCode() {
        return storePromotionCode;
    }
}
