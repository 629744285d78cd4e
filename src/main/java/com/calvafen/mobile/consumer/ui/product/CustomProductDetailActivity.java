/*
 * Shows one product on a page whose layout ProductDetailBuilder builds from the PDP JSON of the
 * mobile config, with WebViews inside it. A static factory puts either the product JSON or a sku
 * or url into the intent, along with flags. onStart calls loadProduct, which either parses that
 * JSON or fetches the product, and both paths end in showProduct. showProduct autosaves when
 * asked, and then buildPageLayout starts the reviews and variant-group requests and swaps the new
 * layout into the screen. Three ready flags decide whether a restart reloads, onStop cancels the
 * pending requests, and the WebViews follow the activity's pause, resume and destroy.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.SettableFuture;
import com.calvafen.mobile.consumer.cart.CartMenuHelper;
import com.calvafen.mobile.consumer.layout.ScreenProvider;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductListing;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.wishlist.productdetail.ProductDetailBuilder;
import com.calvafen.mobile.consumer.wishlist.productdetail.ProductDetailLayout;
import com.calvafen.mobile.consumer.search.ProductSearchHelper;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;
import com.calvafen.mobile.consumer.util.ColorJsonHelper;
import com.calvafen.mobile.consumer.util.FullscreenVideoHelper;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single product display activity whose layout is built from the PDP JSON of the mobile config, using WebViews.
 *
 */
public class CustomProductDetailActivity extends AbstractStyledActivity implements Response.Listener<Product>, ScreenProvider
{
	private static final CalvaFenLogger logger = new CalvaFenLogger(CustomProductDetailActivity.class);
	
	/**
	 * Intent extra key that holds the product JSON in intent mode, or the sku or url to fetch in
	 * network mode.
	 */
	private static final String PRODUCT_JSON = "ProductInfo";
	private static final String EXACT_VARIANT = "IsExactVariant";
	private static final String AUTOSAVE = "Autosave";
	/**
	 * MODE picks how loadProduct gets the product; when the extra is missing, intent mode is
	 * assumed.
	 */
	private static final String MODE = "Mode", MODE_NETWORK = "FromNetwork", MODE_INTENT = "FromIntent";

	/**
	 * onStart skips reloading only when all three ready flags are true; autosave is copied from
	 * the intent extra in onCreate.
	 */
	private boolean productLoaded = false, pdpReady = false, reviewsReady = false, autosave;
	
	private Product product;

	private boolean isExactVariant;
	
	/**
	 * WebViews of the current layout, kept so the lifecycle methods can pause, resume and destroy
	 * them; each layout build replaces the list.
	 */
	private List<WebView> webViews;

	private ProductDetailBuilder pdpPageBuilder;

	/**
	 * Request tags returned by the fetch calls, which onStop uses to cancel the requests still
	 * pending.
	 */
	private String productRequest;
	private String pdpRequest;
	private String reviewsRequest;

	/**
	 * Cart menu item from the last onCreateOptionsMenu, set up again in onResume so it reflects
	 * the current cart.
	 */
	private MenuItem cartItem = null;
	/**
	 * Passed to the variant-group fetch; nothing in this class changes them from absent and false.
	 */
	private Optional<String> optionalSku = Optional.absent();
	private boolean withSizing = false;
	private FullscreenVideoHelper fullscreenVideoHelper;
	
