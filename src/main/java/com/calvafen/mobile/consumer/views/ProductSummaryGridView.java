/*
 * Builds one product cell for a search results grid. Its template, sizes, colors, borders and
 * banner come from a SearchLayoutModel, passed to the constructor or read from the current mobile
 * config. Construction inflates a template and fixes the sizes once: the cell is half the screen
 * height, a column is the screen width less padding divided by the column count, and the image
 * area gets the height that the visible text rows leave over. setProduct is then called for each
 * product to fill text, prices, images, banner, up to three swatches and the wishlist heart. It
 * reuses bannerHeight, columnWidth and useConfigColors as setUpLayout left them.
 */
package com.calvafen.mobile.consumer.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvafen.mobile.consumer.layout.BorderStyle;
import com.calvafen.mobile.consumer.layout.CornerStyle;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerHGravity;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerVGravity;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerWidth;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.SearchLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TemplateId;
import com.woodcraft.android.R;

import java.util.List;

public class ProductSummaryGridView extends FrameLayout {

    private NetworkImageView productImage;
    private ImageView gifImage;
    private TextView titleText;
    private TextView promoText;
    private TextView listPriceText;
    private TextView salesPriceText;
    private TextView bannerText;
    private NetworkImageView bannerImage;
    private TextView priceRangeText;
    private LinearLayout bannerFrame;
    private LinearLayout bannerImageFrame;
    private LinearLayout swatchesList;
    private FrameLayout searchFrame;
    private Context context;
    /**
     * Full cell height in pixels. The 170 start value is replaced in every branch of the grid-type
     * switch in setUpLayout, each of which sets it to half the screen height.
     */
    private int cellHeight = 170;
    /**
     * Pixel height for an image banner. It is set from the banner size only when an enabled IMAGE
     * banner is handled in setUpLayout, stays 0 otherwise, and is applied in setProduct.
     */
    private int bannerHeight = 0;
    /**
     * Width of one column in pixels. It is used only to turn the fractional banner padding into a
     * pixel margin.
     */
    private int columnWidth = 0;
    /**
     * Pixels taken from the screen width before it is split into columns: 0 for NONE, 40 for
     * DEFAULT.
     */
    private int screenPadding = 0;
    private ImageView wishlistIcon;
    private RelativeLayout swatchHolder;
    /**
     * Read by both setUpLayout and setProduct. It must be assigned before setUpLayout runs, which
     * is why every constructor sets it first.
     */
    private SearchLayoutModel searchLayout;
    /**
     * True when MobileConfig reports the search layout as parsed. Colors then come from the
     * layout's text styles; otherwise they come from the config's flat color getters.
     */
    private boolean useConfigColors;


    /**
     * Uses the given layout model rather than the search layout held by the current mobile config.
     */
    public ProductSummaryGridView(Context context, SearchLayoutModel layoutModel) {
        super(context);
        searchLayout = layoutModel;
        setUpLayout();
        this.context = context;
    }

    /**
     * Reads the search layout from the current mobile config before inflating. The config must
     * already hold one, because setUpLayout dereferences it at once.
     */
    public ProductSummaryGridView(Context context) {
        super(context);
        searchLayout = MobileConfigManager.getInstance().getConfig().getSearchLayout();
        setUpLayout();
        this.context = context;
    }

