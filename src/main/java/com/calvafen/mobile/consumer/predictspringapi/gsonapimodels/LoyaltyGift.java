/*
 * Layout settings for the loyalty gift card: a background (type, image or color), a title, an
 * amount, card number and PIN fonts, an apply button, and redeem labels. Getters return "" for
 * missing strings and new, unstored default objects for missing fonts and color. Missing boolean
 * flags read as false.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;

public class LoyaltyGift {
    @SerializedName("backgroundType")
    private String backgroundType;

    @SerializedName("backgroundImage")
    private String backgroundImage;

    @SerializedName("backgroundColor")
    private ColorModel backgroundColor;

    /**
     * Several fields differ from their JSON keys. giftTitleFont, giftCardNumberFont,
     * giftCardPinFont, giftTitle and redeemExpiryLabelFont feed titleLabelFont, cardNumFont,
     * cardPinFont, title and redeemExpiryFont. Renaming a field is safe, but editing an annotation
     * changes what is read.
     */
    @SerializedName("giftTitleFont")
    private LayoutTextModel titleLabelFont;

    @SerializedName("amountLabel")
    private String amountLabel;

    @SerializedName("amountLabelFont")
    private LayoutTextModel amountLabelFont;

    @SerializedName("giftCardNumberFont")
    private LayoutTextModel cardNumFont;

    @SerializedName("giftCardPinFont")
    private LayoutTextModel cardPinFont;

    /**
     * This flag is false when absent, as is showApplyBtn, so the PIN and the button are off unless
     * the JSON turns them on.
     */
    @SerializedName("showPin")
    private boolean showPin;

    @SerializedName("giftTitle")
    private String title;

    @SerializedName("applyBtnText")
    private String applyBtnText;

    @SerializedName("showApplyBtn")
    private boolean showApplyBtn;

    @SerializedName("redeemLabel")
    private String redeemLabel;

    @SerializedName("redeemLabelFont")
    private LayoutTextModel redeemLabelFont;

    @SerializedName("redeemExpiryLabelFont")
    private LayoutTextModel redeemExpiryFont;

    @SerializedName("redeemExpiryLabel")
    private String redeemExpiryLabel;

    public String getTitle() { return title == null ? "" : title; }

    public LayoutTextModel getTitleLabelFont() { return titleLabelFont == null ? new LayoutTextModel() : titleLabelFont; }

    public String getAmountLabel() { return amountLabel == null ? "" : amountLabel; }

    public LayoutTextModel getAmountLabelFont() { return amountLabelFont == null ? new LayoutTextModel() : amountLabelFont; }

    public LayoutTextModel getCardNumFont() { return cardNumFont == null ? new LayoutTextModel() : cardNumFont; }

    public LayoutTextModel getCardPinFont() { return cardPinFont == null ? new LayoutTextModel() : cardPinFont; }

    /**
     * The background type is returned as raw text. This class does not choose between
     * backgroundImage and backgroundColor; both getters always return a value, "" or a new
     * ColorModel.
     */
    public String getBackgroundType() { return backgroundType == null ? "" : backgroundType; }

    public String getBackgroundImage() { return backgroundImage == null ? "" : backgroundImage; }

    public ColorModel getBackgroundColor() { return backgroundColor == null ? new ColorModel() : backgroundColor; }

    public boolean getShowPin() { return showPin; }

    public String getApplyBtnText() { return applyBtnText == null ? "" : applyBtnText; }

    public boolean getShowApplyBtn() { return showApplyBtn; }

    public String getRedeemLabel() { return redeemLabel == null ? "" : redeemLabel; }

    public LayoutTextModel getRedeemLabelFont() { return redeemLabelFont == null ? new LayoutTextModel() : redeemLabelFont; }

    public String getRedeemExpiryLabel() { return redeemExpiryLabel == null ? "" : redeemExpiryLabel; }

    public LayoutTextModel getRedeemExpiryFont() { return redeemExpiryFont == null ? new LayoutTextModel() : redeemExpiryFont; }
}
