/*
 * Holds text styling that Gson reads from keys renamed from the field names, such as "lines" for
 * maxLines and "textColor" for color, and lets code override each value through setters.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;

/**
 * Text styling where every key may be absent, which is why each getter passes its field through
 * Optional.fromNullable.
 */
public class TextStylesModel {

    @SerializedName("lines")
    private Integer maxLines;

    @SerializedName("textColor")
    private ColorModel color;

    @SerializedName("textSize")
    private String size;

    @SerializedName("textType")
    private String type;

    @SerializedName("textAlignment")
    private String alignment;

    @SerializedName("textFont")
    private String font;

    public Optional<Integer> getMaxLines() {
        return Optional.fromNullable(maxLines);
    }

    /**
     * Takes a primitive int that is boxed into the field. Once set, maxLines cannot be cleared
     * back to absent, unlike the other setters, which accept null.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public Optional<ColorModel> getColor() {
        return Optional.fromNullable(color);
    }

    public void setColor(ColorModel color) {
        this.color = color;
    }

    public Optional<String> getSize() {
        return Optional.fromNullable(size);
    }

    public void setSize(String size) {
        this.size = size;
    }

    public Optional<String> getType() {
        return Optional.fromNullable(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public Optional<String> getAlignment() {
        return Optional.fromNullable(alignment);
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public Optional<String> getFont() {
        return Optional.fromNullable(font);
    }

    public void setFont(String font) {
        this.font = font;
    }
}
