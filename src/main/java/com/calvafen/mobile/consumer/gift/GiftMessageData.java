/*
 * Holds gift-option settings that Gson fills from JSON, each field bound to the key named in its
 * SerializedName; the class has only read accessors, so its values come from deserialization
 * alone.
 */
package com.calvafen.mobile.consumer.gift;

import com.google.gson.annotations.SerializedName;

public class GiftMessageData {
    /**
     * The flags and the length use boxed types, so a key missing from the JSON leaves them null
     * rather than false or zero; callers must check for null before unboxing.
     */
    @SerializedName("HasGiftMessage")
    Boolean hasGiftMessage;

    @SerializedName("GiftMessageLength")
    Integer giftMessageLength;

    @SerializedName("HasGiftBox")
    Boolean hasGiftBox;

    /**
     * The string fields carry display text and icon values; Gson sets private fields directly, so
     * no setters are needed.
     */
    @SerializedName("GiftIcon")
    private String giftIcon;

    @SerializedName("GiftIconSelected")
    private String giftIconSelected;

    @SerializedName("GiftTitle")
    private String giftTitle;

    @SerializedName("GiftSubTitle")
    private String giftSubTitle;

    @SerializedName("CheckBoxSelected")
    private String checkBoxSelected;

    @SerializedName("CheckBox")
    private String checkBox;

    @SerializedName("ProductGiftMessage")
    private String productGiftMessage;

    public Boolean getHasGiftMessage() {
        return hasGiftMessage;
    }

    public Integer getGiftMessageLength() {
        return giftMessageLength;
    }

    public Boolean getHasGiftBox() {
        return hasGiftBox;
    }

    public String getGiftIcon() {
        return giftIcon;
    }

    public String getGiftIconSelected() {
        return giftIconSelected;
    }

    public String getGiftTitle() {
        return giftTitle;
    }

    public String getGiftSubTitle() {
        return giftSubTitle;
    }

    public String getCheckBoxSelected() {
        return checkBoxSelected;
    }

    public String getCheckBox() {
        return checkBox;
    }

    public String getProductGiftMessage() {
        return productGiftMessage;
    }
}
