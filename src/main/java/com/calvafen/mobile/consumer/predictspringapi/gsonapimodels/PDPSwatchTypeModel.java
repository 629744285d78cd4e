/*
 * Pairs a variant name with the swatch type used for it. A missing name reads as "" and a missing
 * swatch type reads as "rectangle".
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class PDPSwatchTypeModel {

    @SerializedName("variantName")
    private String variantName;

    @SerializedName("swatchType")
    private String swatchType;

    public String getVariantName() {
        return variantName == null ? "" : variantName;
    }

    public String getSwatchType() {
        return swatchType == null ? "rectangle" : swatchType;
    }
}
