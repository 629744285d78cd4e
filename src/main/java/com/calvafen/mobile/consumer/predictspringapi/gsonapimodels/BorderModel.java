package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * Border of a view: stroke color and width, corner radius. A missing color is left to the caller's
 * fallback.
 */
public class BorderModel {

    @SerializedName("color")
    private ColorModel color;

    @SerializedName("width")
    private int width;

    @SerializedName("radius")
    private int radius;

    public BorderModel() {
    }

    public BorderModel(ColorModel color, int width, int radius) {
        this.color = color;
        this.width = width;
        this.radius = radius;
    }

    public Optional<ColorModel> getColor() {
        return Optional.fromNullable(color);
    }

    public int getWidth() {
        return width;
    }

    public int getRadius() {
        return radius;
    }
}
