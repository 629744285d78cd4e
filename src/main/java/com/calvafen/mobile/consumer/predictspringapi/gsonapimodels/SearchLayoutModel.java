/*
 * Holds the search layout settings received from the server and turns them into typed values.
 * Colors, text styles, numbers and flags are returned as parsed. The mode settings stay raw
 * strings, and their getters convert them to enums on each call. Every such getter falls back to a
 * fixed constant when the string is null or is not an exact constant name, so a bad or missing
 * value never throws. Some getters return an Optional, a boxed value that may be null, or a newly
 * built default, so callers handle each shape differently.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.base.Optional;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.layout.BorderStyle;
import com.calvafen.mobile.consumer.layout.CornerStyle;

public class SearchLayoutModel {

    /**
     * Mode settings like this one are stored as plain strings, so any value from the server
     * parses, and validation is left to the getters.
     */
    @SerializedName("templateId")
    private String templateId;

    @SerializedName("screenTopBarColor")
    private ColorModel screenTopBarColor;

    @SerializedName("searchIconUrl")
    private String searchIconUrl;

    @SerializedName("cellBorderColor")
    private ColorModel cellBorderColor;

    @SerializedName("cellBorderThickness")
    private String cellBorderThickness;

    @SerializedName("imageAreaBackgroundColor")
    private ColorModel imageAreaBackgroundColor;

    @SerializedName("textAreaBackgroundColor")
    private ColorModel textAreaBackgroundColor;

    @SerializedName("screenBackgroundColor")
    private ColorModel screenBackgroundColor;

    @SerializedName("buttonColor")
    private ColorModel buttonColor;

    @SerializedName("cellMargins")
    private String cellMargins;

    @SerializedName("cellBorderRoundness")
    private String cellBorderRoundness;

    @SerializedName("screenPadding")
    private String screenPadding;

    @SerializedName("titleText")
    private LayoutTextModel titleText;

    @SerializedName("listPriceText")
    private LayoutTextModel listPriceText;

    @SerializedName("salesPriceText")
    private LayoutTextModel salesPriceText;

    @SerializedName("promoText")
    private LayoutTextModel promoText;

    @SerializedName("imageFitMode")
    private String imageFitMode;

    @SerializedName("priceDecimalMode")
    private String priceDecimalMode;

    /**
     * This flag is boxed, so isBannerEnabled returns null when the key is missing; unboxing that
     * result into a boolean would throw NullPointerException.
     */
    @SerializedName("bannerEnabled")
    private Boolean bannerEnabled;

    @SerializedName("bannerType")
    private String bannerType;

    @SerializedName("bannerText")
    private LayoutTextModel bannerText;

    /**
     * Primitive floats such as this one and bannerTransparency read as 0 when the key is absent.
     */
    @SerializedName("bannerPadding")
    private float bannerPadding;

    @SerializedName("bannerBackgroundColor")
    private ColorModel bannerBackgroundColor;

    @SerializedName("bannerTransparency")
    private float bannerTransparency;

    @SerializedName("bannerFieldName")
    private String bannerFieldName;

    @SerializedName("bannerHAlign")
    private String bannerHAlign;

    @SerializedName("bannerVAlign")
    private String bannerVAlign;

    @SerializedName("bannerSize")
    private String bannerSize;

    @SerializedName("bannerWidth")
    private String bannerWidth;
    /**
     * Primitive boolean, so a missing priceRange reads as false.
     */
    @SerializedName("priceRange")
    private boolean priceRange;

    @SerializedName("listPriceTextPrefix")
    private String listPriceTextPrefix;

    @SerializedName("salesPriceTextPrefix")
    private String salesPriceTextPrefix;

    /**
     * The JSON key listPriceOnSaleText fills a field with a different name; only a getter exists
     * for it.
     */
    @SerializedName("listPriceOnSaleText")
    private LayoutTextModel listPriceOnSalesPriceText;

    /**
     * Primitive int, so an absent titleTextLines reads as 0.
     */
    @SerializedName("titleTextLines")
    private int titleTextLines;

    @SerializedName("priceTextAlignment")
    private String priceTextAlignment;

    /**
     * The three visibility flags are primitive booleans, so each one reads as false when the
     * server omits it.
     */
    @SerializedName("titleTextVisible")
    private boolean titleTextVisible;

    @SerializedName("priceTextVisible")
    private boolean priceTextVisible;

    @SerializedName("promoTextVisible")
    private boolean promoTextVisible;

    @SerializedName("swatchType")
    private String swatchType;

    /**
     * Reads the buttonColor field. Unlike the other color getters, which return their field
     * directly, it goes through Optional.fromNullable.
     */
    public Optional<ColorModel> getSearchButtonColor() {
        return Optional.fromNullable(buttonColor);
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a TemplateId constant and
     * NullPointerException for null; both cases fall back to NORMAL_PRICE_PROMO_NAME. The match is
     * exact, so a null value or a constant name typed in different case also yields
     * NORMAL_PRICE_PROMO_NAME.
     */
    public TemplateId getTemplateId() {
        TemplateId id;
        try {
            id = TemplateId.valueOf(templateId);
        } catch (IllegalArgumentException | NullPointerException e) {
            id = TemplateId.NORMAL_PRICE_PROMO_NAME;
        }

        return id;
    }

    /**
     * Uses the same conversion pattern; a null or unknown string gives Alignment.CENTER.
     */
    public Alignment getPriceTextAlignment() {
        Alignment horizontalAlignment;
        try {
            horizontalAlignment = Alignment.valueOf(priceTextAlignment);
        } catch (IllegalArgumentException | NullPointerException e) {
            horizontalAlignment = Alignment.CENTER;
        }

        return horizontalAlignment;
    }

    /**
     * Stores the raw string unchecked; getPriceTextAlignment validates it only when read.
     */
    public void setPriceTextAlignment(String priceTextAlignment) {
        this.priceTextAlignment = priceTextAlignment;
    }

    public boolean isTitleTextVisible() {
        return titleTextVisible;
    }

    public void setTitleTextVisible(boolean titleTextVisible) {
        this.titleTextVisible = titleTextVisible;
    }

    public boolean isPriceTextVisible() {
        return priceTextVisible;
    }

    public void setPriceTextVisible(boolean priceTextVisible) {
        this.priceTextVisible = priceTextVisible;
    }

    public boolean isPromoTextVisible() {
        return promoTextVisible;
    }

    public void setPromoTextVisible(boolean promoTextVisible) {
        this.promoTextVisible = promoTextVisible;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public ColorModel getScreenTopBarColor() {
        return screenTopBarColor;
    }

    public void setScreenTopBarColor(ColorModel screenTopBarColor) {
        this.screenTopBarColor = screenTopBarColor;
    }

    public String getSearchIconUrl() {
        return searchIconUrl;
    }

    public void setSearchIconUrl(String searchIconUrl) {
        this.searchIconUrl = searchIconUrl;
    }

    public ColorModel getCellBorderColor() {
        return cellBorderColor;
    }

    public void setCellBorderColor(ColorModel cellBorderColor) {
        this.cellBorderColor = cellBorderColor;
    }

    /**
     * A null or unrecognized thickness string resolves to BorderStyle.NONE, so cells draw without
     * a border by default.
     */
    public BorderStyle getCellBorderThickness() {
        BorderStyle borderThickness;
        try {
            borderThickness = BorderStyle.valueOf(cellBorderThickness);
        } catch (IllegalArgumentException | NullPointerException e) {
            borderThickness = BorderStyle.NONE;
        }

        return borderThickness;
    }

    public void setCellBorderThickness(String cellBorderThickness) {
        this.cellBorderThickness = cellBorderThickness;
    }

    public ColorModel getImageAreaBackgroundColor() {
        return imageAreaBackgroundColor;
    }

    public void setImageAreaBackgroundColor(ColorModel imageAreaBackgroundColor) {
        this.imageAreaBackgroundColor = imageAreaBackgroundColor;
    }

    public ColorModel getTextAreaBackgroundColor() {
        return textAreaBackgroundColor;
    }

    public void setTextAreaBackgroundColor(ColorModel textAreaBackgroundColor) {
        this.textAreaBackgroundColor = textAreaBackgroundColor;
    }

    public ColorModel getScreenBackgroundColor() {
        return screenBackgroundColor;
    }

    public void setScreenBackgroundColor(ColorModel screenBackgroundColor) {
        this.screenBackgroundColor = screenBackgroundColor;
    }

    /**
     * A null or unknown margin string yields CellMargins.DEFAULT.
     */
    public CellMargins getCellMargins() {
        CellMargins cellMargins;
        try {
            // this. is required because the local variable shadows the field; without it valueOf
            // would receive the uninitialized local and the code would not compile.
            cellMargins = CellMargins.valueOf(this.cellMargins);
        } catch (IllegalArgumentException | NullPointerException e) {
            cellMargins = CellMargins.DEFAULT;
        }

        return cellMargins;
    }

    public void setCellMargins(String cellMargins) {
        this.cellMargins = cellMargins;
    }

    /**
     * A missing or unknown roundness gives CornerStyle.SHARP.
     */
    public CornerStyle getCellBorderRoundness() {
        CornerStyle cellBorderRoundness;
        try {
            // this. selects the field over the same-named local, as in getCellMargins.
            cellBorderRoundness = CornerStyle.valueOf(this.cellBorderRoundness);
        } catch (IllegalArgumentException | NullPointerException e) {
            cellBorderRoundness = CornerStyle.SHARP;
        }

        return cellBorderRoundness;
    }

    public void setCellBorderRoundness(String cellBorderRoundness) {
        this.cellBorderRoundness = cellBorderRoundness;
    }

    /**
     * A missing or unknown padding gives ScreenPadding.DEFAULT.
     */
    public ScreenPadding getScreenPadding() {
        ScreenPadding screenPadding;
        try {
            // this. again selects the field over the shadowing local.
            screenPadding = ScreenPadding.valueOf(this.screenPadding);
        } catch (IllegalArgumentException | NullPointerException e) {
            screenPadding = ScreenPadding.DEFAULT;
        }

        return screenPadding;
    }

    public void setScreenPadding(String screenPadding) {
        this.screenPadding = screenPadding;
    }

    public LayoutTextModel getTitleText() {
        return titleText;
    }

    public void setTitleText(LayoutTextModel titleText) {
        this.titleText = titleText;
    }

    public LayoutTextModel getListPriceText() {
        return listPriceText;
    }

    public void setListPriceText(LayoutTextModel listPriceText) {
        this.listPriceText = listPriceText;
    }

    public LayoutTextModel getSalesPriceText() {
        return salesPriceText;
    }

    public void setSalesPriceText(LayoutTextModel salesPriceText) {
        this.salesPriceText = salesPriceText;
    }

    public LayoutTextModel getPromoText() {
        return promoText;
    }

    public void setPromoText(LayoutTextModel promoText) {
        this.promoText = promoText;
    }

    public int getTitleTextLines() {
        return titleTextLines;
    }

    public void setTitleTextLines(int titleTextLines) {
        this.titleTextLines = titleTextLines;
    }

    public String getListPriceTextPrefix() {
        return listPriceTextPrefix;
    }

    public void setListPriceTextPrefix(String listPriceTextPrefix) {
        this.listPriceTextPrefix = listPriceTextPrefix;
    }

    public String getSalesPriceTextPrefix() {
        return salesPriceTextPrefix;
    }

    public void setSalesPriceTextPrefix(String salesPriceTextPrefix) {
        this.salesPriceTextPrefix = salesPriceTextPrefix;
    }

    public LayoutTextModel getListPriceOnSalesPriceText() {
        return listPriceOnSalesPriceText;
    }

    /**
     * A missing or unknown fit mode gives ImageFitMode.CENTER_FIT.
     */
    public ImageFitMode getImageFitMode() {
        ImageFitMode fitMode;
        try {
            fitMode = ImageFitMode.valueOf(this.imageFitMode);
        } catch (IllegalArgumentException | NullPointerException e) {
            fitMode = ImageFitMode.CENTER_FIT;
        }

        return fitMode;
    }

    public void setImageFitMode(String imageFitMode) {
        this.imageFitMode = imageFitMode;
    }

    /**
     * A missing or unknown mode gives PriceDecimalMode.ALWAYS_SHOW; this setting has no setter, so
     * only parsing fills it.
     */
    public PriceDecimalMode getPriceDecimalMode() {
        PriceDecimalMode priceDecimalMode;
        try {
            priceDecimalMode = PriceDecimalMode.valueOf(this.priceDecimalMode);
        } catch (IllegalArgumentException | NullPointerException e) {
            priceDecimalMode = PriceDecimalMode.ALWAYS_SHOW;
        }

        return priceDecimalMode;
    }

    /**
     * A missing or unknown banner type gives BannerType.TEXT.
     */
    public BannerType getBannerType() {
        BannerType type;
        try {
            type = BannerType.valueOf(this.bannerType);
        } catch (IllegalArgumentException | NullPointerException e) {
            type = BannerType.TEXT;
        }

        return type;
    }

    public float getBannerPadding() {
        return bannerPadding;
    }

    public LayoutTextModel getBannerText() {
        return bannerText;
    }

    /**
     * May return null, because the field is a boxed Boolean.
     */
    public Boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public ColorModel getBannerBackgroundColor() {
        // When no color was sent, each call builds a new ColorModel from the fixed arguments 1.0,
        // 0, 0, 0 instead of caching one.
        return bannerBackgroundColor != null ? bannerBackgroundColor : new ColorModel(1.0, 0, 0, 0);
    }

    public float getBannerTransparency() {
        return bannerTransparency;
    }

    public String getBannerFieldName() {
        return bannerFieldName;
    }

    /**
     * A missing or unknown horizontal value gives BannerHGravity.BOTTOM.
     */
    public BannerHGravity getBannerHAlign(){
        BannerHGravity align;
        try {
            align = BannerHGravity.valueOf(this.bannerHAlign);
        } catch (IllegalArgumentException | NullPointerException e) {
            align = BannerHGravity.BOTTOM;
        }

        return align;
    }

    /**
     * A missing or unknown vertical value gives BannerVGravity.CENTER.
     */
    public BannerVGravity getBannerVAlign() {
        BannerVGravity align;
        try {
            align = BannerVGravity.valueOf(this.bannerVAlign);
        } catch (IllegalArgumentException | NullPointerException e) {
            align = BannerVGravity.CENTER;
        }

        return align;
    }

    /**
     * Checks for null before calling valueOf, so only IllegalArgumentException needs catching;
     * both the null path and the unknown-name path give BannerWidth.FULL.
     */
    public BannerWidth getBannerWidth() {
        BannerWidth width;
        if (bannerWidth != null) {
            try {
                width = BannerWidth.valueOf(bannerWidth);
            } catch (IllegalArgumentException e) {
                width = BannerWidth.FULL;
            }
        } else {
            width = BannerWidth.FULL;
        }

        return width;
    }


    /**
     * Same explicit null check as getBannerWidth; both null and an unknown name give BannerSize.M.
     */
    public BannerSize getBannerSize(){
        BannerSize size;
        if (bannerSize != null) {
            try {
                size = BannerSize.valueOf(bannerSize);
            } catch (IllegalArgumentException e) {
                size = BannerSize.M;
            }
        } else {
            size = BannerSize.M;
        }

        return size;
    }

    public boolean getPriceRange(){
        return priceRange;
    }

    public String getSwatchType() {
        // Returns the raw string without checking it against any enum, and uses "SQUARE" when the
        // key is absent.
        return swatchType == null ? "SQUARE" : swatchType;
    }
}
