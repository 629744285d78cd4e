/*
 * Gson model of how a category list is drawn: the label font, toggles for the arrow, category
 * image and hero shot, the cell background, a separator, padding and margins. Every field except
 * the label font has an initializer that holds when its key is missing. Getters return the fields
 * unchanged, so getCategoryLabelFont can return null.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class CategoryLayoutModel {

    @SerializedName("categoryLabelFont")
    private LayoutTextModel categoryLabelFont;

    @SerializedName("showArrow")
    private Boolean showArrow = true;

    @SerializedName("showCategoryImage")
    private Boolean showCategoryImage = false;

    /**
     * Read from showCategoryHeroShot, so the JSON key differs from the field name.
     */
    @SerializedName("showCategoryHeroShot")
    private Boolean showHeroShot = false;

    @SerializedName("showHeroShotL1Only")
    private Boolean showHeroShotL1Only = true;

    /**
     * The default passes alpha 0 with red, green and blue 0, so the background is fully
     * transparent.
     */
    @SerializedName("cellBgColor")
    private ColorModel cellBgColorModel = new ColorModel(0, 0, 0, 0);

    @SerializedName("separatorWidth")
    private String separatorWidth = "NONE";

    /**
     * The default is alpha 1.0 with red, green and blue each 1, which toAndroidColor hands to
     * Color.argb as an opaque near-black.
     */
    @SerializedName("separatorColor")
    private ColorModel separatorColor = new ColorModel(1, 1, 1, 1);

    @SerializedName("cellPadding")
    private String cellPaddings = "NONE";

    @SerializedName("cellMargins")
    private String cellMargins = "NONE";

    public LayoutTextModel getCategoryLabelFont() {
        return categoryLabelFont;
    }

    public Boolean getShowCategoryImage() {
        return showCategoryImage;
    }

    public Boolean getShowArrow() {
        return showArrow;
    }

    public Boolean getShowHeroShot() {
        return showHeroShot;
    }

    public Boolean getShowHeroShotL1Only() {
        return showHeroShotL1Only;
    }

    public String getSeparatorWidth() {
        return separatorWidth;
    }

    public ColorModel getSeparatorColor() {
        return separatorColor;
    }

    public ColorModel getCellBgColorModel() {
        return cellBgColorModel;
    }

    public String getCellPaddings() {
        return cellPaddings;
    }

    public String getCellMargins() {
        return cellMargins;
    }
}