    /**
     * Constructor used for XML inflation. It takes its layout from the current mobile config in
     * the same way as the one-argument constructor.
     */
    public ProductSummaryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchLayout = MobileConfigManager.getInstance().getConfig().getSearchLayout();
        setUpLayout();
        this.context = context;
    }

    /**
     * Inflates the template chosen by the layout's template id into this view, then sizes and
     * styles its children. It is called only from the constructors, and setProduct depends on the
     * fields it sets.
     */
    private void setUpLayout() {
        // An unmatched template id falls back to the same layout as NORMAL_PRICE_PROMO_NAME.
        switch (searchLayout.getTemplateId()) {
            case NORMAL_NAME_PRICE_PROMO:
                inflate(getContext(), R.layout.view_normal_name_price_promo, this);
                break;
            case NORMAL_PRICE_PROMO_NAME:
                inflate(getContext(), R.layout.view_normal_price_promo_name, this);
                break;
            case OVERLAY_NAME_PRICE_PROMO:
                inflate(getContext(), R.layout.view_overlay_name_price_promo, this);
                break;
            case VARIANTS_WISHLIST_CELL:
                inflate(getContext(), R.layout.view_name_promo_variant_wishlist, this);
                break;
            default:
                inflate(getContext(), R.layout.view_normal_price_promo_name, this);
        }

        // Templates differ in which children they contain. priceRangeText, swatchesList,
        // swatchHolder and wishlistIcon are null-checked in setProduct, while the other lookups
        // are used without a check and so must exist in every template.
        titleText = (TextView) findViewById(R.id.title);
        listPriceText = (TextView) findViewById(R.id.list_price);
        salesPriceText = (TextView) findViewById(R.id.sales_price);
        priceRangeText = (TextView) findViewById(R.id.price_range);

        // The strike-through marks the list price as the crossed-out original shown beside the
        // sales price.
        listPriceText.setPaintFlags(listPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        promoText = (TextView) findViewById(R.id.promo_title);
        swatchesList = (LinearLayout) findViewById(R.id.swatches_list);
        swatchHolder = (RelativeLayout) findViewById(R.id.swatch_holder_view);
        wishlistIcon = (ImageView) findViewById(R.id.plp_wishlist);
        bannerFrame = (LinearLayout) findViewById(R.id.banner_frame);
        bannerImageFrame = (LinearLayout) findViewById(R.id.banner_image_frame);
        LinearLayout priceArea = (LinearLayout) findViewById(R.id.price_area);

        productImage = (NetworkImageView) findViewById(R.id.image);
        bannerText = (TextView) findViewById(R.id.tv_banner);

        bannerImage = (NetworkImageView) findViewById(R.id.iv_banner);

        gifImage = (ImageView) findViewById(R.id.gif);
        searchFrame = (FrameLayout) findViewById(R.id.product_search_frame);

        // The cast means the search frame must sit in a LinearLayout parent. Its height is set
        // further down, once the text height is known.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchFrame.getLayoutParams();

        // Reads the full display size in pixels, so the cell is sized against the screen rather
        // than against its parent.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // Only NONE and DEFAULT are handled; any other value leaves screenPadding at its start
        // value of 0.
        switch (searchLayout.getScreenPadding()) {
            case NONE:
                screenPadding = 0;
                break;
            case DEFAULT:
                screenPadding = 40;
                break;
        }

        // Every branch sets the cell to half the screen height, so only the column width differs.
        // For example, on a 1080 x 1920 screen with DEFAULT padding, TWO_COLUMN gives columnWidth
        // (1080 - 40) / 2 = 520 and cellHeight 960. An unknown grid type is treated as two
        // columns.
        switch (MobileConfigManager.getInstance().getConfig().getSearchLayoutGridType()) {
            case "ONE_COLUMN":
                //width of image only accounting for padding
                columnWidth = screenWidth - screenPadding;
                cellHeight = (int) (metrics.heightPixels * .5);
                break;
            case "TWO_COLUMN":
                cellHeight = (int) (metrics.heightPixels * .5);
                columnWidth = (screenWidth - screenPadding)/2;
                break;
            case "THREE_COLUMN":
                cellHeight = (int) (metrics.heightPixels * .5);
                columnWidth = (screenWidth - screenPadding)/3;
                break;
            default:
                cellHeight = (int) (metrics.heightPixels * .5);
                columnWidth = (screenWidth - screenPadding)/2;
                break;
        }

        // textHeight adds up the pixels reserved for text rows, at 20 dp per row converted with
        // the display density. Each float term is cast back to int by the compound assignment.
        int maxTextLines;
        int textHeight = 0;

        if (searchLayout.isTitleTextVisible()) {
            maxTextLines = searchLayout.getTitleTextLines();
            // The variants-wishlist template caps the title at one line. A zero or negative line
            // count skips both the cap and the reserved height.
            if(searchLayout.getTemplateId() == TemplateId.VARIANTS_WISHLIST_CELL && maxTextLines > 0){
                maxTextLines = 1;
            }
            if(maxTextLines > 0){
                titleText.setMaxLines(maxTextLines);
                // For example, 2 title lines at density 3.0 reserve 2 * 20 * 3 = 120 px.
                textHeight += maxTextLines * 20 * metrics.density;
            }
        }

        if (searchLayout.isPromoTextVisible()) {
            textHeight += 20 * metrics.density;
        }

        if (searchLayout.isPriceTextVisible()) {
            textHeight += 20 * metrics.density;
        }

        // The variants-wishlist template reserves a further 34 dp beyond the text rows.
        if(searchLayout.getTemplateId() == TemplateId.VARIANTS_WISHLIST_CELL) {
            textHeight += 34 * metrics.density;
        }

        // The image frame takes what the text leaves. With cellHeight 960 and density 3.0, a 120
        // px title plus 60 px each for promo and price leaves 960 - 240 = 720 px.
        params.height = cellHeight - textHeight;
        searchFrame.setLayoutParams(params);

        // Any fit mode other than CENTER_CROP uses FIT_CENTER. The GIF view gets the same scale
        // type as the product image, so both fill the area alike.
        switch (searchLayout.getImageFitMode()) {
            case CENTER_CROP:
                productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                gifImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            default:
                productImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                gifImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        productImage.setBackgroundColor(searchLayout.getImageAreaBackgroundColor().toAndroidColor());

        // The cast requires the product image to sit directly in a FrameLayout in every template.
        // Its height matches the search frame's.
        FrameLayout.LayoutParams imageParams = (LayoutParams) productImage.getLayoutParams();
        imageParams.height = cellHeight - textHeight;
        productImage.setLayoutParams(imageParams);

        // full_view spans the whole cell height and carries the text area background color.
        FrameLayout.LayoutParams fullViewParams = (LayoutParams) findViewById(R.id.full_view).getLayoutParams();
        fullViewParams.height = cellHeight;
        findViewById(R.id.full_view).setLayoutParams(fullViewParams);
        findViewById(R.id.full_view).setBackgroundColor(searchLayout.getTextAreaBackgroundColor().toAndroidColor());

        // The layout's text styles are applied first. When the layout was not parsed, the three
        // config colors set just below override the text colors.
        ViewStyler.applyLayoutText(getContext().getAssets(), titleText, searchLayout.getTitleText());
        ViewStyler.applyLayoutText(getContext().getAssets(), promoText, searchLayout.getPromoText());
        ViewStyler.applyLayoutText(getContext().getAssets(), listPriceText, searchLayout.getListPriceText());
        ViewStyler.applyLayoutText(getContext().getAssets(), salesPriceText, searchLayout.getSalesPriceText());

        useConfigColors = MobileConfig.isSearchLayoutParsed();

        if (!useConfigColors) {
            promoText.setTextColor(MobileConfigManager.getInstance().getConfig().getProductPromotionTextColor());
            listPriceText.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceTextColor());
            salesPriceText.setTextColor(MobileConfigManager.getInstance().getConfig().getSalesPriceTextColor());
        }

        // These are defaults only: setProduct sets the price visibility again for each product,
        // depending on sale state and price range.
        titleText.setVisibility(searchLayout.isTitleTextVisible() ? View.VISIBLE : View.GONE);
        promoText.setVisibility(searchLayout.isPromoTextVisible() ? View.VISIBLE : View.GONE);
        listPriceText.setVisibility(searchLayout.isPriceTextVisible() ? View.VISIBLE : View.GONE);
        salesPriceText.setVisibility(searchLayout.isPriceTextVisible() ? View.VISIBLE : View.GONE);

        LinearLayout.LayoutParams priceAreaParams = (LinearLayout.LayoutParams) priceArea.getLayoutParams();
        priceArea.setLayoutParams(priceAreaParams);

        // Any other alignment value keeps the gravity the template gave the price area.
        switch (searchLayout.getPriceTextAlignment()) {
            case LEFT:
                priceAreaParams.gravity = Gravity.LEFT;
                break;
            case CENTER:
                priceAreaParams.gravity = Gravity.CENTER;
                break;
            case RIGHT:
                priceAreaParams.gravity = Gravity.RIGHT;
                break;
        }
        priceArea.setLayoutParams(priceAreaParams);

        // The title line cap is applied again from the layout, whether or not the title is
        // visible.
        maxTextLines = searchLayout.getTitleTextLines();
        if(searchLayout.getTemplateId() == TemplateId.VARIANTS_WISHLIST_CELL && maxTextLines > 0){
            maxTextLines = 1;
        }
        if (maxTextLines > 0) {
            titleText.setMaxLines(maxTextLines);
        }

        // The border overlay shows only for THIN borders, using the rounded or the sharp drawable.
        // The mask overlay shows for any ROUNDED cell, with or without a border, and is tinted
        // with the screen background color.
        View featureOverlay = findViewById(R.id.border_overlay);
        View featureMaskOverlay = findViewById(R.id.border_mask_overlay);
        if (searchLayout.getCellBorderThickness() == BorderStyle.THIN) {
            if (searchLayout.getCellBorderRoundness() == CornerStyle.ROUNDED) {
                featureOverlay.setBackgroundResource(R.drawable.rounded_border);
            } else {
                featureOverlay.setBackgroundResource(R.drawable.sharp_border);
            }
            featureOverlay.setVisibility(View.VISIBLE);
            // MULTIPLY scales the drawable's pixels by the border color, so the result matches the
            // configured color exactly only where the drawable is white.
            featureOverlay.getBackground().setColorFilter(searchLayout.getCellBorderColor().toAndroidColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            featureOverlay.setVisibility(View.GONE);
        }

        if (searchLayout.getCellBorderRoundness() == CornerStyle.ROUNDED) {
            featureMaskOverlay.setVisibility(View.VISIBLE);
            featureMaskOverlay.getBackground().setColorFilter(searchLayout.getScreenBackgroundColor().toAndroidColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            featureMaskOverlay.setVisibility(View.GONE);
        }

        // isBannerEnabled returns a Boolean that may be null. Null counts as disabled, and both
        // banner frames are hidden.
        if (searchLayout.isBannerEnabled() != null && searchLayout.isBannerEnabled() == true) {
            // A banner type other than TEXT or IMAGE leaves both frames as the template set them.
            if (searchLayout.getBannerType() == BannerType.TEXT) {

                FrameLayout.LayoutParams bannerParams = (LayoutParams) bannerFrame.getLayoutParams();
                // HAlign becomes the frame's gravity within the cell, and VAlign becomes the
                // gravity of the frame's own contents.
                bannerParams.gravity = searchLayout.getBannerHAlign().getGravity();

                bannerFrame.setLayoutParams(bannerParams);
                bannerFrame.setVisibility(View.VISIBLE);
                bannerFrame.setGravity(searchLayout.getBannerVAlign().getGravity());

                // HALF gives the banner text weight 1; every other width keeps the template's
                // params.
                if (searchLayout.getBannerWidth() == BannerWidth.HALF) {
                    LinearLayout.LayoutParams bannerTextParams = (LinearLayout.LayoutParams) bannerText.getLayoutParams();
                    bannerTextParams.weight = 1;
                    bannerText.setLayoutParams(bannerTextParams);
                }

            } else if (searchLayout.getBannerType() == BannerType.IMAGE) {

                FrameLayout.LayoutParams bannerImageParams = (FrameLayout.LayoutParams) bannerImageFrame.getLayoutParams();

                BannerHGravity bannerHGravity = searchLayout.getBannerHAlign();
               // TOP and BOTTOM pin the banner image to the start or end of its bounds. Other
               // values keep the scale type the template gave it.
               switch(bannerHGravity) {
                   case TOP :
                       bannerImage.setScaleType(ImageView.ScaleType.FIT_START);
                       break;
                   case BOTTOM :
                       bannerImage.setScaleType(ImageView.ScaleType.FIT_END);
                       break;
               }
                bannerImageParams.gravity = bannerHGravity.getGravity();
                bannerImageFrame.setLayoutParams(bannerImageParams);
                bannerImageFrame.setVisibility(View.VISIBLE);

                BannerVGravity bannerVAlign = searchLayout.getBannerVAlign();
                bannerImageFrame.setGravity(bannerVAlign.getGravity());
                // The banner padding is a fraction of the column width. For example, 0.05 of a 520
                // px column gives a 26 px margin.
                int bannerMargin = (int) (columnWidth * searchLayout.getBannerPadding());

                LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
                // Weight and height grow together. S, M and L give cellHeight / 6, / 4 and / 2, so
                // a 960 px cell gets 160, 240 or 480 px. An unknown size is treated as M.
                switch (searchLayout.getBannerSize()) {
                    case S:
                        params4.weight = 2;
                        bannerHeight = cellHeight / 6;
                        break;
                    case M:
                        params4.weight = 3;
                        bannerHeight = cellHeight / 4;
                        break;
                    case L:
                        params4.weight = 6;
                        bannerHeight = cellHeight / 2;
                        break;
                    default:
                        params4.weight = 3;
                        bannerHeight = cellHeight / 4;
                        break;
                }

                // The margin goes only on the side the banner is aligned to. Any other alignment
                // gets no margin set here.
                if(bannerVAlign == BannerVGravity.LEFT){
                    params4.setMargins(bannerMargin, 0,0,0);
                } else if(bannerVAlign == BannerVGravity.RIGHT){
                    params4.setMargins(0, 0,bannerMargin,0);
                }

                bannerImage.setLayoutParams(params4);
            }
        } else {
            bannerFrame.setVisibility(View.GONE);
            bannerImageFrame.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the cell for one product, using the sizes, bannerHeight and useConfigColors that
     * setUpLayout left. Swatches are cleared and rebuilt, and the wishlist heart is read again, on
     * each call.
     */
    public void setProduct(final Product product) {

        // Sale state is decided by exact equality. Any difference between the list price and the
        // price, in either direction, shows the struck-through list price.
        boolean isFullPrice = (product.getListPriceValue() == product.getPrice());
        String imageUrl = product.getImageUrl();

        // For a .gif URL, both the network image load and a Glide GIF load run, and gifImage is
        // shown only if the URL is valid. For any other URL, gifImage is hidden and only the
        // network image loads.
        if (imageUrl.contains(".gif")) {
            productImage.setImageUrl(imageUrl, ApiClient.getImageLoader());
            if (imageUrl != null && !imageUrl.isEmpty() && URLUtil.isValidUrl(imageUrl)) {
                Glide.with(getContext()).load(imageUrl).asGif().into(gifImage);
                gifImage.setVisibility(View.VISIBLE);
            } else {
                gifImage.setVisibility(View.INVISIBLE);
            }
        } else {
            gifImage.setVisibility(View.INVISIBLE);
            productImage.setImageUrl(imageUrl, ApiClient.getImageLoader());
        }

        titleText.setText(product.getTitle());
        promoText.setText(product.getPromotionTitle());


        // A price range replaces both prices only when all three hold: the template is
        // variants-wishlist, price range is on, and the variant minimum and maximum differ. For
        // example, minimum 10 and maximum 25 show the two formatted prices joined by a hyphen.
        if(searchLayout.getTemplateId() == TemplateId.VARIANTS_WISHLIST_CELL && searchLayout.getPriceRange() && product.getVariantMinPrice() != product.getVariantMaxPrice()){
            listPriceText.setVisibility(View.GONE);
            salesPriceText.setVisibility(View.GONE);
            if(priceRangeText != null) {
                priceRangeText.setVisibility(View.VISIBLE);
                priceRangeText.setText(
                        product.formatPriceWithMode(product.getVariantMinPrice(),searchLayout.getPriceDecimalMode())  +
                            "-" +
                        product.formatPriceWithMode(product.getVariantMaxPrice(),searchLayout.getPriceDecimalMode()));
            }
        }else{
            // Visibility is reset here because an earlier bind may have hidden the prices in the
            // range branch.
            listPriceText.setVisibility(searchLayout.isPriceTextVisible() ? View.VISIBLE : View.GONE);
            salesPriceText.setVisibility(searchLayout.isPriceTextVisible() ? View.VISIBLE : View.GONE);

            if(priceRangeText != null) {
                priceRangeText.setVisibility(View.GONE);
            }

            listPriceText.setText(searchLayout.getListPriceTextPrefix()
                    + product.formatPriceWithMode(product.getListPriceValue(),searchLayout.getPriceDecimalMode()));

            // The list price shows only when the product is on sale and prices are visible at all.
            listPriceText.setVisibility(isFullPrice || !searchLayout.isPriceTextVisible() ? View.GONE : View.VISIBLE);

            // The sales prefix is added only on sale; at full price the bare formatted price is
            // shown.
            salesPriceText.setText(isFullPrice ? product.formatPriceWithMode(product.getPrice(),searchLayout.getPriceDecimalMode()) : searchLayout.getSalesPriceTextPrefix()
                    + product.formatPriceWithMode(product.getPrice(),searchLayout.getPriceDecimalMode()));

            // On sale, the sales price takes the sales color and the list price gets its on-sale
            // style. At full price, the sales price takes the list price color. Config colors stand
            // in for the layout's when the search layout was not parsed.
            if (!isFullPrice) {

                salesPriceText.setTextColor(useConfigColors ? searchLayout.getSalesPriceText().getColor().toAndroidColor()
                        : MobileConfigManager.getInstance().getConfig().getSalesPriceTextColor());

                // On sale, the list price is restyled with the layout's on-sale text style, or
                // given the config's on-sale color when the layout was not parsed.
                if (useConfigColors) {
                    ViewStyler.applyLayoutText(getContext().getAssets(), listPriceText, searchLayout.getListPriceOnSalesPriceText());
                } else {
                    listPriceText.setTextColor(MobileConfigManager.getInstance().getConfig().getListPriceOnSalesPriceColor());
                }

            } else {

                salesPriceText.setTextColor(useConfigColors ? searchLayout.getListPriceText().getColor().toAndroidColor()
                        : MobileConfigManager.getInstance().getConfig().getListPriceTextColor());

            }
        }
        // Null counts as disabled. In that case the banner frames stay as setUpLayout hid them.
        if (searchLayout.isBannerEnabled() != null && searchLayout.isBannerEnabled()) {
            String bannerField = searchLayout.getBannerFieldName();
            if (bannerField != null && !bannerField.isEmpty()) {
                // The banner content is a string read from the product's JSON under the configured
                // field name. It is shown as text for TEXT banners and loaded as an image URL for
                // IMAGE banners.
                String bannerText = product.readJsonStringValue(bannerField);

                if (bannerText != null && !bannerText.isEmpty()) {
                    if (searchLayout.getBannerType() == BannerType.TEXT) {

                        // The this. prefix is needed because the local bannerText string shadows
                        // the field.
                        this.bannerText.setVisibility(View.VISIBLE);
                        this.bannerText.setText(bannerText);
                        this.bannerText.setBackgroundColor(searchLayout.getBannerBackgroundColor().toAndroidColor());

                        ViewStyler.applyLayoutText(getContext().getAssets(), this.bannerText, searchLayout.getBannerText());

                        // The transparency sets the alpha of the whole banner view, background and
                        // text together.
                        this.bannerText.setAlpha(searchLayout.getBannerTransparency());

                    } else if (searchLayout.getBannerType() == BannerType.IMAGE) {

                        bannerImage.setVisibility(View.VISIBLE);
                        bannerImage.setImageUrl(bannerText, ApiClient.getImageLoader());

                        // bannerHeight comes from the banner size chosen in setUpLayout, and it is
                        // 0 unless that method handled an IMAGE banner.
                        LinearLayout.LayoutParams bannerImageParams = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
                        bannerImageParams.height = bannerHeight;
                        bannerImage.setLayoutParams(bannerImageParams);
                    }
                } else {
                    // A missing or empty field value hides both banner views, so a cell bound
                    // again drops the previous product's banner.
                    this.bannerText.setVisibility(View.GONE);
                    bannerImage.setVisibility(View.GONE);
                }
            } else {
                this.bannerText.setVisibility(View.GONE);
                bannerImage.setVisibility(View.GONE);
            }
        }

        // consume clicks on the swatch area
        if (swatchHolder != null) {
            // Because the view is clickable with a listener that does nothing, taps in the swatch
            // area are consumed here instead of reaching the views behind it.
            swatchHolder.setClickable(true);
            swatchHolder.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View view){
                }
            });
        }
        if (swatchesList != null) {
            // Clears the previous product's swatches, since the strip is rebuilt on each call.
            swatchesList.removeAllViews();
            // The swatch URL list must not be null. An empty list hides the strip.
            final List<String> variantSwatches = product.getVariantSwatchUrls();
            int variantNum = variantSwatches.size();
            if (variantNum > 0) {

                if (swatchesList != null) {
                    swatchesList.setVisibility(View.VISIBLE);
                    // At most three swatches are drawn. For example, five variants give three
                    // swatches plus one "more" marker.
                    int numToOutput = variantNum < 3 ? variantNum : 3;
                    final List<String> imageUrls = product.getVariantImageUrls();
                    for (int i = 0; i < numToOutput; i++) {

                        final String swatchUrl = variantSwatches.get(i);
                        final int index = i;
                        final View swatchHolder = createSwatchView(swatchUrl);

                        // A swatch is tappable only if a variant image exists at its index. The
                        // color name and the id are each set only when their own list reaches that
                        // index, so lists of unequal length do not throw.
                        if (index < imageUrls.size()) {
                            swatchHolder.setOnClickListener( new View.OnClickListener(){
                                @Override
                                public void onClick(View view){
                                    if (index < product.getVariantColors().size()) {
                                        product.setSelectedVariantName(product.getVariantColors().get(index));
                                    }
                                    if (index < product.getVariantProductIds().size()) {
                                        product.setSelectedVariantId(product.getVariantProductIds().get(index));
                                    }
                                    // A GIF variant image is loaded only through Glide into
                                    // gifImage. Any other URL hides gifImage and replaces the
                                    // product image.
                                    final String imgUrl = imageUrls.get(index);
                                    if (imgUrl.endsWith(".gif")) {
                                        Glide.with(getContext()).load(imgUrl).asGif().into(gifImage);
                                        gifImage.setVisibility(View.VISIBLE);
                                    } else {
                                        gifImage.setVisibility(View.INVISIBLE);
                                        productImage.setImageUrl(imgUrl, ApiClient.getImageLoader());
                                    }
                                }
                            });
                        }//end index check
                        swatchesList.addView(swatchHolder);
                    }//end for
                    // The empty URL makes createSwatchView build the "more" marker instead of an
                    // image swatch.
                    if (variantNum > 3) {
                        final View swatchHolder = createSwatchView("");
                        swatchesList.addView(swatchHolder);
                    }
                }//end if null swatches list
            } else {
                if (swatchesList != null) {
                    swatchesList.setVisibility(View.GONE);
                }
            }
        }
        // The heart shows only when the config has a wishlist tab. It is filled if ProductsManager
        // holds the product's fallback id, and outlined otherwise.
        if (wishlistIcon != null) {
            if (MobileConfigManager.getInstance().getConfig().hasWishlistTab()) {
                wishlistIcon.setVisibility(View.VISIBLE);
                Drawable wishlistIconDraw = getResources().getDrawable(R.drawable.ic_heart_outline);
                if(ProductsManager.getInstance().containsProduct(product.getProductIdFallback())){
                    wishlistIconDraw = getResources().getDrawable(R.drawable.ic_heart_full);
                }
                // Both heart drawables are tinted by multiplying with wishlist_heart_color.
                wishlistIconDraw.setColorFilter(getContext().getResources().getColor(R.color.wishlist_heart_color), PorterDuff.Mode.MULTIPLY);
                wishlistIcon.setImageDrawable(wishlistIconDraw);
            } else {
                wishlistIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates one swatch without attaching it; the caller adds it to the strip. The URL must not
     * be null. An empty URL gives the "more" marker with both images hidden. Otherwise the URL
     * loads into the square image when the swatch type equals SQUARE, and into the circle image
     * for any other type.
     */
    private View createSwatchView(String url){
        final ViewGroup swatchHolder = (ViewGroup) inflate(getContext(), R.layout.plp_swatch, null);
        final NetworkImageView swatchImage = (NetworkImageView) swatchHolder.findViewById(R.id.swatch_image);
        final CircleImageView swatchCircleImage = (CircleImageView) swatchHolder.findViewById(R.id.swatch_circle_image);
        final TextView moreSwatchText = (TextView) swatchHolder.findViewById(R.id.more_swatch_tv);

        if(url.isEmpty()){
            swatchImage.setVisibility(View.GONE);
            swatchCircleImage.setVisibility(View.GONE);
            moreSwatchText.setVisibility(View.VISIBLE);
        }else {
            moreSwatchText.setVisibility(View.GONE);
            if (searchLayout.getSwatchType().equals("SQUARE")) {
                swatchCircleImage.setVisibility(View.GONE);
                swatchImage.setVisibility(View.VISIBLE);
                swatchImage.setImageUrl(url, ApiClient.getImageLoader());
            } else {
                swatchCircleImage.setVisibility(View.VISIBLE);
                swatchImage.setVisibility(View.GONE);
                swatchCircleImage.setImageUrl(url, ApiClient.getImageLoader());
            }
        }
        return swatchHolder;
    }

    /**
     * Tags the title and price views with the result position i under testing_name_tag_id. For i =
     * 2, the title tag reads "PRODUCT_RESULT TITLE 2".
     */
    public void setTags(int i) {
        titleText.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT TITLE " + i);
        listPriceText.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT LIST_PRICE " + i);
        salesPriceText.setTag(R.id.testing_name_tag_id, "PRODUCT_RESULT SALES_PRICE " + i);
    }
}
