/*
 * Holds text style settings parsed from JSON as raw strings. The getters turn size, type and
 * alignment into enum values on each call. They handle a missing value in different ways: size and
 * alignment return null, while type falls back to REGULAR.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LayoutTextModel {

    @SerializedName("size")
    private String size;
    @SerializedName("color")
    private ColorModel color;
    @SerializedName("type")
    private String type;
    @SerializedName("alignment")
    private String alignment;
    @SerializedName("androidFont")
    private String androidFont;

    /**
     * Enum.valueOf is case sensitive, so a name that differs from a constant only in case also
     * falls back to MEDIUM. The null check runs first so that a missing size returns null instead
     * of MEDIUM.
     */
    public Size getSize() {
        if (size == null) {
            return null;
        }
        try {
            return Size.valueOf(size);
        } catch (IllegalArgumentException e) {
            // unknown size names fall back to medium
            return Size.MEDIUM;
        }
    }

    public void setSize(String size) {
        this.size = size;
    }

    public ColorModel getColor() {
        return color;
    }

    public void setColor(ColorModel color) {
        this.color = color;
    }

    /**
     * There is no null check here. Enum.valueOf throws NullPointerException for a null name, and
     * the catch turns that into REGULAR, so even a freshly constructed instance reports REGULAR.
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (IllegalArgumentException | NullPointerException e) {
            // unknown type names fall back to regular
            return Type.REGULAR;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Works like getSize: a missing value gives null, and an unmatched name gives CENTER.
     */
    public Alignment getAlignment() {
        if (alignment == null) {
            return null;
        }
        try {
            return Alignment.valueOf(alignment);
        } catch (IllegalArgumentException e) {
            // unknown alignment names fall back to center
            return Alignment.CENTER;
        }
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getAndroidFont() {
        return androidFont;
    }

    public void setAndroidFont(String androidFont) {
        this.androidFont = androidFont;
    }
}
