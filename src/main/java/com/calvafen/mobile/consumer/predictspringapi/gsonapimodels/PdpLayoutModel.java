/*
 * Holds the product detail page layout settings that Gson reads from JSON: text styles, labels,
 * visibility flags, banner settings, swatch types and video settings. Boolean flags read as false
 * and floats as 0 when their keys are missing. String and object getters return null when missing
 * unless they name a default. Template, banner type, alignments, width and size are stored as raw
 * strings and parsed into enums on every getter call, each with its own fallback constant when the
 * string is missing or matches no constant. Wishlist visibility also depends on
 * MobileConfigManager's tablet flag, read at call time.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;

import java.util.ArrayList;
import java.util.List;

public class PdpLayoutModel {

    @SerializedName("hidePromotionTitle")
    private boolean hidePromotionTitle;

    @SerializedName("templateId")
    private String templateId;

    @SerializedName("titleText")
    private LayoutTextModel titleText;

    @SerializedName("listPriceText")
    private LayoutTextModel listPriceText;

    @SerializedName("listPriceOnSaleText")
    private LayoutTextModel listPriceOnSaleText;

    @SerializedName("salesPriceText")
    private LayoutTextModel salesPriceText;

    @SerializedName("descriptionText")
    private LayoutTextModel descriptionText;

    @SerializedName("listPriceOnSaleTextPrefix")
    private String listPriceOnSaleTextPrefix;

    @SerializedName("salesPriceTextPrefix")
    private String salesPriceTextPrefix;

    @SerializedName("pdpItemIdProperty")
    private String pdpItemIdProperty;

    @SerializedName("pdpItemIdLabel")
    private String pdpItemIdLabel;

    @SerializedName("bannerType")
    private String bannerType;

    @SerializedName("bannerText")
    private LayoutTextModel bannerText;

    @SerializedName("addToCartButtonText")
    private String addToCartButtonText;

    @SerializedName("applePayButtonText")
    private String applePayButtonText;

    @SerializedName("addToWishListText")
    private String addToWishListText;

    @SerializedName("removeFromWishListText")
    private String removeFromWishListText;

    @SerializedName("hideStoreInventoryText")
    private boolean hideStoreInventoryText;

    @SerializedName("hideSocialSharingButton")
    private boolean hideSocialSharingButton;

    @SerializedName("hideAddToCartButton")
    private boolean hideAddToCartButton;

    @SerializedName("hideStoreInventoryButton")
    private boolean hideStoreInventoryButton;

    @SerializedName("hideWishlistButton")
    private boolean hideWishlistButton;

    @SerializedName("hideProductID")
    private boolean hideProductID;

    @SerializedName("hideDescription")
    private boolean hideDescription;

    @SerializedName("hideCartInNavigationBar")
    private boolean hideCartInNavigationBar;

    @SerializedName("showSizeGuide")
    private boolean showSizeGuide;

    @SerializedName("sizeGuideText")
    private String sizeGuideText;

    @SerializedName("sizeGuideFieldName")
    private String sizeGuideFieldName;

    @SerializedName("showBrand")
    private boolean showBrand;

    @SerializedName("showQuantity")
    private boolean showQuantity;

    @SerializedName("hideProductRecommendations")
    private boolean hideProductRecommendations;

    @SerializedName("showPriceRangeWhenNoVariant")
    private boolean showPriceRangeWhenNoVariant;

    @SerializedName("quantityText")
    private String quantityText;

    @SerializedName("recommendedItemsText")
    private String recommendedItemsText;

    @SerializedName("imageBackgroundColor")
    private ColorModel imageBackgroundColor;

    /**
     * A boxed Boolean, unlike the other flags, so a missing key leaves it null rather than false.
     */
    @SerializedName("bannerEnabled")
    private Boolean bannerEnabled;

    @SerializedName("bannerBackgroundColor")
    private ColorModel bannerBackgroundColor;

    /**
     * A primitive float, so a missing key reads as 0; no range is checked here.
     */
    @SerializedName("bannerTransparency")
    private float bannerTransparency;

    @SerializedName("bannerSize")
    private String bannerSize;

    /**
     * bannerHAlign, bannerVAlign, bannerWidth and bannerSize hold raw strings; the typed values
     * come only from their getters.
     */
    @SerializedName("bannerHAlign")
    private String bannerHAlign;

    @SerializedName("bannerVAlign")
    private String bannerVAlign;

    @SerializedName("bannerWidth")
    private String bannerWidth;

    @SerializedName("bannerPadding")
    private float bannerPadding;

    @SerializedName("bannerFieldName")
    private String bannerFieldName;

    @SerializedName("swatchTypes")
    private List<PDPSwatchTypeModel> swatchTypes;

    /**
     * The JSON key vField is read into videoProperty, and getVideoProperty returns "" when it is
     * missing.
     */
    @SerializedName("vField")
    private String videoProperty;

    @SerializedName("showVideo")
    private boolean showVideo;

    public List<PDPSwatchTypeModel> getSwatchTypes() {
        // While the key is absent, each call builds a new empty ArrayList, so items added to the
        // returned list are not kept.
        return swatchTypes == null ? new ArrayList<PDPSwatchTypeModel>() : swatchTypes;
    }

    /**
     * true if a price range is shown instead of a single price when there are no variants
     */
    public boolean isShowPriceRangeWhenNoVariant() {
        return showPriceRangeWhenNoVariant;
    }

    /**
     * If a product is on sale, this value specifies a prefix for the "strikethrough" price (listPriceOnSaleText).
     */
    public String getListPriceOnSaleTextPrefix() {
        return listPriceOnSaleTextPrefix;
    }

    public boolean isHideDescription() {
        return hideDescription;
    }

    public boolean isHideProductID() {
        return hideProductID;
    }

    public LayoutTextModel getTitleText() {
        // Returns null when titleText is missing, unlike LoyaltyReward's font getters, which
        // substitute a new LayoutTextModel.
        return titleText;
    }

    /**
     * Identifies whether or not we show the store inventory button on PDP
     * @return true if we are hiding the store inventory button on PDP
     */
    public boolean isHideStoreInventoryButton() {
        return hideStoreInventoryButton;
    }

    /**
     * Text to show when de-selecting an item from your wishlist
     * @return text for deselecting wishlist
     */
    public String getRemoveFromWishListText() {
        return removeFromWishListText;
    }

    /**
     * property to use for the product ID field on the PDP.
     */
    public String getPdpItemIdProperty() {
        return pdpItemIdProperty;
    }

    /**
     * should we hide the promotion title on PDP
     */
    public boolean isHidePromotionTitle() {
        return hidePromotionTitle;
    }

    /**
     * Text to show next to the product ID field on the PDP
     */
    public String getPdpItemIdLabel() {
        return pdpItemIdLabel;
    }

    public boolean isHideAddToCartButton() {
        return hideAddToCartButton;
    }

    public boolean isHideCartInNavigationBar() {
        return hideCartInNavigationBar;
    }

    public LayoutTextModel getListPriceText() {
        return listPriceText;
    }

    public LayoutTextModel getDescriptionText() {
        return descriptionText;
    }

    /**
     * Identifies whether or not the wishlist button is visible on the PDP.
     * The button is always hidden unless the config reports a tablet.
     * @return (false) if we are showing the button
     */
    public boolean isHideWishlistButton() {
        // The JSON flag decides only on a tablet. There, a missing key reads as false, so the
        // button is shown. The tablet check runs on every call.
        return MobileConfigManager.getInstance().isTablet() ? hideWishlistButton : true;
    }

    /**
     * Background color for the product image
     */
    public ColorModel getImageBackgroundColor() {
        return imageBackgroundColor;
    }

    /**
     * Text used for adding an item to the wishlist
     * @return Text to add an item to wishlist
     */
    public String getAddToWishListText() {
        return addToWishListText;
    }

    /**
     * Text style used to show the sales price
     */
    public LayoutTextModel getSalesPriceText() {
        return salesPriceText;
    }

    public String getApplePayButtonText() {
        return applePayButtonText;
    }

    public PdpTemplateId getTemplateId() {
        PdpTemplateId templateId;
        try {
           // valueOf needs the exact constant name with matching case, so "Classic" would not
           // match classic. A null templateId raises NullPointerException and an unknown name
           // raises IllegalArgumentException; both are caught and return classic.
           templateId = PdpTemplateId.valueOf(this.templateId);
        } catch (IllegalArgumentException | NullPointerException e) {
            templateId = PdpTemplateId.classic;
        }
        return templateId;
    }

    public String getAddToCartButtonText() {
        return addToCartButtonText;
    }

    public boolean isHideStoreInventoryText() {
        return hideStoreInventoryText;
    }

    public String getSalesPriceTextPrefix() {
        return salesPriceTextPrefix;
    }

    public boolean isHideSocialSharingButton() {
        return hideSocialSharingButton;
    }

    public LayoutTextModel getListPriceOnSaleText() {
        return listPriceOnSaleText;
    }

    public boolean isShowSizeGuide() {
        // showSizeGuide and sizeGuideFieldName are independent, so the flag can be true while the
        // field name is null.
        return showSizeGuide;
    }

    public boolean isShowBrand() {
        return showBrand;
    }

    public boolean isShowQuantity() {
        return showQuantity;
    }

    public String getSizeGuideFieldName() {
        return sizeGuideFieldName;
    }

    public boolean hideProductRecommendations() {
        return hideProductRecommendations;
    }

    public BannerType getBannerType() {
        BannerType bannerType;
        try {
            // Same pattern as getTemplateId: a missing or unmatched bannerType quietly yields TEXT
            // instead of an error.
            bannerType = BannerType.valueOf(this.bannerType);
        } catch (IllegalArgumentException | NullPointerException e) {
            bannerType = BannerType.TEXT;
        }
        return bannerType;
    }

    public LayoutTextModel getBannerText() {
        return bannerText;
    }

    public Boolean isBannerEnabled() {
        // Returns null when bannerEnabled is missing, so callers that unbox it into a boolean need
        // a null check first.
        return bannerEnabled;
    }

    public ColorModel getBannerBackgroundColor() {
        // While the key is missing, each call builds a new ColorModel from fixed values. A
        // configured color is returned as the stored object.
        return bannerBackgroundColor == null ? new ColorModel(1.0, 0, 0, 0) : bannerBackgroundColor;
    }

    public float getBannerTransparency() {
        return bannerTransparency;
    }

    public String getBannerFieldName() {
        // Returned as stored and null when missing, with no default substituted, unlike
        // getVideoProperty.
        return bannerFieldName;
    }

    /**
     * The text to show next to the item quantity.
     * @return quantity text
     */
    public String getQuantityText() {
        return quantityText;
    }

    /**
     * Title used for the "Recommended items" section on PDP
     * @return PDP recommended items title
     */
    public String getRecommendedItemsText() {
        return recommendedItemsText;
    }

    /**
     * Title used for the "Size Guide" button on PDP
     * @return PDP size guide title
     */
    public String getSizeGuideText() {
        return sizeGuideText;
    }

    public BannerHGravity getBannerHAlign() {
        BannerHGravity bannerHGravity;
        try {
            bannerHGravity = BannerHGravity.valueOf(this.bannerHAlign);
        } catch (IllegalArgumentException | NullPointerException e) {
            // A missing or unmatched bannerHAlign yields BannerHGravity.BOTTOM.
            bannerHGravity = BannerHGravity.BOTTOM;
        }
        return bannerHGravity;
    }

    public BannerVGravity getBannerVAlign() {
        BannerVGravity bannerVGravity;
        try {
            bannerVGravity = BannerVGravity.valueOf(this.bannerVAlign);
        } catch (IllegalArgumentException | NullPointerException e) {
            // A missing or unmatched bannerVAlign yields BannerVGravity.CENTER.
            bannerVGravity = BannerVGravity.CENTER;
        }
        return bannerVGravity;
    }

    public BannerWidth getBannerWidth() {
        BannerWidth bannerWidth;
        // Unlike the getters above, this one checks for null before valueOf instead of catching
        // NullPointerException, so only IllegalArgumentException needs catching. Both paths end in
        // FULL.
        if (this.bannerWidth != null) {
            try {
                bannerWidth = BannerWidth.valueOf(this.bannerWidth);
            } catch (IllegalArgumentException e) {
                // A lower-case "full" fails valueOf's case-sensitive match against FULL and also
                // lands here.
                bannerWidth = BannerWidth.FULL;
            }
        } else {
            bannerWidth = BannerWidth.FULL;
        }
        return bannerWidth;
    }

    public BannerSize getBannerSize() {
        BannerSize bannerSize;
        // Same null-first pattern as getBannerWidth: null or any name that is not a BannerSize
        // constant returns M.
        if (this.bannerSize != null) {
            try {
                bannerSize = BannerSize.valueOf(this.bannerSize);
            } catch (IllegalArgumentException e) {
                bannerSize = BannerSize.M;
            }
        } else {
            bannerSize = BannerSize.M;
        }
        return bannerSize;
    }

    public float getBannerPadding() {
        return bannerPadding;
    }

    public String getVideoProperty() {
        return videoProperty == null ? "" : videoProperty;
    }

    public boolean showVideo() {
        // showVideo and the video property are read independently, so showVideo can be true while
        // getVideoProperty returns "".
        return showVideo;
    }
}
