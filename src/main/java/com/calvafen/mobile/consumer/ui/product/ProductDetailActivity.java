/*
 * Shows one product and lets the shopper pick a variant, add it to the cart or wishlist, pay with
 * the Android Pay fragment, read reviews and open recommended products. onCreate picks a layout
 * resource from the mobile config's PDP layout model, binds the views and applies banner,
 * inventory and quantity settings, then takes the product from the intent's JSON extra or fetches
 * it by id. showProduct fills every view from that product and requests its variant group;
 * setVariants builds one selector per facet, and each selection change calls showProduct again
 * with the first matching variant, so showProduct must stay safe to re-run. The fields product,
 * layoutModel and variantSelector are shared by nearly every method. The static intent builders
 * set the ProductJson or ProductID, IsExactVariant and Autosave extras that onCreate reads.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.android.gms.wallet.MaskedWallet;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.FacebookLoginHelper;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.cart.CartMenuHelper;
import com.calvafen.mobile.consumer.layout.ScreenProvider;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerHGravity;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerVGravity;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BannerWidth;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.BorderModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ColorModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PdpLayoutModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PdpTemplateId;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRecommendationsRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductRecommendationsResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.TextStylesModel;
import com.calvafen.mobile.consumer.product.AddToCartListener;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductListing;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.product.ProductVariant;
import com.calvafen.mobile.consumer.search.ProductSearchHelper;
import com.calvafen.mobile.consumer.variants.SelectionState;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.checkout.WalletConfirmationActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.androidpay.AndroidPayHelper;
import com.calvafen.mobile.consumer.views.AbstractVariantOptionSelectorView;
import com.calvafen.mobile.consumer.views.AndroidPayFragment;
import com.calvafen.mobile.consumer.views.GridViewGroup;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.calvafen.mobile.consumer.views.PdpQuantityView;
import com.calvafen.mobile.consumer.views.ProductRatingsHistogramView;
import com.calvafen.mobile.consumer.views.ProductRatingsSummaryView;
import com.calvafen.mobile.consumer.views.ProductReviewView;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;
import com.calvafen.mobile.consumer.views.ScrollableSwatchesSelectorView;
import com.calvafen.mobile.consumer.views.VariantOptionSelectorView;
import com.calvafen.mobile.consumer.views.VariantOptionSwatcheSelectorView;
import com.calvafen.mobile.consumer.views.VideoSlideView;
import com.viewpagerindicator.CirclePageIndicator;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ScreenProvider for video views by handing out the fullscreen video helper built in
 * onCreate.
 */
public class ProductDetailActivity extends AbstractStyledActivity implements ScreenProvider {
    /**
     * Compared with the mobile config's recommendation template to choose between a horizontal
     * carousel and a two-column grid.
     */
    public static enum RecommendationsLayout { GRID, CAROUSEL }

