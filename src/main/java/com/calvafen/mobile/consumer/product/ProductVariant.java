/*
 * Gson-filled holder for one variant axis of a product: its internal name, display name, option
 * strings and color swatch links, each read from the JSON key named in its annotation.
 */
package com.calvafen.mobile.consumer.product;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductVariant {
    @SerializedName("Name")
    private String name;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("Options")
    private String[] options;
    @SerializedName("ColorSwatches")
    private List<NamedLink> colorSwatches;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String[] getOptions() {
        return options;
    }

    /**
     * A variant whose JSON has no ColorSwatches key yields a new empty list on each call, so
     * callers can loop without a null check; adding to that list does not change this object.
     */
    public List<NamedLink> getColorSwatches() {
        return colorSwatches != null ? colorSwatches : new ArrayList<NamedLink>();
    }
}