	/**
	 * Receives the product from the network fetch started in loadProduct, which passes this
	 * activity as the listener.
	 */
	@Override
	public void onResponse(Product product)
	{
		showProduct(product);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_custom_detail);
		// Missing boolean extras read as false, so an intent without AUTOSAVE never autosaves.
		Bundle extras = getIntent().getExtras();
		autosave = extras.getBoolean(AUTOSAVE);
		isExactVariant = extras.getBoolean(EXACT_VARIANT);
		fullscreenVideoHelper = new FullscreenVideoHelper(this);
		// the custom PDP needs the pdp json of the mobile config
		if (!MobileConfigManager.getInstance().getConfig().hasPdpJson())
		{
			// The PDP JSON is read later in buildPageLayout through getPdpJson().get().
			finishWithMessage("Tried to launch custom product detail without pdp json");
		}
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// everything was already loaded, keep the current state
		if (productLoaded && pdpReady && reviewsReady) {
			logger.debug("Activity restarted with everything set up");
			return;
		}
		// reviewsReady is set only by a reviews response, so when ratings are not configured this
		// path runs on every start and the page is rebuilt.
		logger.debug("Activity started (or restarted from an incomplete state)");
		loadProduct();
	}
	
	/**
	 * Gets the product in one of two ways: it parses the JSON carried in the intent, or it fetches
	 * the product by the sku or url carried there.
	 */
	private void loadProduct()
	{
		Bundle extras = getIntent().getExtras();
		String mode = extras.getString(MODE, MODE_INTENT);
		if (mode.equals(MODE_INTENT))
		{
			JSONObject productJson = getIntentJsonObject(PRODUCT_JSON);
			// When getIntentJsonObject yields null, nothing is shown and the ready flags stay
			// false.
			if (productJson != null)
			{
				Product product = new Product(productJson);
				showProduct(product);
			}
		}
		else
		{
			//product is from network, need to fetch first
			final String productInfo = extras.getString(PRODUCT_JSON);
			
			// The result comes back through onResponse, which calls showProduct. An API error only
			// shows a toast, while a network failure closes the activity. The returned tag is kept
			// for onStop.
			productRequest = ProductsManager.getInstance().fetchProduct(productInfo, this, new ApiErrorListener2()
			{
				@Override
				protected void onApiError(ApiError error) 
				{
					ToastUtils.showMessage(error.getErrorMessage());
				}
				@Override
				protected void onNetworkFailure()
				{
					finishWithMessage("Failed to fetch product from network: " + productInfo);
				}
			});
		}
	}
	
	/**
	 * Shared end point of both loading paths. It marks the product as loaded and invalidates the
	 * options menu so onCreateOptionsMenu runs again and can build the share intent, which it
	 * skips while product is null. A JSONException from the layout build closes the activity with
	 * the product JSON in the message.
	 */
	public void showProduct(Product product)
	{
		this.product = product;
		productLoaded = true;
		invalidateOptionsMenu();
		try
		{
			autosaveProduct();
			buildPageLayout();
		}
		catch (JSONException e)
		{
			finishWithError("Product JSON invalid: " + product.getJson().toString(), e);
		}
	}
	
	@Override
	public FullscreenVideoHelper getScreen()
	{
		return fullscreenVideoHelper;
	}
	
	/**
	 * Adds the product to the wishlist only when the intent asked for autosave and its fallback id
	 * is not stored yet, so repeated loads don't add it twice.
	 */
	private void autosaveProduct()
	{
		//autosave the product when requested and it wasn't already saved
		if (autosave && !ProductsManager.getInstance().containsProduct(product.getProductIdFallback()))
		{
			ProductsManager.getInstance().addToWishlist(product, getActivityTracker(), CustomProductDetailActivity.this);
		}
	}
	
	/**
	 * Builds the layout for the current product, starts the reviews and variant-group requests,
	 * and replaces whatever the layout area and bottom bar held before.
	 */
	private void buildPageLayout() throws JSONException
	{
		final MobileConfig config = MobileConfigManager.getInstance().getConfig();
		try
		{
			// The builder gets the reviews as a future, so the layout can be built now and filled
			// in when the reviews arrive. A response sets the future, a network failure sets an
			// exception, and an API error only shows a toast. When ratings are off, no request is
			// made and nothing here completes the future.
			final SettableFuture<ProductReviewsResponse> reviewsFuture = SettableFuture.create();
			
			// only fetch ratings when configured
			if (getMobileConfig().hasRatings())
			{
				reviewsRequest = ApiRequestFactory.getProductReviews(product,
						getMobileConfig(),
						new Response.Listener<ProductReviewsResponse>()
				{
					@Override
					public void onResponse(ProductReviewsResponse response)
					{
						handleReviews(response);
					}
					
					public void handleReviews(ProductReviewsResponse response)
					{
						reviewsReady = true;
						reviewsFuture.set(response);
					}
				}, new ApiErrorListener2()
				{
					@Override
					protected void onApiError(ApiError error)
					{
						ToastUtils.showMessage(error.getErrorMessage());
					}

					@Override
					protected void onNetworkFailure()
					{
						reviewsFuture.setException(new RuntimeException());
					}
				});
			}
			
			pdpPageBuilder = new ProductDetailBuilder(config.getPdpJson().get(), this, reviewsFuture);
		}
		catch (JSONException e)
		{
			// A PDP JSON the builder cannot parse closes the activity and stops the build here.
			finishWithError("Problem with PDP JSON: " + config.getPdpJson().get(), e);
			return;
		}
		
		// Built before the variant request so that the listener below can hand the listing to this
		// layout's variant selection manager.
		final ProductDetailLayout productLayout = pdpPageBuilder.build(product);
		
		// fetch the variant group of the product
		pdpRequest = ProductSearchHelper.fetchVariantGroup(
				product.getVariantGroupId(),
				optionalSku,
				withSizing,
				new Response.Listener<ProductListing>()
		{
			@Override
			public void onResponse(ProductListing listing)
			{
				handleListing(listing);
			}
			
			public void handleListing(ProductListing listing)
			{
				// pdpReady becomes true only here, once the variant listing arrives.
				pdpReady = true;

				productLayout.getVariantSelectionManager().setVariants(
						listing.getLookup(),
						listing.getProducts());
			}
		});
		
		// The previous build's WebViews are kept aside so they can be destroyed after the old
		// layout is detached below.
		final List<WebView> oldWebViews = webViews;
		webViews = productLayout.getWebViews();
		
		// apply global PDP background color
		final JSONObject globalWindow = config.getPdpJson().get().optJSONObject("window");
		logger.debug(String.valueOf(globalWindow));
		if (globalWindow != null && globalWindow.has("backgroundColor"))
		{
			logger.debug("Setting PDP background color");
			
			final JSONObject globalBgColor = globalWindow.optJSONObject("backgroundColor");
			// -3355444 is passed to parseColorWithDefault as the color to use when it cannot parse
			// the config value.
			final int color = ColorJsonHelper.parseColorWithDefault(
				globalBgColor,
				-3355444);

			productLayout.getRoot().setBackgroundColor(color);
		}
		
		final FrameLayout layoutArea = (FrameLayout) findViewById(R.id.layout_area);
		// Clearing the area first detaches the old layout, and then its WebViews are destroyed, so
		// after a rebuild only the new layout and its WebViews remain.
		layoutArea.removeAllViews();
		if (oldWebViews != null)
		{
			for (WebView wv : oldWebViews)
			{
				wv.destroy();
			}
		}
		layoutArea.addView(
			productLayout.getRoot(),
			LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);
		
		// the footer, when the layout has one
		if (productLayout.getFooter().isPresent())
		{
			// When the layout has no footer, the bottom bar keeps whatever it held before.
			final FrameLayout buyArea = (FrameLayout) findViewById(R.id.bottom_bar);
			buyArea.removeAllViews();
			buyArea.addView(
				productLayout.getFooter().get(),
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onBackPressed ()
	{
		// When exitCustomView returns true, the back press is consumed; otherwise the usual back
		// handling runs.
		if (!fullscreenVideoHelper.exitCustomView()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() 
	{
		// Pauses each WebView of the page and releases the fullscreen video helper before the base
		// pause runs.
		if (webViews != null)
		{
			for (WebView wv : webViews)
			{
				wv.onPause();
			}
		}
		fullscreenVideoHelper.release();
		
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancelling here can leave the matching ready flags false, so the next onStart reloads
		// the product and rebuilds the page.
		ProductsManager.getInstance().cancelRequests(productRequest);
		ProductsManager.getInstance().cancelRequests(pdpRequest);
		ApiClient.cancelRequests(reviewsRequest);
	}
	
	@Override
	protected void onDestroy()
	{
		if (webViews != null)
		{
			for (WebView wv : webViews)
			{
				wv.destroy();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (webViews != null)
		{
			for (WebView wv : webViews)
			{
				wv.onResume();
			}
		}
		// cartItem is null until the menu is first created; after that, the cart item is set up
		// again on each resume.
		if(cartItem!=null) {
			CartMenuHelper.setupCartMenuItem(this, cartItem);
		}
	}
	
	@Override
	protected String getScreenName()
	{
		return "PRODUCT_DETAIL";
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		getMenuInflater().inflate(R.menu.product_detail, menu);
	    
	    //init share intent
	    MenuItem share = menu.findItem(R.id.action_share);
	    // The share intent is set only once a product is loaded; showProduct invalidates the menu
	    // so this code runs again at that point.
	    if (product != null)
	    {
		    Intent sendIntent = new Intent();
		    sendIntent.setAction(Intent.ACTION_SEND);
		    // The shared text is the title and the product url joined by a space.
		    sendIntent.putExtra(Intent.EXTRA_TEXT, product.getTitle() + " " + product.getProductUrl());
		    //for email/sms
		    sendIntent.putExtra(Intent.EXTRA_SUBJECT, product.getTitle());
		    sendIntent.setType("text/plain");
		    share.setIntent(Intent.createChooser(sendIntent, getResources().getString(R.string.ui_product_detail_share_msg)));
	    }
	    
	    cartItem = menu.findItem(R.id.action_cart);
	    CartMenuHelper.setupCartMenuItem(this, cartItem);
	    
	    //bind search action
	    menu.findItem(R.id.action_search).setIntent(
	            new Intent(this, ProductInstantSearchActivity.class));
	    
	    // Tints the icons of the first three menu items with the config's tint color; mutate keeps
	    // the color filter from reaching other users of the same drawable.
	    Drawable icon = menu.getItem(0).getIcon();
	    icon.mutate();
	    icon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);
	    icon = menu.getItem(1).getIcon();
	    icon.mutate();
	    icon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);
	    icon = menu.getItem(2).getIcon();
	    icon.mutate();
	    icon.setColorFilter(MobileConfigManager.getInstance().getConfig().getIosTintColor(), PorterDuff.Mode.SRC_IN);
	    
	    return true;
	}
	
	/**
	 * Intent mode with the full product JSON, the exact-variant flag set and no autosave.
	 */
	public static Intent createIntent(Context context, Product product)
	{
		Intent i = new Intent(context, CustomProductDetailActivity.class);
		i.putExtra(MODE, MODE_INTENT);
		i.putExtra(PRODUCT_JSON, product.getJson().toString());
		i.putExtra(EXACT_VARIANT, true);
		i.putExtra(AUTOSAVE, false);
		return i;
	}

	/**
	 * Network mode: loadProduct fetches the product by this sku or url before showing it.
	 */
	public static Intent createNetworkIntent(Context context, String skuOrUrl)
	{
		Intent i = new Intent(context, CustomProductDetailActivity.class);
		i.putExtra(MODE, MODE_NETWORK);
		i.putExtra(PRODUCT_JSON, skuOrUrl);
		i.putExtra(EXACT_VARIANT, true);
		i.putExtra(AUTOSAVE, false);
		return i;
	}

	/**
	 * Same as createNetworkIntent, but with the exact-variant flag false.
	 */
	public static Intent createNetworkIntentNotExact(Context context, String skuOrUrl)
	{
		Intent i = new Intent(context, CustomProductDetailActivity.class);
		i.putExtra(MODE, MODE_NETWORK);
		i.putExtra(PRODUCT_JSON, skuOrUrl);
		i.putExtra(EXACT_VARIANT, false);
		i.putExtra(AUTOSAVE, false);
		return i;
	}
	
	/**
	 * Same as createIntent, but with the exact-variant flag false.
	 */
	public static Intent createIntentNotExact(Context context, Product product)
	{
		Intent i = new Intent(context, CustomProductDetailActivity.class);
		i.putExtra(MODE, MODE_INTENT);
		i.putExtra(PRODUCT_JSON, product.getJson().toString());
		i.putExtra(EXACT_VARIANT, false);
		i.putExtra(AUTOSAVE, false);
		return i;
	}
	
	/**
	 * The only factory that sets autosave, so showProduct adds the fetched product to the
	 * wishlist.
	 */
	public static Intent createAutosaveIntent(Context context, String productIdUrl)
	{
		Intent i = new Intent(context, CustomProductDetailActivity.class);
		i.putExtra(MODE, MODE_NETWORK);
		i.putExtra(PRODUCT_JSON, productIdUrl);
		i.putExtra(EXACT_VARIANT, true);
		i.putExtra(AUTOSAVE, true);
		return i;
	}
	
}