    private static final CalvaFenLogger log = new CalvaFenLogger(ProductDetailActivity.class);
    /**
     * PDP layout from the mobile config, read once in onCreate. When it is null no content view is
     * set, and the other methods that dereference it assume it is set.
     */
    private PdpLayoutModel layoutModel;
    /**
     * Set at the end of setVariants. Because showProduct re-runs on every variant selection, this
     * stops requestVariants from fetching the group again and from adding a second set of
     * selectors.
     */
    private boolean variantsLoaded = false;
    /**
     * Request ids for the product, variant-group and review fetches are kept so onDestroy can
     * cancel them; each stays null when its request was never issued.
     */
    private String productRequestId;
    private Handler handler;
    private String variantsRequestId;
    private FullscreenVideoHelper fullscreenVideoHelper;
    private Product product;
    private VariantSelectionManager variantSelector;
    /**
     * From the Autosave extra; when true, setVariants clicks the wishlist control once after the
     * variants load, then clears this flag.
     */
    private boolean autosave;
    /**
     * From the IsExactVariant extra and passed to the selection manager in onVariantsLoaded. The
     * id-based builders set it to true and the JSON-based builders to false.
     */
    private boolean exactVariant;
    /**
     * Becomes true only if progressHideRunnable runs, that is when loading takes 250 ms or more.
     * setVariants then fades the progress bar out rather than just cancelling the pending
     * runnable.
     */
    private boolean showProgress = false;
    /**
     * Passed with filterFlag to fetchVariantGroup. This class never reassigns either field, so
     * that call always receives absent and false.
     */
    private Optional<String> selectedValues = Optional.absent();
    private boolean filterFlag = false;
    private Button addToCartButton;
    private Button wishlistButton;
    /**
     * Heart-icon wishlist control, found only in the image-top swatch layouts; elsewhere it stays
     * null and the text wishlistButton is used instead. Each wishlist branch below tests this
     * field for null to choose between them.
     */
    private Button wishlistIconImage;
    /**
     * Holds the variant selectors. It is a GridViewGroup or a LinearLayout depending on the
     * template, so only ViewGroup methods are used on it.
     */
    private ViewGroup variantArea;
    private TextView nameView;
    private TextView descriptionView;
    private ViewPager imagePager;
    /**
     * Last picture page inflated by the image pager adapter. loadGifPicture reads its drawable as
     * the gif placeholder, so the still view must be created and loaded before the gif view.
     */
    private NetworkImageView pictureView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView promoTitleView;
    private ScrollView scrollView;
    private ProductRatingsSummaryView ratingsSummaryView;
    private ProductRatingsHistogramView ratingsHistogramView;
    private LinearLayout reviewsList;
    private CirclePageIndicator pageIndicator;
    private AndroidPayFragment walletFragment;
    private GridLayout recommendationsGrid;
    private TextView recommendationText;
    private HorizontalScrollView carouselScroll;
    private View itemIdArea;
    private TextView itemIdView;
    private TextView pdpItemIdLabel;
    private LinearLayout productDetailArea;
    private PdpQuantityView quantityView;
    private LinearLayout bannerFrame;
    private LinearLayout bannerImageFrame;
    private TextView bannerTextView;
    private NetworkImageView bannerImageView;
    private FrameLayout videoContainer;
    private VideoSlideView videoSlide;
    private ImageView gifView;
    /**
     * Page the pager last set as primary; used by the add-to-cart animation.
     */
    private View currentPageView;
    /**
     * Inventory link found only in the swatch layouts. When present it replaces findInStoreView as
     * the entry to store inventory.
     */
    private TextView inventoryLinkView;
    private View findInStoreView;
    /**
     * Filled only when applyLayout sets up an image banner, otherwise 0. bannerHeight is derived
     * from it, so a text banner or a disabled banner leaves both at 0.
     */
    private int screenWidth = 0;
    private int bannerHeight = 0;
    /**
     * Set in onCreateOptionsMenu; onResume refreshes it only once the menu exists, so the cart
     * badge updates when the shopper returns to this screen.
     */
    private MenuItem cartMenuItem = null;
    /**
     * Makes trackProductView send the product-view event at most once per activity, although
     * requestVariants calls it after every showProduct.
     */
    private boolean analyticsSent = false;
    private String reviewsRequestId;
    /**
     * Given to the wallet fragment as its completion callback, so completion needs no action on
     * this screen.
     */
    private Runnable noopRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onStart() {
        // Needs product set by onCreate; a product fetched by id opens it when it arrives. The web
        // view opens the product URL and this screen finishes.
        if (getMobileConfig().showPdpInWebView() && product != null && !isFinishing()) {
            startActivity(WebViewActivity.createIntentWithScreen(this, product.getProductUrl(), false, null, "PRODUCT_WEB_VIEW", false));
            finish();
        }

        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first; the mobile config used just below is read through it.
        super.onCreate(savedInstanceState);
        // Bound to the main thread. The delayed progress runnable is posted here and cancelled
        // here once loading ends, so both must use this same handler.
        handler = new Handler();

        // Show the progress bar only if loading takes longer than 250 ms
        handler.postDelayed(progressHideRunnable, 250);

        // Everything after this line depends on the layout model. On null only a toast is shown,
        // and no content view is set and no product loaded.
        layoutModel = getMobileConfig().getPdpLayout();

        if (layoutModel == null) {
            handler.removeCallbacks(progressHideRunnable);
            Toast.makeText(getApplicationContext(),"PDP Template Error",Toast.LENGTH_SHORT).show();
        } else {
            // Each template has its own layout resource. Only the swatch templates have the
            // inventory link, and only the image-top swatch templates have the heart icon;
            // templates not listed fall to the default layout.
            switch (layoutModel.getTemplateId()) {
                case classicImageTop:
                    setContentView(R.layout.activity_pdp_classic_top_image);
                    variantArea = (GridViewGroup) findViewById(R.id.variant_parameter_area);
                    break;
                case classicV2:
                    setContentView(R.layout.activity_pdp_classic_v2);
                    variantArea = (LinearLayout) findViewById(R.id.variant_parameter_area);
                    break;
                case scrollingSwatches:
                case pdpSwatchesTopImage:
                    setContentView(R.layout.activity_product_image_top);
                    variantArea = (LinearLayout) findViewById(R.id.variant_parameter_area);
                    inventoryLinkView = (TextView) findViewById(R.id.tv_inventory_link);
                    wishlistIconImage = (Button) findViewById(R.id.wishlist_icon_image);
                    break;
                case pdpSwatches:
                    setContentView(R.layout.activity_pdp_classic_swatches);
                    variantArea = (LinearLayout) findViewById(R.id.variant_parameter_area);
                    inventoryLinkView = (TextView) findViewById(R.id.tv_inventory_link);
                    break;
                default:
                    setContentView(R.layout.activity_product_detail);
                    variantArea = (GridViewGroup) findViewById(R.id.variant_parameter_area);
                    break;
            }

            // bindViews must run before applyLayout, which uses findInStoreView, quantityView and
            // the banner views bound there.
            bindViews();
            // applyLayout also creates the VariantSelectionManager that showProduct and the click
            // listeners use, so it must run before any product is shown.
            applyLayout();

            fullscreenVideoHelper = new FullscreenVideoHelper(this);

            if (layoutModel != null) {
                if (layoutModel.isHideWishlistButton()) {
                    wishlistButton.setVisibility(View.GONE);
                    if (wishlistIconImage != null) wishlistIconImage.setVisibility(View.GONE);
                } else {
                    // The heart icon and the text button do the same job, so when the icon exists
                    // the text button is hidden and only one wishlist control shows.
                    if (wishlistIconImage != null) wishlistButton.setVisibility(View.GONE);
                }

                if (layoutModel.isHideDescription()) {
                    descriptionView.setVisibility(View.GONE);
                }

                if (layoutModel.isHideAddToCartButton()) {
                    addToCartButton.setVisibility(View.GONE);
                } else {
                    addToCartButton.setText(layoutModel.getAddToCartButtonText());
                }

                if (layoutModel.isHidePromotionTitle()) promoTitleView.setVisibility(View.GONE);
            }

            // The static builders always set both booleans; getBoolean returns false for a missing
            // key. An intent with neither ProductJson nor ProductID loads nothing.
            Bundle bundle = getIntent().getExtras();
            autosave = bundle.getBoolean("Autosave");
            exactVariant = bundle.getBoolean("IsExactVariant");

            // A product passed as JSON is shown at once. The id branch shows it only when the
            // fetch responds, and until then the progress runnable may fire.
            if (bundle.containsKey("ProductJson")) {
                JSONObject json = getIntentJsonObject("ProductJson");

                if (json != null) {
                    showProduct(new Product(json));
                }
            } else if (bundle.containsKey("ProductID")) {
                String productId = bundle.getString("ProductID");
                // The request id is kept so onDestroy can cancel a fetch that is still pending.
                productRequestId = ProductsManager.getInstance().fetchProduct(productId, new Response.Listener<Product>() {
                    @Override
                    public void onResponse(Product response) {
                        // showProduct finishes the activity when the response is null, and in that
                        // case product stays null so the web-view check below is skipped.
                        showProduct(response);
                        // Repeats the onStart check, because onStart ran before this fetched
                        // product existed.
                        if (getMobileConfig().showPdpInWebView() && product != null) {
                            startActivity(WebViewActivity.createIntentWithScreen(ProductDetailActivity.this, product.getProductUrl(), false, null, "PRODUCT_WEB_VIEW", false));
                            finish();
                        }
                    }
                }, new ApiErrorListener2() {
                    @Override
                    protected void handleApiError(ApiError error) {
                        // API errors and network failures end in the same toast; the activity
                        // stays open with its empty layout.
                        handleFailure();
                    }

                    @Override
                    protected void handleFailure() {
                        Toast.makeText(getApplicationContext(), "Failed to fetch product from network", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void bindViews() {
        // Every layout must supply these ids; the ones used without a null check, such as the
        // wallet fragment and find_in_store, cause a crash if missing.
        wishlistButton = (Button) findViewById(R.id.wishlist_icon);
        addToCartButton = (Button) findViewById(R.id.website_button);
        ratingsSummaryView = (ProductRatingsSummaryView) findViewById(R.id.ratings_summary);
        ratingsHistogramView = (ProductRatingsHistogramView) findViewById(R.id.ratings_histogram);
        reviewsList = (LinearLayout) findViewById(R.id.reviews_list);
        promoTitleView = (TextView) findViewById(R.id.promo_title);
        walletFragment = (AndroidPayFragment)
                getSupportFragmentManager().findFragmentById(R.id.wallet_instant_buy_area);
        itemIdArea = findViewById(R.id.pdp_item_id_area);
        itemIdView = (TextView) findViewById(R.id.pdp_item_id);
        pdpItemIdLabel = (TextView) findViewById(R.id.pdp_item_id_label);
        findInStoreView = findViewById(R.id.find_in_store);
        nameView = (TextView) findViewById(R.id.name);
        descriptionView = (TextView) findViewById(R.id.description);
        videoContainer = (FrameLayout) findViewById(R.id.video_container);
        imagePager = (ViewPager) findViewById(R.id.image_pager);
        priceView = (TextView) findViewById(R.id.price);
        originalPriceView = (TextView) findViewById(R.id.original_price);
        quantityView = (PdpQuantityView) findViewById(R.id.qty_frame);
        bannerTextView = (TextView) findViewById(R.id.tv_banner);
        bannerImageView = (NetworkImageView) findViewById(R.id.iv_banner);
        scrollView = (ScrollView) findViewById(R.id.scroll_frame);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.image_page_indicator);
        recommendationsGrid = (GridLayout) findViewById(R.id.recProds_View);
        recommendationText = (TextView) findViewById(R.id.pdp_recommendation_text);
        bannerFrame = (LinearLayout) findViewById(R.id.banner_frame);
        bannerImageFrame = (LinearLayout) findViewById(R.id.banner_image_frame);
        productDetailArea = (LinearLayout) findViewById(R.id.product_detail_area);

        // Keeps the layout's own header text when the config gives no recommended-items text or an
        // empty one.
        if (layoutModel.getRecommendedItemsText() != null && !layoutModel.getRecommendedItemsText().isEmpty()) {
            recommendationText.setText(layoutModel.getRecommendedItemsText());
        }

        walletFragment.setCompletionCallback(noopRunnable);

        // The fragment reports readiness asynchronously; a false answer removes it the same way an
        // unavailable fragment is removed in showProduct.
        walletFragment.setReadyListener(new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean isReady) {
                if (!isReady) {
                    hideWalletFragment();
                }
            }
        });
    }

    private void applyLayout() {
        // A fresh manager with no variants; its state stays VARIANTS_NOT_SET until setVariants
        // supplies them.
        variantSelector = new VariantSelectionManager();

        //Pick Up In Store
        if (getMobileConfig().hasLocalInventory()) {
            // Swatch layouts show the upper-cased inventory link instead of the find-in-store
            // view. Both routes go to onStoresClicked.
            if (inventoryLinkView != null) {
                findInStoreView.setVisibility(View.GONE);
                inventoryLinkView.setVisibility(View.VISIBLE);
                inventoryLinkView.setText(inventoryLinkView.getText().toString().toUpperCase());
                inventoryLinkView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onStoresClicked();
                    }
                });
            } else {
                findInStoreView.setVisibility(View.VISIBLE);
                findInStoreView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onStoresClicked();
                    }
                });
            }
        } else {
            findInStoreView.setVisibility(View.GONE);
            if (inventoryLinkView != null) inventoryLinkView.setVisibility(View.GONE);
        }

        // Only shows the quantity view here; showProduct fills its value from the cart.
        if (layoutModel.isShowQuantity()) {
            quantityView.setVisibility(View.VISIBLE);
        }

        // isBannerEnabled returns a Boolean that may be null, which is treated as disabled.
        if (layoutModel.isBannerEnabled() != null && layoutModel.isBannerEnabled()) {
            if (layoutModel.getBannerType() == BannerType.TEXT) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) bannerFrame.getLayoutParams();
                // The H align value sets the frame's layout gravity and the V align value sets the
                // gravity of its content. Only the banner's placement is set here; showProduct
                // fills its text or image.
                frameLayoutParams.gravity = layoutModel.getBannerHAlign().getGravity();
                bannerFrame.setLayoutParams(frameLayoutParams);
                bannerFrame.setVisibility(View.VISIBLE);
                bannerFrame.setGravity(layoutModel.getBannerVAlign().getGravity());
                // HALF gives the text view a layout weight of 1; other widths keep the params from
                // the layout resource.
                if (layoutModel.getBannerWidth() == BannerWidth.HALF) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerTextView.getLayoutParams();
                    layoutParams.weight = 1.0f;
                    bannerTextView.setLayoutParams(layoutParams);
                }
            } else if (layoutModel.getBannerType() == BannerType.IMAGE) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) bannerImageFrame.getLayoutParams();
                BannerHGravity hGravity = layoutModel.getBannerHAlign();

                // Only TOP and BOTTOM change the scale type, pinning the image to its start or
                // end; any other H align keeps the view's own scale type.
                switch (hGravity) {
                    case TOP: bannerImageView.setScaleType(ImageView.ScaleType.FIT_START); break;
                    case BOTTOM: bannerImageView.setScaleType(ImageView.ScaleType.FIT_END); break;
                }

                frameLayoutParams.gravity = hGravity.getGravity();
                bannerImageFrame.setLayoutParams(frameLayoutParams);
                BannerVGravity vGravity = layoutModel.getBannerVAlign();
                bannerImageFrame.setGravity(vGravity.getGravity());

                LinearLayout.LayoutParams bannerImageParams = (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                screenWidth = displaymetrics.widthPixels;

                // The banner height is a fraction of the screen width and is applied in
                // showProduct. For a 1080 px wide screen S gives 180, M and any other size 270,
                // and L 540, with weights 2, 3 and 6.
                switch (layoutModel.getBannerSize()) {
                    case S:
                        bannerImageParams.weight = 2.0f;
                        bannerHeight = screenWidth / 6;
                        break;
                    case M:
                        bannerImageParams.weight = 3.0f;
                        bannerHeight = screenWidth / 4;
                        break;
                    case L:
                        bannerImageParams.weight = 6.0f;
                        bannerHeight = screenWidth / 2;
                        break;
                    default:
                        bannerImageParams.weight = 3.0f;
                        bannerHeight = screenWidth / 4;
                        break;
                }

                // The padding is a fraction of the screen width, e.g. 0.05 of 1080 px gives 54 px.
                // It is added only on the LEFT or RIGHT side named by the V align, and any other
                // value adds none.
                int padding = (int) (screenWidth * layoutModel.getBannerPadding());

                if(vGravity == BannerVGravity.LEFT) bannerImageParams.setMargins(padding, 0, 0, 0);
                else if (vGravity == BannerVGravity.RIGHT) bannerImageParams.setMargins(0, 0, padding, 0);
                bannerImageView.setLayoutParams(bannerImageParams);
            }
        } else {
            // With the banner off both frames are hidden, so the banner code in showProduct
            // changes nothing that is visible.
            bannerFrame.setVisibility(View.GONE);
            bannerImageFrame.setVisibility(View.GONE);
        }
    }

    private void showVariantError() {
        // Shows the shopper why an action needing a single variant cannot go on. VARIANT_SELECTED
        // means nothing is wrong and shows nothing.
        switch (variantSelector.getSelectionState()) {
            case VARIANTS_NOT_SET:
                log.debug("User tried to add item to cart without variants being loaded");
                ToastUtils.showMessageRes(R.string.ui_product_detail_data_loading_err);
                break;
            case OPTIONS_UNSELECTED:
                // Names only the first unselected option, e.g. "Size" when both size and color are
                // unset.
                String optionTitle = variantSelector.getUnselectedOptionTitles().get(0);
                ToastUtils.showMessage(getResources().getString(R.string.ui_product_detail_variant_unselected_err, optionTitle));
                break;
            case VARIANT_SELECTED:
                break;
            case TOO_MANY_MATCHES:
                log.fatal("Variant options fully specified, but no variants match");
                ToastUtils.showGenericError();
                break;
            default:
                log.fatal("Unknown variant selection state: " + variantSelector.getSelectionState());
                ToastUtils.showGenericError();
                break;
        }
    }

    private void addVariantSelector(String optionName, String optionTitle, int maxVariantTitleSize) {
        AbstractVariantOptionSelectorView variantSelector;
        // One text style, in the config's primary button color, small, with one line, is shared by
        // every selector type below.
        TextStylesModel textStyles = new TextStylesModel();
        textStyles.setColor(new ColorModel(getMobileConfig().getPrimaryButtonColor()));
        textStyles.setSize("small");
        textStyles.setMaxLines(1);

        // Follows the same template split as onCreate: classicV2 gets scrollable swatches, the
        // three swatch templates get swatch selectors, and any other template gets a drop-down
        // style selector with a chevron and a white background.
        switch (layoutModel.getTemplateId()) {
            case classicV2:
                variantSelector = new ScrollableSwatchesSelectorView(this);
                break;
            case scrollingSwatches:
            case pdpSwatchesTopImage:
                variantSelector = new VariantOptionSwatcheSelectorView(this);
                ((VariantOptionSwatcheSelectorView) variantSelector).setValueTextViewStyle(textStyles);
                ((VariantOptionSwatcheSelectorView) variantSelector).setSwatchModels(layoutModel.getSwatchTypes());
                break;
            case pdpSwatches:
                variantSelector = new VariantOptionSwatcheSelectorView(this);
                ((VariantOptionSwatcheSelectorView) variantSelector).setValueTextViewStyle(textStyles);
                ((VariantOptionSwatcheSelectorView) variantSelector).setSwatchModels(layoutModel.getSwatchTypes());
                break;
            default:
                variantSelector = new VariantOptionSelectorView(this);
                ((VariantOptionSelectorView) variantSelector).setUnselectedText(optionTitle);
                ((VariantOptionSelectorView) variantSelector).setSelectedPrefix("");
                ((VariantOptionSelectorView) variantSelector).setArrowDrawable(getResources().getDrawable(R.drawable.ic_chevron_down));
                ((VariantOptionSelectorView) variantSelector).setValueTextViewStyle(textStyles);
                ((VariantOptionSelectorView) variantSelector).setSelectedArrowColor(getMobileConfig().getPrimaryButtonColor());
                ((VariantOptionSelectorView) variantSelector).setUnselectedArrowColor(getMobileConfig().getPrimaryButtonColor());
                ((VariantOptionSelectorView) variantSelector).setSelectedBackgroundColor(Color.WHITE);
                ((VariantOptionSelectorView) variantSelector).setUnselectedBackgroundColor(Color.WHITE);
                ((VariantOptionSelectorView) variantSelector).setPrefixTextViewStyle(textStyles);
                ((VariantOptionSelectorView) variantSelector).setSelectedBorder(new BorderModel(new ColorModel(getMobileConfig().getPrimaryButtonColor()), 3, 5));
                ((VariantOptionSelectorView) variantSelector).setUnselectedBorder(new BorderModel(new ColorModel(getMobileConfig().getPrimaryButtonColor()), 3, 5));
                break;
        }

        // Only an option whose title is "size", in any case, gets a size-guide link, and only when
        // the product has a size-guide URL.
        if (layoutModel.isShowSizeGuide() && optionTitle.equalsIgnoreCase("size") && getSizeGuideRunnable() != null){
            variantSelector.setOnSizeGuideClickRunnable(getSizeGuideRunnable());
        }

        // Taken from setVariants: the longest trimmed option value, never under 8.
        variantSelector.setMaxVariantTitleSize(maxVariantTitleSize);
        variantArea.addView(variantSelector);
        // The manager labels the selector with the title plus " : ", e.g. "Color : ".
        this.variantSelector.bindSelector(optionName, optionTitle + " : ", variantSelector);
    }

    /**
     * Returns null when the layout names no size-guide field or the product's value for that field
     * is null or empty. The URL is read from the current product, which after a selection is the
     * matching variant.
     */
    private Runnable getSizeGuideRunnable() {
        if (layoutModel.getSizeGuideFieldName() != null) {
            final String sizeGuideUrl = product.readJsonString(layoutModel.getSizeGuideFieldName());
            if (sizeGuideUrl != null && !sizeGuideUrl.isEmpty()){
                return new Runnable() {
                    @Override
                    public void run() {
                        startActivity(WebViewActivity.createIntentWithScreen(ProductDetailActivity.this, sizeGuideUrl, false, null, "SIZE_GUIDE", false));
                    }
                };
            }
        }
        return null;
    }

    /**
     * Fills the screen from one product. It runs first for the loaded product and then again for
     * the first matching variant after each selection change, so each step below either overwrites
     * what the last run set or clears it before adding views.
     */
    public void showProduct(final Product pdpProduct) {
        if (pdpProduct == null) {
            // The activity is finished with a message, so nothing below runs without a product.
            finishWithMessage("Product response is null");
            return;
        }

        product = pdpProduct;

        // Availability is checked again after addItem, and a product over the Android Pay limit
        // removes the fragment without adding an item.
        if (walletFragment.isUnavailable() || AndroidPayHelper.exceedsLimit(pdpProduct)) {
            hideWalletFragment();
        } else {
            walletFragment.addItem(pdpProduct);

            if (walletFragment.isUnavailable()) {
                // Android Pay is not available, hide this fragment
                hideWalletFragment();
            }
        }

        if (wishlistIconImage != null) {
            Drawable heartEmpty = getResources().getDrawable(R.drawable.ic_heart_outline);
            // MULTIPLY tints the outline heart with the wishlist color; the logged-in branch below
            // may replace it with the full heart.
            heartEmpty.setColorFilter(getResources().getColor(R.color.wishlist_heart_color), PorterDuff.Mode.MULTIPLY);
            wishlistIconImage.setBackgroundDrawable(heartEmpty);
        }

        if (layoutModel.isShowQuantity()) {
            // The quantity and button label come from the cart entry for this product id, so a
            // product already in the cart shows its quantity and "Update Cart".
            int qty = CartManager.getProductQuantity(pdpProduct.getProductIdFallback());
            quantityView.setQuantity(qty);
            if (CartManager.containsProduct(pdpProduct.getProductIdFallback())) {
                addToCartButton.setText("Update Cart");
            } else {
                addToCartButton.setText(layoutModel.getAddToCartButtonText());
            }
        }

        // Fetches the variant group on the first run only; later runs, with variantsLoaded set,
        // only send the product-view event.
        requestVariants();

        nameView.setText(pdpProduct.getTitle());

        //show item id if it exist
        if (layoutModel != null && !layoutModel.isHideProductID() && pdpProduct.getJson().has(layoutModel.getPdpItemIdProperty())) {
            itemIdView.setText(pdpProduct.readJsonStringValue(layoutModel.getPdpItemIdProperty()));
            pdpItemIdLabel.setText(layoutModel.getPdpItemIdLabel());
            itemIdArea.setVisibility(View.VISIBLE);
        } else {
            itemIdArea.setVisibility(View.GONE);
        }

        // Turns each list item into a line break and a bullet, then drops style blocks and images
        // before rendering the HTML. The patterns are greedy and stop at line breaks, so on one
        // line everything from the first opening match to the last closing match is removed.
        descriptionView.setText(Html.fromHtml(pdpProduct.getDescription()
                .replaceAll("< *li *>", "<br><li>\u2022 ")
                .replaceAll("<style.*style>", "")
                .replaceAll("<img.*/>", "")
                .replaceAll("<img.*img>", "")));

        // An empty or missing property gives an empty string, which hides the video container. An
        // existing slide is removed first so re-runs never stack videos.
        final String videoUrl = pdpProduct.readJsonStringOrEmpty(layoutModel.getVideoProperty());
        if (!videoUrl.isEmpty() && layoutModel.showVideo()) {
            videoContainer.setVisibility(View.VISIBLE);
            if (videoSlide != null) videoContainer.removeView(videoSlide);
            videoSlide = new VideoSlideView(this, videoUrl);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            videoSlide.setLayoutParams(frameLayoutParams);
            videoContainer.addView(videoSlide);
        }
        else {
            videoContainer.setVisibility(View.GONE);
        }

        if (layoutModel != null) {
            // priceRange is set only by showPriceRange after the variants load. So the first run
            // always shows the single price, and later runs show the range until every option is
            // selected.
            if (layoutModel.isShowPriceRangeWhenNoVariant() && !variantSelector.allOptionsSelected() && priceRange != null) {
                priceView.setText(priceRange);

                originalPriceView.setVisibility(View.GONE);
                ViewStyler.applyLayoutText(getAssets(), priceView, layoutModel.getListPriceText());
            } else {
                String priceText = pdpProduct.getFormattedPrice();
                priceView.setText(layoutModel.getSalesPriceTextPrefix() + priceText);

                // Equal formatted sale and list prices mean no sale: the original price is hidden
                // and the price gets the list-price style.
                if (pdpProduct.getFormattedPrice().equals(pdpProduct.getFormattedListPrice())) {
                    originalPriceView.setVisibility(View.GONE);
                    ViewStyler.applyLayoutText(getAssets(), priceView, layoutModel.getListPriceText());
                } else {
                    originalPriceView.setVisibility(View.VISIBLE);
                    String originalPriceText = pdpProduct.getFormattedListPrice();
                    originalPriceView.setText(layoutModel.getListPriceOnSaleTextPrefix() + originalPriceText);

                    // For the image-top swatch template, long price texts are stacked vertically,
                    // e.g. an 8-character original text with a 6-character price reaches 14.
                    if ((originalPriceView.getText().length() + priceView.getText().length()) >= 14 && layoutModel.getTemplateId() == PdpTemplateId.pdpSwatchesTopImage) {
                        LinearLayout priceArea = (LinearLayout) findViewById(R.id.price_area);
                        priceArea.setOrientation(LinearLayout.VERTICAL);
                    }
                    ViewStyler.applyLayoutText(getAssets(), originalPriceView, layoutModel.getListPriceOnSaleText());
                    ViewStyler.applyLayoutText(getAssets(), priceView, layoutModel.getSalesPriceText());
                }
            }
        }

        ViewStyler.applyLayoutText(getAssets(), descriptionView, layoutModel.getDescriptionText());
        ViewStyler.applyLayoutText(getAssets(), nameView, layoutModel.getTitleText());

        // Fills the text banner in place; the block further down runs the same checks and also
        // decides between the text and the image banner.
        if (layoutModel != null && layoutModel.isBannerEnabled() != null && layoutModel.isBannerEnabled()) {
            String bannerFieldName = layoutModel.getBannerFieldName();
            if (bannerFieldName != null && !bannerFieldName.isEmpty()) {
                String bannerMessage = pdpProduct.readJsonStringValue(bannerFieldName);
                if (bannerMessage != null && !bannerMessage.isEmpty()) {
                    bannerTextView.setText(bannerMessage);
                    bannerTextView.setBackgroundColor(layoutModel.getBannerBackgroundColor().toAndroidColor());
                    ViewStyler.applyLayoutText(getAssets(), bannerTextView, layoutModel.getBannerText());
                    bannerTextView.setAlpha(layoutModel.getBannerTransparency());
                } else {
                    bannerTextView.setVisibility(View.GONE);
                }
            } else {
                bannerTextView.setVisibility(View.GONE);
            }
        }

        // The brand shows only for these three templates; getBrandOptional may return null, which
        // is checked before isPresent.
        if (layoutModel.isShowBrand() && pdpProduct.getBrandOptional() != null
                && pdpProduct.getBrandOptional().isPresent()
                && (layoutModel.getTemplateId() == PdpTemplateId.classicImageTop
                    || layoutModel.getTemplateId() == PdpTemplateId.pdpSwatchesTopImage
                    || layoutModel.getTemplateId() == PdpTemplateId.scrollingSwatches)) {
            TextView brandNameText = (TextView) findViewById(R.id.brand_name);
            brandNameText.setText(pdpProduct.getBrandOptional().get());
            brandNameText.setVisibility(View.VISIBLE);
        }

        // A product without an active promotion hides the title.
        if (pdpProduct.getActivePromotionTitle().isPresent()) {
            promoTitleView.setText(pdpProduct.getActivePromotionTitle().get());
        } else {
            promoTitleView.setVisibility(View.GONE);
        }

        imagePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The main image plus the additional ones, e.g. 3 additional URLs give 4 pages, at
                // positions 0 to 3 of getImageUrlAt.
                return pdpProduct.getAdditionalImageUrls().size() + 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView;
                final String imageUrl = pdpProduct.getImageUrlAt(position);

                // In classicV2 the scale type goes on the views the fields still hold from the
                // previous call, before this page replaces them.
                if (layoutModel.getTemplateId().equals(PdpTemplateId.classicV2)) {
                    if (pictureView != null) pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (gifView != null) gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // A gif page needs a still picture as its Glide placeholder, so a picture view is
                // inflated and loaded first without being added to the pager; only the gif view
                // becomes the page.
                if (imageUrl.contains(".gif")) {
                    pictureView = (NetworkImageView) getLayoutInflater().inflate(R.layout.list_item_product_picture, container, false);
                    pictureView.setImageUrl(imageUrl, ApiClient.getImageLoader());

                    gifView = (ImageView) getLayoutInflater().inflate(R.layout.list_item_product_gif, container, false);
                    loadGifPicture(gifView, imageUrl, pdpProduct.getAllImageUrls());
                    container.addView(gifView);
                    imageView = gifView;
                } else {
                    pictureView = (NetworkImageView) getLayoutInflater().inflate(R.layout.list_item_product_picture, container, false);
                    loadPicture(pictureView, imageUrl, pdpProduct.getAllImageUrls());
                    container.addView(pictureView);
                    imageView = pictureView;
                }

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // Records the shown page so getCurrentPage can hand it to the add-to-cart
                // animation.
                currentPageView = (View) object;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the views themselves, so the key is the view.
                return view == object;
            }
        });
        // Keeps two pages on each side alive, so neighbouring images are not reloaded on every
        // swipe.
        imagePager.setOffscreenPageLimit(2);
        pageIndicator.setViewPager(imagePager);

        // Don't show the page indicator for a single photo
        pageIndicator.setVisibility(pdpProduct.getAdditionalImageUrls().isEmpty() ? View.GONE : View.VISIBLE);

        if (layoutModel.isBannerEnabled() != null && layoutModel.isBannerEnabled()) {
            String bannerFieldName = layoutModel.getBannerFieldName();
            if (bannerFieldName != null && !bannerFieldName.isEmpty()) {
                String bannerMessage = pdpProduct.readJsonStringValue(bannerFieldName);
                if (bannerMessage != null && !bannerMessage.isEmpty()) {
                    // A TEXT banner shows the field's value as text. An IMAGE banner treats the
                    // value as an image URL and gives the view the height from applyLayout, which
                    // is 0 when applyLayout did not compute one.
                    if (layoutModel.getBannerType() == BannerType.TEXT) {
                        bannerTextView.setVisibility(View.VISIBLE);
                        bannerImageView.setVisibility(View.GONE);
                        bannerTextView.setText(bannerMessage);
                        bannerTextView.setBackgroundColor(layoutModel.getBannerBackgroundColor().toAndroidColor());
                        ViewStyler.applyLayoutText(getAssets(), bannerTextView, layoutModel.getBannerText());
                        bannerTextView.setAlpha(layoutModel.getBannerTransparency());
                    } else if (layoutModel.getBannerType() == BannerType.IMAGE) {
                        bannerImageView.setVisibility(View.VISIBLE);
                        bannerTextView.setVisibility(View.GONE);
                        bannerImageView.setImageUrl(bannerMessage, ApiClient.getImageLoader());
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerImageView.getLayoutParams();
                        layoutParams.height = bannerHeight;
                        bannerImageView.setLayoutParams(layoutParams);
                    }

                } else {
                    bannerTextView.setVisibility(View.GONE);
                    bannerImageView.setVisibility(View.GONE);
                }
            } else {
                bannerTextView.setVisibility(View.GONE);
                bannerImageView.setVisibility(View.GONE);
            }
        }


        // Any successful add resets the button label. On click, "..." is shown while progress is
        // enabled and the cart is not local-only.
        addToCartButton.setOnClickListener(new AddToCartListener(variantSelector, this, pdpProduct, findViewById(R.id.empty_view), quantityView, new Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                addToCartButton.setText(layoutModel.getAddToCartButtonText());
            }
        }) {
            @Override
            public void onClick(View view) {
                super.onClick(view);

                if (getMobileConfig().isAddToCartProgressEnabled() && !CalvaFenApplication.getInstance().localCartOnly) addToCartButton.setText("...");
                // The add-to-cart animation, when the resource enables it, may change the current
                // page; it is made fully visible again on each click.
                if (getResources().getBoolean(R.bool.hasAddToCartAnimation) && getCurrentPage() != null) {
                    getCurrentPage().setAlpha(1f);
                    getCurrentPage().setVisibility(View.VISIBLE);
                }
            }
        });

        // A user counts as signed in with a session or a Facebook token. Signed-in users get add
        // or remove depending on whether the wishlist already holds this product id; others get
        // the listener that starts sign-in.
        if (SessionManager.isLoggedIn() || AccessToken.getCurrentAccessToken() != null) {
            Drawable heartFull = getResources().getDrawable(R.drawable.ic_heart_full);
            heartFull.setColorFilter(getResources().getColor(R.color.wishlist_heart_color), PorterDuff.Mode.MULTIPLY);

            if (ProductsManager.getInstance().containsProduct(pdpProduct.getProductIdFallback())) {
                if (wishlistIconImage != null) {
                    wishlistIconImage.setOnClickListener(new WishlistRemoveClickListener(wishlistIconImage, (CalvaFenApplication) getApplication()));
                    wishlistIconImage.setBackgroundDrawable(heartFull);
                } else {
                    wishlistButton.setOnClickListener(new WishlistRemoveClickListener(wishlistButton, (CalvaFenApplication) getApplication()));
                    wishlistButton.setText(layoutModel.getRemoveFromWishListText());
                }
            } else {
                if (wishlistIconImage != null) {
                    Drawable heartEmpty = getResources().getDrawable(R.drawable.ic_heart_outline);
                    heartEmpty.setColorFilter(getResources().getColor(R.color.wishlist_heart_color), PorterDuff.Mode.MULTIPLY);
                    wishlistIconImage.setOnClickListener(new WishlistAddClickListener(wishlistIconImage, (CalvaFenApplication) getApplication()));
                    wishlistIconImage.setBackgroundDrawable(heartEmpty);
                } else {
                    wishlistButton.setOnClickListener(new WishlistAddClickListener(wishlistButton, (CalvaFenApplication) getApplication()));
                    wishlistButton.setText(layoutModel.getAddToWishListText());
                }
            }
        } else {
            if (wishlistIconImage != null) {
                wishlistIconImage.setOnClickListener(wishlistClickListener);
            } else {
                wishlistButton.setOnClickListener(wishlistClickListener);
            }
        }

        // Rebuilds the menu so the share item gets this product's deep link; onCreateOptionsMenu
        // sets it only when product is set.
        invalidateOptionsMenu();

        if (getMobileConfig().hasRatings()) {
            // The id is kept so onDestroy can cancel the request; errors are only logged.
            reviewsRequestId = ApiRequestFactory.getProductReviews(pdpProduct, getMobileConfig(), new Response.Listener<ProductReviewsResponse>() {
                @Override
                public void onResponse(ProductReviewsResponse response) {
                    showReviews(response);
                }
            }, new ApiErrorListener2(log));
        } else {
            ratingsSummaryView.setVisibility(View.GONE);
        }

        // Needs both the config flag and a layout that does not hide recommendations.
        if (MobileConfigManager.getInstance().getConfig().hasProductRecommendations() && !layoutModel.hideProductRecommendations()) {
            loadRecommendations();
        }
    }

    /**
     * Used while signed out; sends the shopper through onWishlistClicked to sign in.
     */
    private View.OnClickListener wishlistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onWishlistClicked();
        }
    };

    private void loadRecommendations() {
            // Recommendations are asked for with the product id, its variant group and its
            // merchant categories. Both error callbacks are empty, so a failure leaves the section
            // as the layout has it.
            ProductRecommendationsRequest request = new ProductRecommendationsRequest(product.getProductIdFallback(), product.getVariantGroupId(), product.getMerchantCategories());
            ApiRequestFactory.getProductRecommendations(request, new Response.Listener<ProductRecommendationsResponse>() {
                @Override
                public void onResponse(ProductRecommendationsResponse response) {
                    showRecommendations(response);
                }
            }, new ApiErrorListener2() {
                @Override
                public void onApiError(ApiError error) {
                }

                @Override
                public void onNetworkError(VolleyError error) {

                }
            });
    }

    private void showRecommendations(ProductRecommendationsResponse response) {
        // The response may hold no list at all; null and empty both show nothing.
        List<Product> items = response.getProducts();
        com.google.gson.Gson gson = new com.google.gson.Gson();

        if (items != null && !items.isEmpty()){
            for (Product item: items) {
                // Each item is serialized with Gson and stored as its JSON, since
                // intentForProductJson sends getJson() as the product extra. A parse failure is
                // logged and the item is still shown.
                final String json = gson.toJson(item, Product.class);
                try {
                    item.setJson(new JSONObject(json));
                } catch (JSONException e) {
                    log.error("Some problem with parsing product json", e);
                }
            }

            if (items.size() > 0){
                recommendationText.setVisibility(View.VISIBLE);
                // The header uses the layout's title text style.
                ViewStyler.applyLayoutText(getAssets(), recommendationText, layoutModel.getTitleText());

                showRecommendationItems(items);
            }
        }
    }

    /**
     * Carousel mode replaces the horizontal scroll row of the variant before with a new one holding
     * a LinearLayout, with fixed 700 px items. Grid mode refills the existing two-column grid.
     */
    private void showRecommendationItems(List<Product> items) {
        if (MobileConfigManager.getInstance().getConfig().getRecTemplate() == RecommendationsLayout.CAROUSEL){
            recommendationsGrid.setVisibility(View.GONE);
            // Any carousel from an earlier call is removed before a new one is added, so repeated
            // calls never stack rows.
            productDetailArea.removeView(carouselScroll);
            carouselScroll = new HorizontalScrollView(this);
            carouselScroll.setScrollbarFadingEnabled(false);
            productDetailArea.addView(carouselScroll);
            LinearLayout.LayoutParams carouselScrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            carouselScroll.setLayoutParams(carouselScrollParams);

            LinearLayout carouselList = new LinearLayout(this);
            ViewGroup.LayoutParams carouselListParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            carouselList.setLayoutParams(carouselListParams);
            carouselScroll.addView(carouselList);
        } else {
            // Grid mode clears the old items first, for the same reason.
            recommendationsGrid.removeAllViews();
            recommendationsGrid.setVisibility(View.VISIBLE);
        }

        int spanRow = 1;
        int spanColumn = 1;

        for (int i = 0; i < items.size(); ++i) {
            final Product item = items.get(i);
            final ProductSummaryGridView productView = new ProductSummaryGridView(this);
            productView.setProduct(item);
            // Tags each view with its index in the list.
            productView.setTags(i);

            // Built once per item, outside the click listener; a click opens that product through
            // the same JSON intent.
            final Intent intent = intentForProductJson(ProductDetailActivity.this, item);
            productView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(intent);
                }
            });

            if (MobileConfigManager.getInstance().getConfig().getRecTemplate() == RecommendationsLayout.CAROUSEL){
                LinearLayout carouselList = (LinearLayout) carouselScroll.getChildAt(0);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;

                productView.setPadding(20,30,20,0);
                // Carousel items are 700 px wide with 20 px side padding and 30 px top padding,
                // whatever the screen size.
                params.width = 700;
                productView.setLayoutParams(params);
                carouselList.addView(productView);


            } else {
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                params.width = GridLayout.LayoutParams.WRAP_CONTENT;
                // Items fill two columns row by row: i = 0 goes to column 0, row 0; i = 1 to
                // column 1, row 0; i = 2 to column 0, row 1; i = 5 to column 1, row 2.
                if (i % 2 == 0) {
                    spanColumn = 0;
                } else {
                    spanColumn = 1;
                }
                spanRow = i / 2;

                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;

                params.setGravity(Gravity.CENTER);
                params.columnSpec = GridLayout.spec(spanColumn);
                params.rowSpec = GridLayout.spec(spanRow);
                // Each cell is half the screen width, e.g. 540 px on a 1080 px screen.
                params.width = screenWidth / 2;
                productView.setLayoutParams(params);

                recommendationsGrid.addView(productView, params);
            }
        }
    }

    /**
     * Adds the shown product to the wishlist, then turns the same control into a remove control.
     * button is the control this listener was attached to; application is kept only to pass on to
     * the next listener.
     */
    private class WishlistAddClickListener implements View.OnClickListener {
        private Button button;
        private CalvaFenApplication application;

        public WishlistAddClickListener(Button button, CalvaFenApplication application) {
            this.button = button;
            this.application = application;
        }

        @Override
        public void onClick(View view) {
            // Only a fully resolved variant can be saved; any other state shows the matching error
            // and changes nothing.
            if (variantSelector.getSelectionState() != SelectionState.VARIANT_SELECTED) {
                showVariantError();
            } else {
                ProductsManager.getInstance().addToWishlist(product, getActivityTracker(), ProductDetailActivity.this);
                // The heart icon switches to the full heart, and the text button switches to the
                // remove text.
                if (wishlistIconImage != null) {
                    Drawable heartFull = getResources().getDrawable(R.drawable.ic_heart_full);
                    heartFull.setColorFilter(getResources().getColor(R.color.wishlist_heart_color), PorterDuff.Mode.MULTIPLY);
                    button.setBackgroundDrawable(heartFull);
                }else {
                    button.setText(layoutModel.getRemoveFromWishListText());
                }
                // Each click swaps listeners, so add and remove alternate on one control.
                button.setOnClickListener(new WishlistRemoveClickListener(button, application));
            }
        }
    }

    /**
     * Removes the shown product's id from the wishlist and swaps back to an add listener. Unlike
     * add, it does not check the variant selection.
     */
    private class WishlistRemoveClickListener implements View.OnClickListener {
        private Button button;
        private CalvaFenApplication application;

        public WishlistRemoveClickListener(Button button, CalvaFenApplication application) {
            this.button = button;
            this.application = application;
        }

        @Override
        public void onClick(View view) {
            ProductsManager.getInstance().removeFromWishlist(product.getProductIdFallback(), getActivityTracker(), ProductDetailActivity.this);
            if (wishlistIconImage != null) {
                Drawable heartEmpty = getResources().getDrawable(R.drawable.ic_heart_outline);
                heartEmpty.setColorFilter(getResources().getColor(R.color.wishlist_heart_color), PorterDuff.Mode.MULTIPLY);
                button.setBackgroundDrawable(heartEmpty);
            }else {
                button.setText(layoutModel.getAddToWishListText());
            }
            button.setOnClickListener(new WishlistAddClickListener(button, application));
        }
    }

    /**
     * Sends one product-view event per activity, even though showProduct and requestVariants run
     * again on each selection.
     */
    private void trackProductView() {
        if (!analyticsSent) {
            Map<String, Object> params = new HashMap<>();
            // The products value joins id, quantity 1 and price with semicolons, e.g. id 123 at
            // 19.99 gives ";123;1;19.99".
            params.put("&&products", ";" + product.getProductIdFallback() + ";1;" + product.getPriceDecimal().doubleValue());
            getActivityTracker()
                    .trackWithContext(new TrackingEvent(EventType.PRODUCT, AnalyticsEvent.VIEW_PRODUCT_DETAIL, product.getProductIdFallback()),
                            params, product);
            analyticsSent = true;
        }
    }

    /**
     * Despite its name it shows the progress bar. It runs only if 250 ms pass before loading ends,
     * and it marks that the bar is showing so setVariants fades it out.
     */
    private Runnable progressHideRunnable = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            showProgress = true;
        }
    };

    private void requestVariants() {
        // With no product, or variants turned off in the app config, the variant area and progress
        // bar are hidden and the pending progress runnable is cancelled; no product-view event is
        // sent on this path.
        if (product == null  || !AppConfig.isVariantsEnabled()) {
            variantArea.setVisibility(View.GONE);
            handler.removeCallbacks(progressHideRunnable);
            findViewById(R.id.progress).setVisibility(View.GONE);
            return;
        }

        if (variantsLoaded) {
            trackProductView();
        } else {
            // The variant group is fetched by the product's group id, and the facets and value
            // lookup from the listing build the selectors. Only a success listener is passed here.
            variantsRequestId = ProductSearchHelper.fetchVariantGroup(product.getVariantGroupId(), selectedValues, filterFlag, new Response.Listener<ProductListing>() {
                @Override
                public void onResponse(ProductListing listings) {
                    List<Product> variants = listings.getProducts();
                    setVariants(variants, listings.getFacets(), listings.getLookup());

                    trackProductView();
                }
            });
        }
    }

    /**
     * Returns the page the pager last reported as its current one, or null before any page is
     * shown, so callers check for null.
     */
    public View getCurrentPage() {
        return currentPageView;
    }

    /**
     * Removes the Android Pay fragment if it is still attached. The bottom bar loses its dividers
     * and the add-to-cart button gets weight 1 in that bar. With the fragment already gone nothing
     * is changed.
     */
    private void hideWalletFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.wallet_instant_buy_area);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();

            ((LinearLayout) findViewById(R.id.bottom_bar)).setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            ((LinearLayout.LayoutParams) addToCartButton.getLayoutParams()).weight = 1.0f;
        }
    }

    private void showReviews(final ProductReviewsResponse response) {
        // Cleared first, because each showProduct run requests reviews again.
        reviewsList.removeAllViews();

        final int starColor = getMobileConfig().getPrimaryButtonColor();
        ratingsSummaryView.setReviews(response);
        ratingsSummaryView.setStarColor(starColor);
        ViewStyler.fadeIn(ratingsSummaryView);


        // With no reviews the summary stays visible but has no click action, and the histogram is
        // hidden.
        if (response.getTotalReviewCount() != 0) {
            ratingsSummaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ProductReviewListActivity.createIntent(ProductDetailActivity.this, product, response, Optional.of(Integer.valueOf(starColor))));
                }
            });

            // getRatings returns an Optional, which is read with get whenever the count is
            // non-zero.
            ratingsHistogramView.setDistribution(response.getRatings().get());
            ratingsHistogramView.setStarColor(starColor);
            ratingsHistogramView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(ProductReviewListActivity.createIntent(ProductDetailActivity.this, product, response, Optional.of(Integer.valueOf(starColor))));
                }
            });
            ViewStyler.fadeIn(ratingsHistogramView);

            int numShown = 0;
            for (final ProductReviewModel review : response.getReviews()) {
                // Shows at most three reviews, e.g. 10 reviews show the first 3 in response order.
                // The summary and histogram open the full list.
                if (numShown >= 3) {
                    break;
                }

                ProductReviewView reviewView = new ProductReviewView(this);
                reviewView.setReview(review);
                reviewView.setStarColor(getMobileConfig().getPrimaryButtonColor());

                reviewView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ProductReviewActivity.createIntent(ProductDetailActivity.this, product, review, Optional.of(Integer.valueOf(starColor))));
                    }
                });
                reviewView.setArrowVisibility(true);
                reviewsList.addView(reviewView);

                numShown += 1;
            }
        } else {
            ratingsHistogramView.setVisibility(View.GONE);
        }
    }

    /**
     * Used while signed out. With Facebook login enabled, the login dialog is shown with no
     * callback when no token exists. With a token, its callback gives the text button an add
     * listener. Otherwise the merchant sign-in screen starts with request code 1, which
     * onActivityResult handles.
     */
    private void onWishlistClicked() {
        if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_FACEBOOK_LOGIN)) {
            if (AccessToken.getCurrentAccessToken() == null) {
                FacebookLoginHelper.showLoginDialogFromActivity(this);
            } else {
                FacebookLoginHelper.showLoginDialog(this, new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        wishlistButton.setOnClickListener(new WishlistAddClickListener(wishlistButton, (CalvaFenApplication) getApplication()));
                    }
                });
            }
        } else {
            startActivityForResult(MerchantSignInActivity.createWishlistIntent(this, false), 1);
        }
    }

    @Override
    public FullscreenVideoHelper getScreen() {
        return fullscreenVideoHelper;
    }

    /**
     * Loads the image through the shared image loader. A click opens the full-screen viewer on
     * every image URL, starting at the pager's current page; the view's background is removed once
     * the image loads.
     */
    private void loadPicture(final NetworkImageView pictureView, String url, final List<String> imgUrls) {
        pictureView.setImageUrl(url, ApiClient.getImageLoader());

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ImageViewActivity.createIntent(ProductDetailActivity.this, imgUrls, imagePager.getCurrentItem());
                startActivity(intent);
            }
        });
        pictureView.setOnImageLoadListener(new Runnable() {
            @Override
            public void run() {
                pictureView.setBackgroundResource(0);
            }
        });
    }

    /**
     * The gif is loaded only when the URL is non-empty and valid, and the click still opens the
     * full-screen viewer otherwise. SOURCE disk caching keeps the downloaded gif data.
     */
    private void loadGifPicture(ImageView imageView, String url, final List<String> imgUrls) {
        if (url != null && !url.isEmpty()){
            if (URLUtil.isValidUrl(url)) {
                // The still picture is shown until the gif has loaded
                Glide.with(this)
                        .load(url)
                        .asGif()
                        .placeholder(pictureView.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            }
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ImageViewActivity.createIntent(ProductDetailActivity.this, imgUrls, imagePager.getCurrentItem());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the selectors once the variant group arrives and connects selection changes back to
     * showProduct. It must run at most once per screen, which variantsLoaded ensures, because it
     * appends selectors and adds one more selection listener on each call.
     */
    private void setVariants(final List<Product> variants, List<ProductVariant> facets, ArrayListMultimap<String, VariantOption> values) {
        // displayTitle and displayPrice are rebuilt from the facet values: with a "Color" facet of
        // Red and Blue and a "Size" facet of S and M, they become "Red,Blue," and "S,M,". The
        // facet names match exactly and with case.
        product.displayTitle = "";
        product.displayPrice = "";
        for (ProductVariant facet : facets) {
            // Starts at 8 and grows to the longest trimmed option, e.g. "Extra Large" gives 11.
            int maxVariantTitleSize = 8;
            if (facet.getOptions() != null) {
                for (String option : facet.getOptions()) {
                    if (option.trim().length() > maxVariantTitleSize)
                        maxVariantTitleSize = option.trim().length();
                    if (facet.getName().equals("Size")) product.displayPrice += option + ",";
                    if (facet.getName().equals("Color")) product.displayTitle += option + ",";
                }
            }

            addVariantSelector(facet.getName(), facet.getDisplayName(), maxVariantTitleSize);
        }
        product.displayTitle = "" + product.displayTitle;
        product.displayPrice = "" + product.displayPrice;

        // values maps each option name to its values and variants holds the products, so the
        // manager can match selections to variants.
        variantSelector.setVariants(values, variants);

        if (layoutModel.isShowPriceRangeWhenNoVariant()) {
            showPriceRange(variants);
        }

        // If the bar is showing, it fades out over 250 ms and the variant area appears only after
        // the fade. Otherwise the pending show is cancelled and the variant area keeps the
        // visibility set by the layout.
        if (showProgress) {

            Animation fadeOutAnimation;
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setDuration(250);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
            progressBar.setAnimation(fadeOutAnimation);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setAlpha(0f);
                    progressBar.setVisibility(View.GONE);
                    variantArea.setVisibility(View.VISIBLE);
                }
            }, 250);

        } else {
            handler.removeCallbacks(progressHideRunnable);
        }

        variantsLoaded = true;

        log.debug("variants list size: " + variants.size());
        if (!walletFragment.isUnavailable() && variants.size() == 1) {
            // If only one variant, select it by default
            walletFragment.setItem(variants.get(0));
            walletFragment.setInterceptTouchEvents(true);
        }
        // The third argument is false when the price range is shown, and true otherwise.
        variantSelector.onVariantsLoaded(product, exactVariant, !layoutModel.isShowPriceRangeWhenNoVariant());
        variantSelector.addSelectionListener(new Runnable() {
            @Override
            public void run() {
                // A selection re-runs showProduct with the first matching variant; with no match
                // the screen stays as it is. The wallet fragment intercepts touches only while one
                // variant is fully selected.
                List<Product> options = variantSelector.getMatchingVariants();
                if (!options.isEmpty()) {
                    showProduct(options.get(0));
                }

                if (variantSelector.getSelectedVariant().isPresent()) {
                    walletFragment.setInterceptTouchEvents(true);
                } else {
                    walletFragment.setInterceptTouchEvents(false);
                }

            }
        });

        // Fires only once per screen, once the variants are loaded so that the exact variant is
        // selected, and only if the product is not already in the wishlist. The click goes through
        // whichever listener showProduct set, so a signed-out user is sent to sign in.
        if (autosave && !ProductsManager.getInstance().containsProduct(product.getProductIdFallback())) {
            if (wishlistIconImage != null) {
                wishlistIconImage.performClick();
            } else {
                wishlistButton.performClick();
            }
            autosave = false;
        }
    }

    /**
     * Formatted price range, set only by showPriceRange and read by showProduct when not every
     * option is selected.
     */
    private String priceRange;
    /**
     * Shows the lowest and highest variant prices joined by " - ". When both format to the same
     * text, nothing is shown and priceRange keeps its old value, so showProduct shows the single
     * price.
     */
    private void showPriceRange(List<Product> variants) {
        ArrayList<Double> priceList = new ArrayList<>();
        for (Product variant: variants) {
            priceList.add(variant.getPrice());
        }

        String lowPrice = product.formatPrice(Collections.min(priceList));
        String highPrice = product.formatPrice(Collections.max(priceList));
        if (!lowPrice.equalsIgnoreCase(highPrice)) {
            priceRange = lowPrice + " - " + highPrice;
            priceView.setText(priceRange);
            priceView.setVisibility(View.VISIBLE);
            originalPriceView.setVisibility(View.GONE);
            ViewStyler.applyLayoutText(getAssets(), priceView, layoutModel.getListPriceText());
        }
    }

    /**
     * With variant store lookup, all options must be selected and the first match is used; an
     * empty match list falls back to the base product, whose id is used otherwise too.
     */
    private void onStoresClicked() {
        if (MobileConfigManager.getInstance().getConfig().selectVariantsForStoreInventory()) {
            if (variantSelector.allOptionsSelected()) {
                List<Product> matches = variantSelector.getMatchingVariants();
                Product variant = matches.isEmpty() ? product : matches.get(0);
                if (variant != null) {
                    startActivity(StoresActivity.createProductIntent(this, variant.getProductIdFallback()));
                }
            } else {
                showVariantError();
            }
        } else {
            if (product != null) {
                startActivity(StoresActivity.createProductIntent(this, product.getProductIdFallback()));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 1 is the wishlist sign-in started in onWishlistClicked, and result code 1 there
        // gives the wishlist control an add listener. Code 1001 carries a masked wallet and code
        // 1003 goes to the Android Pay fragment; other codes go to the base class.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 1: {
                        if (wishlistIconImage != null) {
                            wishlistIconImage.setOnClickListener(new WishlistAddClickListener(wishlistIconImage, (CalvaFenApplication) getApplication()));
                        }else {
                        wishlistButton.setText(layoutModel.getAddToWishListText());
                        wishlistButton.setOnClickListener(new WishlistAddClickListener(wishlistButton, (CalvaFenApplication) getApplication()));
                        }

                        break;
                    }
                }
                break;
            case 1001: {
                // Payment needs every option selected and at least one matching variant; with
                // options selected but no match, an error shows and the screen closes.
                if (!variantSelector.allOptionsSelected()) {
                    showVariantError();
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
                }

                if (variantSelector.getMatchingVariants() == null || variantSelector.getMatchingVariants().isEmpty()) {
                    ToastUtils.showMessageRes(R.string.ui_error_pdp);
                    finish();
                    break;
                }

                Product variant = variantSelector.getMatchingVariants().get(0);
                if (variant == null) {
                    showVariantError();
                    super.onActivityResult(requestCode, resultCode, intent);
                    break;
                }

                switch (resultCode) {
                    // On success, the first matching variant and the masked wallet from the result
                    // extra go to the confirmation screen. Cancel does nothing, and any other
                    // result shows a message and removes the wallet fragment.
                    case Activity.RESULT_OK:
                        MaskedWallet maskedWallet =
                                intent.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
                        Intent walletIntent = WalletConfirmationActivity.createIntent(this, variant, maskedWallet);


                        startActivity(walletIntent);

                        log.info(maskedWallet.getBuyerShippingAddress().getAddress1());
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                    default:
                        ToastUtils.showMessageRes(R.string.ui_product_detail_no_google_wallet_msg);
                        hideWalletFragment();
                        break;
                }
                break;
            }
            case 1003: // the Android Pay fragment's connection resolution
                if (walletFragment != null) {
                    walletFragment.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Releases the video helper.
     */
    @Override
    protected void onPause() {
        if (fullscreenVideoHelper != null) fullscreenVideoHelper.release();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video when the helper handles it; only otherwise does the
        // activity go back.
        if (fullscreenVideoHelper == null || !fullscreenVideoHelper.exitCustomView()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart item, e.g. its count after the cart changed on another screen; before
        // the menu exists the field is null.
        if (cartMenuItem != null) CartMenuHelper.setupCartMenuItem(this, cartMenuItem);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancels the product, variant and review requests, which nothing issues again once the
     * screen resumes.
     */
    @Override
    protected void onDestroy() {
        ProductsManager.getInstance().cancelRequests(productRequestId);
        ProductsManager.getInstance().cancelRequests(variantsRequestId);
        ApiClient.cancelRequests(reviewsRequestId);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt on each invalidateOptionsMenu call, so the share intent always
        // reflects the current product.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.product_detail, menu);

        // Prepare share item
        MenuItem shareItem = menu.findItem(R.id.action_share);
        if (product != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, product.getDeepLinkUrl());
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
            sendIntent.setType("text/plain");
            shareItem.setIntent(Intent.createChooser(sendIntent, getResources().getString(R.string.ui_product_detail_share_msg)));
        }

        // Prepare cart item
        cartMenuItem = menu.findItem(R.id.action_cart);
        CartMenuHelper.setupCartMenuItem(this, cartMenuItem);
        MenuItem searchButton = menu.findItem(R.id.action_search);
        // Search opens the instant search screen through the item's intent.
        searchButton.setIntent(new Intent(this, ProductInstantSearchActivity.class));

        // The first three items are tinted by position, so reordering the menu resource changes
        // which icons get the tint. mutate keeps the tint off other users of the same drawable.
        Drawable shareIcon = menu.getItem(0).getIcon();
        shareIcon.mutate();
        shareIcon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);

        Drawable cartIcon = menu.getItem(1).getIcon();
        cartIcon.mutate();
        cartIcon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);

        Drawable searchIcon = menu.getItem(2).getIcon();
        searchIcon.mutate();
        searchIcon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);

        return true;
    }

    @Override
    protected String getScreenName() {
        // Screen name reported by this activity.
        return "PRODUCT_DETAIL";
    }

    /**
     * With a custom JSON PDP configured, a different activity is opened. Otherwise the product
     * travels as JSON with no exact variant and no autosave, so the screen shows without a network
     * fetch.
     */
    public static Intent intentForProduct(Context context, Product product) {
        Intent intent;

        if (MobileConfigManager.getInstance().getConfig().hasPdpJson()) {
            intent = CustomProductDetailActivity.createIntent(context, product);
        } else {
            intent = new Intent(context, ProductDetailActivity.class);

            intent.putExtra("ProductJson", product.getJson().toString());
            intent.putExtra("IsExactVariant", false);
            intent.putExtra("Autosave", false);
        }

        return intent;
    }

    /**
     * Opens by id with the exact variant selected, so onCreate fetches the product before showing
     * anything.
     */
    public static Intent intentForProductId(Context context, String productId) {
        Intent intent;

        if (MobileConfigManager.getInstance().getConfig().hasPdpJson()) {
            intent = CustomProductDetailActivity.createNetworkIntent(context, productId);
        } else {
            intent = new Intent(context, ProductDetailActivity.class);

            intent.putExtra("ProductID", productId);
            intent.putExtra("IsExactVariant", true);
            intent.putExtra("Autosave", false);
        }

        return intent;
    }

    /**
     * Same as intentForProductId, but the variant is not forced to be exact.
     */
    public static Intent intentForProductIdNotExact(Context context, String productId) {
        Intent intent;

        if (MobileConfigManager.getInstance().getConfig().hasPdpJson()) {
            intent = CustomProductDetailActivity.createNetworkIntentNotExact(context, productId);
        } else {
            intent = new Intent(context, ProductDetailActivity.class);

            intent.putExtra("ProductID", productId);
            intent.putExtra("IsExactVariant", false);
            intent.putExtra("Autosave", false);
        }

        return intent;
    }

    /**
     * Sends the same extras as intentForProduct; only the custom-PDP branch uses a different
     * factory. Used for recommended items.
     */
    public static Intent intentForProductJson(Context context, Product product) {
        Intent intent;

        if (MobileConfigManager.getInstance().getConfig().hasPdpJson()) {
            intent = CustomProductDetailActivity.createIntentNotExact(context, product);
        } else {
            intent = new Intent(context, ProductDetailActivity.class);

            intent.putExtra("ProductJson", product.getJson().toString());
            intent.putExtra("IsExactVariant", false);
            intent.putExtra("Autosave", false);
        }

        return intent;
    }

    /**
     * Opens by id with the exact variant and autosave, so setVariants clicks the wishlist control
     * once the variants load.
     */
    public static Intent intentForAutosave(Context context, String productId) {
        Intent intent;

        if (MobileConfigManager.getInstance().getConfig().hasPdpJson()) {
            intent = CustomProductDetailActivity.createAutosaveIntent(context, productId);
        } else {
            intent = new Intent(context, ProductDetailActivity.class);

            intent.putExtra("ProductID", productId);
            intent.putExtra("IsExactVariant", true);
            intent.putExtra("Autosave", true);
        }

        return intent;
    }
}
