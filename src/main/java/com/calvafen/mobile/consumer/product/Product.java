/*
 * Models one product that comes from one of two sources: Gson deserialization into the annotated
 * fields, or a raw JSONObject given to the constructor or setJson. Most getters read the matching
 * key from json when it is set and fall back to the field when it is null, but getSize checks the
 * field first and several getters read json without a null check. Price getters combine adjusted,
 * sale, list and cart values as doubles, wrap them as BigDecimal and format them with getCurrency,
 * which also records the currency code on the application. bindView inflates or reuses a list row
 * and wires its overflow menu to wishlist and product-detail actions.
 */
package com.calvafen.mobile.consumer.product;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PriceDecimalMode;
import com.calvafen.mobile.consumer.promotion.PromotionItem;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Product {
    @SerializedName("ListPrice")
    private BigDecimal listPrice;

    @SerializedName("Description")
    private String description;

    @SerializedName("Size")
    private String size;

    @SerializedName("Color")
    private String color;

    @SerializedName("ImageURL")
    private String imageUrl;

    @SerializedName("AdditionalImageURL")
    private List<String> additionalImageUrls;

    @SerializedName("Title")
    private String title;

    @SerializedName("PromotionTitle")
    private String promotionTitle;

    @SerializedName("ProductID")
    private String productIdField;

    @SerializedName("Brand")
    private String brand;

    @SerializedName("SalesPrice")
    private BigDecimal salesPrice;

    @SerializedName("VariantGroupID")
    private String variantGroupIdField;

    @SerializedName("quantity")
    private int quantity;

    @SerializedName("oldQuantity")
    private int oldQuantity;

    @SerializedName("orderItemId")
    private String orderItemId;

    @SerializedName("adjustedPrice")
    private BigDecimal adjustedPrice;

    @SerializedName("adjustedQuantity")
    private int adjustedQuantity;
    
    /**
     * Starts as "" rather than null and changes only through the setters.
     */
    private String selectedVariantId = "";
    private String selectedVariantName = "";
    
    /**
     * Transient, so Gson neither fills nor writes it, and when it is null the getters fall back to
     * the deserialized fields.
     */
    private transient JSONObject json;

    @SerializedName("name")
    private String cartTitle;

    @SerializedName("price")
    private BigDecimal cartPrice;
    
    @SerializedName("variantGroupId")
    private String variantGroupId;
    
    @SerializedName("productId")
    private String productId;
    
    @SerializedName("sku")
    private String sku;

    public transient String displayTitle;
    public transient String displayPrice;

    /**
     * json is assigned first because the getters called next read it. The name, price,
     * variantGroupId and productId fields are then copied from json so they hold values when Gson
     * serializes the product. For example, JSON with only ListPrice 20 gives cartPrice 20, because
     * adjustedPrice is still null.
     */
    public Product(JSONObject json) {
        Preconditions.checkNotNull(json, "Product JSON cannot be null");
        this.json = json;
        cartTitle = getTitle();
        cartPrice = getPriceDecimal();
        variantGroupId = getVariantGroupId();
        productId = json.optString("ProductID", "");
        sku = getSku();
    }

    /**
     * Returns the product size. Order of precedence is:
     *  1. The deserialized Size value
     *  2. Size key from the product json
     *
     * @return this product's size, or an empty string if neither is available
     */
    public String getSize() {
        // The deserialized field takes precedence over json here. optString with no fallback
        // returns "" for a missing key.
        return (size == null) ? ((json != null) ? json.optString("Size") : "") : size;
    }

    /**
     * Returns the product color. Order of precedence is:
     *  1. Color key from the product json
     *  2. The deserialized Color value
     *
     * @return this product's color, or an empty string if neither is available
     */
    public String getColor() {
        // Here json takes precedence over the field, so a json without Color gives "" even when
        // the color field is set.
        return (json == null) ? ((color == null) ? "" : color) : json.optString("Color");
    }

    /**
     * Returns the product id, or an empty string if the product id is missing.
     * @return the product id if it's present, and an empty string if not
     */
    public String getProductIdOrEmpty() {
        return productIdField == null ? "" : productIdField;
    }

    public void setAdjustedPrice(BigDecimal adjustedPrice) {
        this.adjustedPrice = adjustedPrice;
    }

    public void setAdjustedQuantity(int adjustedQuantity) {
        this.adjustedQuantity = adjustedQuantity;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public String getSku () {
        return sku;
    }

    /**
     * Returns the orderItemID of the product as passed in the deserialized Product object.
     * @return the orderItemID of the product.
     */
    public String getOrderItemId() {
        return this.orderItemId;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Repeats the constructor's copying so that the cart fields follow the new json. A null
     * argument throws at optString after json has already been replaced.
     */
    public void setJson(final JSONObject json) {
        this.json = json;
        cartTitle = getTitle();
        cartPrice = getPriceDecimal();
        variantGroupId = getVariantGroupId();
        productId = json.optString("ProductID", "");
        sku = getSku();
    }

    public String getProductId() {
        // productIdField is used only when both json and productId are null. With json set,
        // productId is the value copied from its ProductID key.
        if (json == null && productId == null) {
            return getProductIdOrEmpty();
        }
        return productId;
    }

    /**
     * Detects whether this product has an associated product id.
     *
     * @return true if the product has a non-null, non-empty product id
     */
    public boolean hasProductId() {
        // With json set, its ProductID key wins, and productIdField is used only as the fallback.
        // For example, json without ProductID and productIdField "123" gives true.
        return json == null ? !getProductId().isEmpty()
                : !json.optString("ProductID", getProductIdOrEmpty()).isEmpty();

    }

    /**
     * With json set, a missing Title gives "" even if the title field holds a value.
     */
    public String getTitle() {
        if (json == null) {
            return title == null ? "" : title;
        } else {
            return json.optString("Title", "");
        }
    }

    public String getPromotionTitle() {
        if (json != null) {
            return json.optString("PromotionTitle", "");
        } else {
            // A null or empty field both give "".
            return (promotionTitle != null && !promotionTitle.isEmpty()) ? promotionTitle : "";
        }
    }

    /**
     * Both promotion bounds are 0 when json is null or the key is missing, because optLong
     * defaults to 0.
     */
    public long getPromotionStart() {
        if (json == null) {
            return 0;
        } else {
            return json.optLong("PromotionStart");
        }
    }

    public long getPromotionEnd() {
        if (json == null) {
            return 0;
        } else {
            return json.optLong("PromotionEnd");
        }
    }

    /**
     * If the promotion is active and has a title, returns the title.
     *
     * @return the promotion title, if the promotion is active
     */
    public Optional<String> getActivePromotionTitle() {
        // Worked cases: with start 1000 and end 2000, a current time past 2000 gives absent. With
        // json null, both bounds are 0 and the equal-bounds branch returns the title even when it
        // is "", so the result is Optional.of("") rather than absent.
        long now = new Date().getTime();

        // If we're currently between the promotion start and end time and there's a promotion
        // title available, return the title.
        if (now > getPromotionStart() && now < getPromotionEnd() && !getPromotionTitle().isEmpty()) {
            return Optional.of(getPromotionTitle());

        // If start time and end time are equal, there's no information about when this
        // product's promotion starts or expires, so assume it's valid indefinitely.
        } else if (getPromotionStart() == getPromotionEnd()) {
            return Optional.of(getPromotionTitle());
        }

        // Otherwise the promotion is not shown to the user.
        return Optional.absent();
    }

    public String getImageUrl() {
        if (json == null) {
            return imageUrl;
        } else {
            return json.optString("ImageURL", "");
        }
    }

    /**
     * Position n maps to additional index n-1. With 2 additional URLs, position 1 gives index 0,
     * position 2 gives index 1, and position 3 fails the size check (2 < 3) and falls back to the
     * main image.
     */
    public String getImageUrlAt(int position) {
        final String result;
        if (position == 0) {
            result = getImageUrl();
        } else if (getAdditionalImageUrls().size() < position) {
            // If asking for an index beyond what's available, return the main
            result = getImageUrl();
        } else {
            result = getAdditionalImageUrls().get(position - 1);
        }

        return result;
    }

    public List<String> getAdditionalImageUrls() {
        // The deserialized list is returned as is. When it is null, a new list is built from json
        // on every call, so edits to that returned list are not kept.
        if (this.additionalImageUrls != null) {
            return this.additionalImageUrls;
        }
        JSONArray jsonArray = json.optJSONArray("AdditionalImageURL");
        if (jsonArray == null) {
            return Lists.newArrayList();
        } else {
            List<String> result = Lists.newLinkedList();
            for (int i = 0; i < jsonArray.length(); ++i) {
                result.add(jsonArray.optString(i));
            }
            return result;
        }
    }

    public List<String> getAllImageUrls() {
        // Copies the additional URLs and inserts the main image at index 0. That entry is null
        // when json is null and imageUrl was never set.
        final List<String> images = new ArrayList<>(getAdditionalImageUrls());

        images.add(
                0,
                getImageUrl());

        return images;
    }

    public List<String> getVariantSwatchUrls() {
        // Reads json directly and builds a new list on each call, giving an empty list when the
        // key is absent. The three variant readers that follow work the same way.
        JSONArray jsonArray = json.optJSONArray("VariantSwatchURLs");
        if (jsonArray == null) {
            return Lists.newArrayList();
        } else {
            List<String> result = Lists.newLinkedList();
            for (int i = 0; i < jsonArray.length(); ++i) {
                result.add(jsonArray.optString(i));
            }
            return result;
        }
    }

    public List<String> getVariantImageUrls() {
        JSONArray jsonArray = json.optJSONArray("VariantImageURLs");
        if (jsonArray == null) {
            return Lists.newArrayList();
        } else {
            List<String> result = Lists.newLinkedList();
            for (int i = 0; i < jsonArray.length(); ++i) {
                result.add(jsonArray.optString(i));
            }
            return result;
        }
    }

    public List<String> getVariantProductIds() {
        JSONArray jsonArray = json.optJSONArray("VariantProductIDs");
        if (jsonArray == null) {
            return Lists.newArrayList();
        } else {
            List<String> result = Lists.newLinkedList();
            for (int i = 0; i < jsonArray.length(); ++i) {
                result.add(jsonArray.optString(i));
            }
            return result;
        }
    }

    public void setSelectedVariantId(String id) {
        selectedVariantId = id;
    }

    public String getSelectedVariantId() {
        return selectedVariantId;
    }

    public void setSelectedVariantName(String name) {
        selectedVariantName = name;
    }

    public String getSelectedVariantName() {
        return selectedVariantName;
    }

    public List<String> getVariantColors() {
        JSONArray jsonArray = json.optJSONArray("VariantColors");
        if (jsonArray == null) {
            return Lists.newArrayList();
        } else {
            List<String> result = Lists.newLinkedList();
            for (int i = 0; i < jsonArray.length(); ++i) {
                result.add(jsonArray.optString(i));
            }
            return result;
        }
    }

    public String getProductUrl() {
        // Reads json without a null check, so it needs a JSON-backed product.
        return json.optString("ProductURL", "");
    }

    public String getDescription() {
        // Returns the deserialized description, which may be null, when json is null.
        return json == null ? description : json.optString("Description", "");
    }

    public String getProductIdFallback() {
        // Without json it tries productId, then productIdField, then "". The wishlist menu and
        // deep links identify the product by this value.
        if (json == null) {
            return (productId != null) ? productId : ((productIdField != null) ?
                    productIdField : "");
        } else {
            return json.optString("ProductID", "");
        }
    }

    public String getVariantGroupId() {
        return json == null ? variantGroupIdField : json.optString("VariantGroupID", "");
    }

    public Optional<String> getCustomIdentifier() {
        // customIdentifierKey names the JSON key to read. An empty key, a null json or a missing key all
        // give "".
        if (json == null || CalvaFenApplication.getInstance().customIdentifierKey.isEmpty()) {
            return Optional.fromNullable("");
        } else {
            return Optional.fromNullable(json.optString(CalvaFenApplication.getInstance().customIdentifierKey, ""));
        }
    }

    public Optional<String> getMerchantCategory() {
        // Uses MerchantCategory, then GoogleCategory, and gives absent when neither key exists.
        return Optional.fromNullable(json.optString("MerchantCategory", json.optString("GoogleCategory", null)));
    }

    public List<String> getMerchantCategories() {
        List<String> result = new ArrayList<>();
        // Only an array-valued MerchantCategory is read. Elements for which getString throws are
        // skipped, so the list can be shorter than the array.
        if (json.optJSONArray("MerchantCategory") != null) {
            JSONArray merchantCategories = json.optJSONArray("MerchantCategory");
            for (int i = 0; i < merchantCategories.length(); i++) {
                try {
                    result.add(merchantCategories.getString(i));
                } catch (Exception e) {
                    //Ignore
                }
            }
        }
        return result;
    }

    public Optional<String> getBrandOptional() {
        // With json set, a missing Brand gives absent because the fallback passed is null.
        return json == null ? Optional.fromNullable(brand) : Optional.fromNullable(json.optString("Brand", null));
    }

    /**
     * A null json or an unknown currency code gives USD. JSON without CurrencyCode also gives USD,
     * while currencyCode is set to "".
     */
    public Currency getCurrency() {
        if (json == null) {
            return Currency.getInstance("USD");
        } else {
            try {
                // Stores the product's currency code on the application.
                CalvaFenApplication.getInstance().currencyCode = json.optString("CurrencyCode", "");
                // Every price format calls this, so currencyCode reflects the product most recently
                // formatted.
                return Currency.getInstance(json.optString("CurrencyCode", "USD"));
            }
            catch (IllegalArgumentException e) {
                return Currency.getInstance("USD");
            }
        }
    }

    /**
     * Builds a View that can be used to render a Product.
     *
     * @param activity activity containing the product.
     * @param isHero whether the product should be rendered as a hero image.
     * @param rowView A view that was previously created for the product listing.
     * @return rowView if it's set, or a new View if it's not.
     */
    @SuppressWarnings("ConstantConditions")
    public View bindView(final Activity activity, final boolean isHero, View rowView) {
        // A new row is inflated without a parent and its child views are cached in a ViewHolder
        // under a tag, so reused rows skip the lookups. A reused rowView must carry that tag, or
        // the holder below is null.
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = isHero
                ? inflater.inflate(R.layout.list_item_product_hero, null)
                : inflater.inflate(R.layout.list_item_product, null);

            ViewHolder holder = new ViewHolder();
            holder.promoLargeText = (TextView) rowView.findViewById(R.id.promoLargeText);
            holder.promoSmallText = (TextView) rowView.findViewById(R.id.promoSmallText);
            holder.promoImage = (NetworkImageView) rowView.findViewById(R.id.promoImage);
            holder.overflowButton = (ImageView) rowView.findViewById(R.id.overflow);
            holder.hasPromoText = (TextView) rowView.findViewById(R.id.hasPromo);

            rowView.setTag(R.id.view_holder_tag_id, holder);
        }

        final ViewHolder viewHolder = (ViewHolder) rowView.getTag(R.id.view_holder_tag_id);
        viewHolder.promoLargeText.setText(getTitle());
        // The row shows the sale or list price from getEffectivePrice and ignores any adjusted
        // price that getPrice would use.
        viewHolder.promoSmallText.setText(formatEffectivePrice());
        viewHolder.overflowButton = (ImageView) rowView.findViewById(R.id.overflow);
        viewHolder.promoImage.setImageUrl(
            getImageUrl(),
            ApiClient.getImageLoader());

        // The promotion label is shown only for JSON-backed products that have a PromotionID.
        // Otherwise it is hidden, so a recycled row never keeps another product's label.
        if (this.getJson() != null && this.getJson().has("PromotionID")) {
            PromotionItem promotionItem = new PromotionItem(this.getJson());
            viewHolder.hasPromoText.setText(promotionItem.getTitle());
            viewHolder.hasPromoText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hasPromoText.setVisibility(View.GONE);
        }

        IconResolver.setIconTint(viewHolder.overflowButton, MobileConfigManager.getInstance().getConfig().getIosTintColor());
        viewHolder.overflowButton.setClickable(true);
        // The listener is replaced on every bind so that a recycled row acts on this product
        // rather than the one it showed before.
        viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                // Item 1 toggles between remove and add according to current wishlist membership.
                // Item 2 takes its label from the PDP layout config when there is one, else from
                // the default string.
                if (ProductsManager.getInstance().containsProduct(getProductIdFallback())) {
                    popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.view_product_remove_from_wishlist_button);
                } else {
                    popup.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.view_product_add_to_wishlist_button);
                }
                if (MobileConfigManager.getInstance().getConfig().getPdpLayout() != null) {
                    popup.getMenu().add(Menu.NONE, 2, Menu.NONE, MobileConfigManager.getInstance().getConfig().getPdpLayout().getAddToCartButtonText());
                } else {
                    popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.ui_product_detail_add_to_cart_button);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // Item IDs 1 and 2 match the items added above. Wishlist membership is
                        // checked again at click time, so the action follows the state at that
                        // moment rather than when the menu opened.
                        switch (item.getItemId()) {
                            case 1:
                                AnalyticsHelper adobeTracker = CalvaFenApplication.getInstance().getAdobeTracker();
                                if (ProductsManager.getInstance().containsProduct(getProductIdFallback())) {
                                    ProductsManager.getInstance().removeFromWishlist(getProductIdFallback(), adobeTracker, activity);
                                } else {
                                    ProductsManager.getInstance().addToWishlist(Product.this, adobeTracker, activity);
                                }
                                return true;
                            case 2:
                                // Opens the product detail page for this product instead of adding
                                // it to the cart directly.
                                activity.startActivity(
                                        ProductDetailActivity.intentForProductId(
                                                activity, getProductId()));
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });

        return rowView;
    }

    /**
     * Needs json, and returns "" for a missing key. The two readers below behave the same.
     */
    public String readJsonString(String keyName) {
        return json.optString(keyName, "");
    }

    public String readJsonStringOrEmpty(String keyName) {
        return json.optString(keyName, "");
    }

    public String readJsonStringValue(String keyName) {
        return json.optString(keyName, "");
    }

    public String getDeepLinkUrl() {
        return AppConfig.getDeepLinkScheme() + "://product/" + getProductIdFallback();
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setOldQuantity(int oldQuantity) {
        this.oldQuantity = oldQuantity;
    }

    /**
     * @return the price of the product; returns the adjusted price if it's set.
     */
    public double getPrice() {
        // Once adjustedPrice is set, it is divided by adjustedQuantity when that is 2 or more. For
        // example, 30.00 with quantity 3 gives 10.0, while quantity 0 or 1 returns 30.0 unchanged.
        if (adjustedPrice != null) {
            if (adjustedQuantity < 2) {
                return adjustedPrice.doubleValue();
            } else {
                return adjustedPrice.doubleValue() / adjustedQuantity;
            }
        } else {
            return getEffectivePrice();
        }
    }

    /**
     * @return the effective price of the product; returns the sale price if there is one.
     */
    private double getEffectivePrice() {
        // Without json the order is salesPrice, then listPrice, then cartPrice, then 0.0. With
        // json it is SalesPrice, then ListPrice, then 0.0.
        double price = 0.0;
        if (json == null) {
            if (salesPrice != null) {
                price = salesPrice.doubleValue();
            } else if (listPrice != null) {
                price = listPrice.doubleValue();
            } else if (cartPrice != null) {
                price = cartPrice.doubleValue();
            }
        } else {
            price = json.optDouble("SalesPrice", json.optDouble("ListPrice", 0.0));
        }

        return price;
    }

    /**
     * @return the list price of the product, excluding any sales prices.
     */
    public double getListPriceValue() {
        double price = 0.0;
        // Without json this reads cartPrice rather than the deserialized listPrice field.
        if (json == null) {
            if (cartPrice != null) {
                price = cartPrice.doubleValue();
            }
        } else {
            price = json.optDouble("ListPrice", 0.0);
        }

        return price;
    }

    /**
     * @return a BigDecimal representation of this product's price for adding to the cart
     */
    public BigDecimal getPriceDecimal() {
        // new BigDecimal(double) keeps the exact binary value of the double, so 0.1 becomes a long
        // expansion rather than 0.1. PriceFormatter receives that exact value.
        return new BigDecimal(getPrice());
    }

    /**
     * @return a BigDecimal representation of this product's list price for adding to the cart
     */
    public BigDecimal getListPriceDecimal() {
        return new BigDecimal(getListPriceValue());
    }

    /**
     * @return the unit price from getPriceDecimal times the quantity
     */
    public BigDecimal getTotalPrice() {
        // Multiplies in BigDecimal, for example a unit price of 12.5 and quantity 2 give 25.0.
        // getLineTotal instead multiplies in double before wrapping the result.
        return getPriceDecimal().multiply(new BigDecimal(quantity));
    }

    /*
     * Methods for formatting a price as a string.
     */
    public String getFormattedPrice() {
        return formatPriceWithMode(
            getPrice(),
            PriceDecimalMode.ALWAYS_SHOW);
    }

    public String getFormattedListPrice() {
        return formatPriceWithMode(
            getListPriceValue(),
            PriceDecimalMode.ALWAYS_SHOW);
    }

    private String formatEffectivePrice() {
        return formatPriceWithMode(
            getEffectivePrice(),
            PriceDecimalMode.ALWAYS_SHOW);
    }

    /**
     * Every formatter calls getCurrency, which also updates the application's currencyCode as a
     * side effect.
     */
    public String formatPrice(final Double price) {
        return PriceFormatter.formatPrice(
            new BigDecimal(price),
            getCurrency(), PriceDecimalMode.ALWAYS_SHOW);
    }

    public String formatPriceWithMode(final Double price, final PriceDecimalMode priceDecimalModeRaw) {
        return PriceFormatter.formatPrice(
            new BigDecimal(price),
            getCurrency(),
            priceDecimalModeRaw);
    }

    public double getVariantMinPrice() {
        // Both variant bounds need json and are 0.0 when their key is missing.
        return json.optDouble("VariantMinPrice", 0.0);
    }

    public double getVariantMaxPrice() {
        return json.optDouble("VariantMaxPrice", 0.0);
    }

    public String getLineTotal() {
        return PriceFormatter.formatPrice(
            new BigDecimal(getPrice() * quantity),
            getCurrency(),
            PriceDecimalMode.ALWAYS_SHOW);
    }

    /**
     * Caches a row's child views so bindView looks them up only when the row is inflated. The
     * overflow button is the exception, since bindView looks it up again on each call.
     */
    private static class ViewHolder {
        public TextView promoLargeText;
        public TextView promoSmallText;
        public NetworkImageView promoImage;
        public ImageView overflowButton;
        public TextView hasPromoText;
    }
}
