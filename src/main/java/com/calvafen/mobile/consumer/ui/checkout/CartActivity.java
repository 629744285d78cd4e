/*
 * Shows the cart held by CartManager as product rows, applied coupon and promo rows, an optional
 * gifting section and a totals view, and starts one of several checkout flows. Quantity, removal
 * and coupon edits either change CartManager directly or go through prepare or update cart
 * requests, and applyCartResponse writes a returned CartResponse back into CartManager, refreshes
 * the totals and calls renderCart. renderCart fetches details for products that have no JSON and
 * counts the open fetches in pendingProductCount, so totals are drawn once that count reaches
 * zero. The checkout path depends on the configured checkout type and on login state, and sign-in,
 * sign-up and wallet results come back through request codes in onActivityResult. The paused and
 * returningFromWebCheckout flags make onResume re-render the cart or fetch the web cart, and
 * onStop cancels the outstanding cart requests.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.common.collect.Lists;
import com.google.android.gms.wallet.MaskedWallet;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.CheckoutManager;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CookieCallback;
import com.calvafen.mobile.consumer.cart.ApiCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.deeplink.DeepLink;
import com.calvafen.mobile.consumer.gift.GiftMessageData;
import com.calvafen.mobile.consumer.gift.GiftMessageManager;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.client.CartError;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CookieModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetWebCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetWebCartResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GiftCard;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LayoutTextModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.PrepareCartRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.Type;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductsManager;
import com.calvafen.mobile.consumer.ui.base.AbstractTopLevelActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignUpActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.views.AndroidPayFragment;
import com.calvafen.mobile.consumer.views.CheckoutTotalsView;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CartActivity extends AbstractTopLevelActivity {
	private static final CalvaFenLogger logger = new CalvaFenLogger(CartActivity.class);

	/**
	 * Holds one row per cart product and, when gifting is shown, the gifting view; renderCart
	 * clears it and fills it again on every render.
	 */
	private LinearLayout orderList;

	/**
	 * Holds a row for each applied coupon and one-time promo code, followed by an entry view for a
	 * new code; onCreate fills it once, and each successful coupon adds another entry view.
	 */
	private LinearLayout promotionsList;

	// checkout button
	private View checkoutButton;

	private RelativeLayout cartBannerArea;
	private CheckoutTotalsView totalsView;
	private View giftingView;
	/**
	 * Per-product error texts keyed by the product's fallback ID; a failed hybrid backend checkout
	 * fills it and createCartItemView reads it. Each failed submission replaces the whole map, so
	 * errors from an earlier attempt disappear.
	 */
	private Map<String, String> errorMessages = new HashMap<String, String>();
	/**
	 * Request handles returned by ApiRequestFactory for the latest prepare-cart and update-cart
	 * calls; onStop passes both to ApiClient.cancelRequests.
	 */
	private String pendingPrepareRequest;
	private String pendingCartRequest;
	/**
	 * Latest gift message typed while it was within the length limit; onPause stores it in
	 * GiftMessageManager whenever it is non-null, and checkout stores it only when gifting is
	 * selected and the text is non-empty.
	 */
	private String giftMessage = null;
	/**
	 * Currency for the locally summed products total; updateTotals replaces it with the first
	 * product's currency and keeps the previous value for an empty list.
	 */
	private Currency currency = Currency.getInstance("USD");
	/**
	 * Number of product detail fetches still open in the current renderCart pass; totals and
	 * first-render tracking wait until it drops to zero.
	 */
	private int pendingProductCount = 0;
	private boolean productsLoaded = true;
	/**
	 * Set in onPause and onStop, so onResume refreshes the cart only when the screen is returned
	 * to, not on the first resume right after onCreate.
	 */
	private boolean paused = false;
	/**
	 * Set by openWebCheckout when the config has set-cart; onResume then fetches the web cart from
	 * the pending cookies instead of only re-rendering.
	 */
	private boolean returningFromWebCheckout = false;
	/**
	 * Makes product tracking fire once for each activity instance, on the first render whose
	 * products are all loaded.
	 */
	private boolean firstRender = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty cart shows a message and closes the screen before the layout is inflated, so
		// the views and listeners below are only set up for a cart with items.
		if (CartManager.getCartItems().isEmpty() == true) {
			ToastUtils.showMessageRes(R.string.ui_checkout_cart_no_items_msg);
			finish();
			return;
		}
		CartManager.addPendingCookies(new ArrayList<CookieModel>());
		setContentWithDrawer(R.layout.activity_checkout_cart);
		orderList = (LinearLayout) findViewById(R.id.order_list);
		promotionsList = (LinearLayout) findViewById(R.id.promotions_list);
		checkoutButton = findViewById(R.id.checkout_button);
		totalsView = (CheckoutTotalsView) findViewById(R.id.totals_view);
		totalsView.hideGiftCard();
		TextView shippingTotalLabel = (TextView) findViewById(R.id.shipping_total_label);
		TextView taxTotalLabel = (TextView) findViewById(R.id.tax_total_label);
		TextView grandTotalLabel = (TextView) findViewById(R.id.grand_total_label);
		TextView shippingTotalText = (TextView) findViewById(R.id.shipping_total);
		TextView taxTotalText = (TextView) findViewById(R.id.tax_total);
		TextView grandTotalText = (TextView) findViewById(R.id.grand_total);
		View bottomDivider = findViewById(R.id.divider_view_bottom);

		// Either flag also hides the grand total line and the bottom divider; when both flags are
		// set, those views are hidden twice with the same effect.
		if (MobileConfigManager.getInstance().getConfig().hidesTax()) {
			taxTotalText.setVisibility(View.GONE);
			grandTotalText.setVisibility(View.GONE);
			taxTotalLabel.setVisibility(View.GONE);
			grandTotalLabel.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
		}
		if (MobileConfigManager.getInstance().getConfig().hidesShipping()) {
			shippingTotalText.setVisibility(View.GONE);
			grandTotalText.setVisibility(View.GONE);
			shippingTotalLabel.setVisibility(View.GONE);
			grandTotalLabel.setVisibility(View.GONE);
			bottomDivider.setVisibility(View.GONE);
		}

		checkoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				onCheckoutClicked();
			}
		});
		cartBannerArea = (RelativeLayout) findViewById(R.id.cart_banner_clickable_area);
		ImageView bannerImageView = (ImageView) findViewById(R.id.cart_banner_image_view);
		// The arrow image starts invisible and is shown, together with the click handler, only
		// when the banner has a non-empty deep link.
		bannerImageView.setVisibility(View.INVISIBLE);
		if (isBannerVisible()) {
			TextView bannerTextView = (TextView) findViewById(R.id.cart_banner_text);
			bannerTextView.setText(getMobileConfig().getCartBannerText());
			if (!getMobileConfig().getCartBannerDeeplink().isEmpty()) {
				bannerImageView.setVisibility(View.VISIBLE);
				cartBannerArea.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The deep link is read from the config when the banner is clicked, not
						// when the listener is attached.
						String urlString = getMobileConfig().getCartBannerDeeplink();
						Uri uri = Uri.parse(urlString);
						DeepLink deepLink = DeepLink.fromUri(uri);
						Intent intent = deepLink.createIntent(CartActivity.this);
						startActivity(intent);
					}
				});
			}
		}
		else {
			cartBannerArea.setVisibility(View.GONE);
		}
		// The cart is first drawn from local CartManager data. When prepare-cart is enabled,
		// refreshCart then asks the server, and applyCartResponse renders the cart again with the
		// result.
		setupWalletBuyArea();
		renderCart(true, true, null);
		if (getMobileConfig().hasPrepareCart() == true) {
			refreshCart();
		}

		// The gifting section is added only when gifting is enabled and the gift data reports a
		// gift message; the fetch callbacks in renderCart move it below each product row they add.
		if (MobileConfigManager.getInstance().getConfig().enableGifting()) {
			final GiftMessageData giftData = GiftMessageManager.getInstance().getGiftData();
			if (null != giftData && null != giftData.getHasGiftMessage() && giftData.getHasGiftMessage() == true) {
				giftingView = createGiftingView();
				ViewStyler.applyBottomMargin(giftingView, this);
				orderList.addView(giftingView);
			}
		}

		// Rows for coupon codes already in CartManager come first, then one-time promo rows marked
		// so that discarding removes them from the matching list, and the blank entry view comes
		// last.
		if (MobileConfigManager.getInstance().getConfig().hasCouponCodes()) {
			for (String couponCode : CartManager.getCouponCodes()) {
				View couponRowView = createCouponRow(couponCode, false);
				ViewStyler.applyBottomMargin(couponRowView, this);
				promotionsList.addView(couponRowView);
			}
			if (!CartManager.getOneTimePromoCodes().isEmpty()) {
				for (String promoCode : CartManager.getOneTimePromoCodes()) {
					View promoRowView = createCouponRow(promoCode, true);
					ViewStyler.applyBottomMargin(promoRowView, this);
					promotionsList.addView(promoRowView);
				}
			}
			View newCouponView = createCouponView();
			ViewStyler.applyBottomMargin(newCouponView, this);
			promotionsList.addView(newCouponView);
		}
	}

	/**
	 * Hides the Android Pay area when the config does not enable it, when its key is null or
	 * empty, or when the cart is null or empty. Otherwise the fragment gets the cart items, and
	 * its ready listener either hides the area (false) or lets the fragment intercept touch events
	 * (true).
	 */
	private void setupWalletBuyArea() {
		final String key = getMobileConfig().getAndroidPayKey();
		if (!getMobileConfig().hasAndroidPay() || null == key || key.isEmpty() || null == CartManager.getCartItems()
				|| CartManager.getCartItems().isEmpty()) {
			hideWalletBuyArea();
			return;
		}

		final AndroidPayFragment walletFragment = (AndroidPayFragment) getSupportFragmentManager().findFragmentById(
				R.id.wallet_instant_buy_area);
		if (null != walletFragment) {
			walletFragment.setItems(CartManager.getCartItems());
			walletFragment.setReadyListener(new Listener<Boolean>() {
				@Override
				public void onResponse(final Boolean response) {
					if (!response) {
						hideWalletBuyArea();
					}
					else {
						walletFragment.setInterceptTouchEvents(true);
					}
				}
			});
		}
	}

	/**
	 * Sends the local cart as a prepare-cart request and hands a successful CartResponse to
	 * applyCartResponse, which updates CartManager and renders the list again.
	 */
	private void refreshCart() {
		prepareCart(new Response.Listener<CartResponse>() {
			@Override
			public void onResponse(final CartResponse payload) {
				applyCartResponse(payload);
			}
		}, new ApiCallback() {

			@Override
			public void onSuccess(final ApiError error) {
				if ((null == error.getErrorCode() || error.getErrorCode().isEmpty() == true)
						&& null != error.getCartItems()) {
					CartManager.updateCartItems(error.getCartItems());
					renderCart(false, true, null);
				}
				ToastUtils.showMessage(error.getErrorMessage());
			}

			@Override
			public void onFailure() {
			}

		});
	}

	/**
	 * Does nothing when the fragment is already gone. After removing it, the code turns off the
	 * bottom bar's dividers and gives the checkout button weight 1 with 10-pixel margins so the
	 * button takes the space the wallet area used.
	 */
	private void hideWalletBuyArea() {
		final Fragment walletFragment = getSupportFragmentManager().findFragmentById(R.id.wallet_instant_buy_area);
		if (null != walletFragment) {
			// The <fragment> tag's view stays in the bottom bar after the removal, so it is hidden.
			findViewById(R.id.wallet_instant_buy_area).setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().remove(walletFragment).commit();
			LinearLayout bottomBarView = (LinearLayout) findViewById(R.id.bottom_bar);
			bottomBarView.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkoutButton.getLayoutParams();
			params.weight = 1;
			params.setMargins(10, 10, 10, 10);
			checkoutButton.setLayoutParams(params);
		}
	}

	/**
	 * Saves a selected gift message, tracks the cart as a product list, then dispatches on the
	 * configured checkout type. Any type not listed is only logged as an error.
	 */
	private void onCheckoutClicked() {
		logger.debug("user clicked checkout button");
		if (GiftMessageManager.getInstance().isSelected() && null != giftMessage && giftMessage.length() > 0) {
			GiftMessageManager.setMessage(giftMessage);
		}
		getActivityTracker().trackProductList(CartManager.getCartItems(), Boolean.valueOf(false));
		final MobileConfig config = MobileConfigManager.getInstance().getConfig();
		switch (config.getCheckoutType()) {
			case NATIVE:
				startNativeCheckout();
				break;
			case HYBRID_CLIENT:
				// When no checkout URL is configured, this case does nothing.
				if (config.getCheckoutUrl().isPresent()) {
					launchHybridCheckout(config.getCheckoutUrl().get());
				}
				break;
			case HYBRID_BACKEND:
				startHybridBackendCheckout();
				break;
			case NATIVEHYBRID:
				// A cart that holds gift cards goes straight to native checkout; otherwise the
				// user chooses between native and web payment in a dialog.
				final List<GiftCard> giftCards = CartManager.getGiftCards();
				if (null != giftCards && giftCards.size() > 0) {
					startNativeCheckout();
				}
				else {
					showCheckoutOptionsDialog(this, config);
				}
				break;
			case NATIVE_LOGIN_HYBRID_BACKEND:
				if (SessionManager.isLoggedIn() == true) {
					startHybridBackendCheckout();
				}
				else {
					showLoginDialog();
				}
				break;
			default:
				logger.error("Invalid checkout type: " + config.getCheckoutType());
		}
	}

	/**
	 * A logged-out user is sent to sign-in with request code 1, and onActivityResult then goes on
	 * to PlaceOrderActivity, guest checkout or sign-up, depending on the result code.
	 */
	private void startNativeCheckout() {
		if (SessionManager.isLoggedIn() == false) {
			startActivityForResult(MerchantSignInActivity.createCheckoutOptsIntent(this, true), 1);
		}
		else {
			logger.debug("launching PlaceOrderActivity");
			startActivity(new Intent(this, PlaceOrderActivity.class));
		}
	}

	/**
	 * Builds a title-less dialog from a styled layout with three actions: native_login starts
	 * native checkout, other_payment starts the hybrid backend checkout, and cancel only closes
	 * the dialog. Each action starts its flow before it dismisses the dialog.
	 */
	private void showCheckoutOptionsDialog(final Activity activity, final MobileConfig config) {
		final Dialog dialog = new Dialog(activity);
		ViewGroup dialogLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_interstitial_checkout_dialog, null);
		MobileConfigManager.getInstance().getStyler().applyStyles(dialogLayout);

		// The three buttons get HTML labels with big and small text only when the small-text
		// resource is non-empty; otherwise they keep the text from the layout.
		if (!getResources().getString(R.string.ui_checkout_other_options_small_text).equals("")) {
			final TextView otherPaymentBtn = (TextView) dialogLayout.findViewById(R.id.other_payment);
			String modMessage = "<big>" + getResources().getString(R.string.ui_checkout_other_options)
					+ "</big><br/><small>" + getResources().getString(R.string.ui_checkout_other_options_small_text)
					+ "</small>";
			otherPaymentBtn.setText(Html.fromHtml(modMessage));
			final TextView nativePaymentBtn = (TextView) dialogLayout.findViewById(R.id.native_login);
			String nativeMessage = "<big>" + getResources().getString(R.string.ui_checkout_credit_card) + "</big>";
			nativePaymentBtn.setText(Html.fromHtml(nativeMessage));
			final TextView cancelBtn = (TextView) dialogLayout.findViewById(R.id.cancel);
			String cancelMessage = "<big>" + getResources().getString(R.string.ui_search_refine_cancel_button) + "</big>";
			cancelBtn.setText(Html.fromHtml(cancelMessage));
		}

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(dialogLayout);
		dialog.findViewById(R.id.native_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				startNativeCheckout();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.other_payment).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				startHybridBackendCheckout();
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Offers log-in and cancel, plus a guest button when guest checkout is enabled. The guest
	 * button skips login and goes straight to the hybrid backend checkout.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		if (MobileConfigManager.getInstance().getConfig().hasGuestCheckout()) {
			bld.setNeutralButton(R.string.ui_checkout_cart_flow_dlg_guest_checkout, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					startHybridBackendCheckout();
				}
			});
		}
		bld.setMessage(R.string.ui_checkout_cart_flow_dlg)
				.setPositiveButton(R.string.ui_checkout_cart_flow_dlg_log_in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Request code 1 is handled in onActivityResult; under
						// NATIVE_LOGIN_HYBRID_BACKEND, a result of 1 continues to the hybrid
						// backend checkout.
						startActivityForResult(MerchantSignInActivity.createCheckoutOptsIntent(CartActivity.this, true), 1);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
					}
				})
				.create()
				.show();
	}

	/**
	 * Shows progress and submits the cart items for a web checkout. When cookies and a URI come
	 * back, the web checkout opens with those cookies. Errors either show per-item messages, open
	 * the expired-login dialog or use the listener's default handling.
	 */
	private void startHybridBackendCheckout() {
		showDefaultProgress();
		CheckoutManager.submitHybridCheckout(CartManager.getCartItems(), new CookieCallback() {
			@Override
			public void onCookiesReceived(final Uri uri, final List<CookieModel> cookies) {
				hideProgressView();
				openWebCheckout(uri, cookies);
			}
		}, new ApiErrorListener2() {
			@Override
			public void onApiError(final ApiError error) {
				if (error.getErrorMessage() != null) {
					ToastUtils.showMessage(error.getErrorMessage());
					// A new map replaces the old one, so rows show only this attempt's errors.
					// Keys are matched against each product's fallback ID in createCartItemView,
					// and the re-render below is what makes the errors visible.
					errorMessages = new HashMap<String, String>();
					if (error.getErrors() != null) {
						for (CartError ce : error.getErrors()) {
							errorMessages.put(ce.getKey(), ce.getValue());
						}
					}
					renderCart(false, true, null);
				}
				else if (error.getErrorCode() != null && error.getErrorCode().equals("SESSION_EXPIRED")) {
					LoginChecker.showExpiredLoginDialog(CartActivity.this);
				}
				else {
					super.onApiError(error);
				}
				// Progress is hidden after every API error branch, once that branch's own handling
				// is done.
				hideProgressView();
			}

			@Override
			public void onVolleyError(VolleyError error) {
				super.onVolleyError(error);
				hideProgressView();
			}
		});
	}

	/**
	 * Appends the cart as one query parameter of id~quantity pairs, each followed by a bar. For
	 * product A with quantity 2 and product B with quantity 1, the value is "A~2|B~1|". The web
	 * view is opened with an empty cookie list.
	 */
	private void launchHybridCheckout(final String url) {
		logger.debug("Launching hybrid checkout");
		final Uri.Builder builder = Uri.parse(url).buildUpon();
		String pcs = "";
		for (Product product : CartManager.getCartItems()) {
			final String id = product.getProductIdFallback();
			pcs += (id + "~" + product.getQuantity() + "|");
		}
		builder.appendQueryParameter("pcs", pcs);
		openWebCheckout(builder.build(), Lists.newArrayList());
	}

	/**
	 * Marks the activity as returning from web checkout only when the config has set-cart, which
	 * makes onResume fetch the web cart. The web view is opened with the CHECKOUT screen name and
	 * the given cookies.
	 */
	private void openWebCheckout(final Uri uri, final List<CookieModel> pendingCookies) {
		if (MobileConfigManager.getInstance().getConfig().hasSetCart()) {
			returningFromWebCheckout = true;
		}
		startActivity(WebViewActivity.createIntentWithScreen(this, uri.toString(), true, pendingCookies, "CHECKOUT", false));
	}

	/**
	 * Rebuilds the product rows from CartManager. Products whose JSON is missing or has no keys
	 * are fetched first, and their rows are appended as each fetch returns, so those rows come in
	 * response order after the rows that were already loaded. Totals are recomputed when
	 * displayTotals is true or no payload is given; applyCartResponse passes false with its
	 * payload because it has just set the totals.
	 */
	private void renderCart(final boolean addNew, final boolean displayTotals, final CartResponse payload) {
		orderList.removeAllViews();
		final List<Product> products = CartManager.getCartItems();
		// An empty cart shows the updated-with-none message and finishes the activity.
		if (products.isEmpty() == true) {
			ToastUtils.showMessageRes(R.string.ui_checkout_cart_updated_with_none_msg);
			finish();
		}
		productsLoaded = true;
		pendingProductCount = 0;
		String productIds = "";
		// This first pass only counts the products that lack JSON, so pendingProductCount holds
		// the full number before any fetch starts. For three products where two lack JSON, it
		// becomes 2, and each fetch response or failure lowers it by one.
		for (int i = 0; i < products.size(); i++) {
			final Product product = products.get(i);
			if (null == product.getJson() || product.getJson().names().length() == 0) {
				pendingProductCount += 1;
				productIds += product.getProductId() + ",";
			}
		}
		for (int index = 0; index < products.size(); index++) {
			logger.info("Adding product " + index);
			final Product product = products.get(index);
			if (null == product.getJson() || product.getJson().names().length() == 0) {
				productsLoaded = false;
				ProductsManager.getInstance().fetchProduct(product.getProductId(), new Response.Listener<Product>() {
					@Override
					public void onResponse(final Product fetchedProduct) {
						pendingProductCount -= 1;
						// A fetched product without JSON only lowers the count; it adds no row,
						// and this response does not reach the totals code below.
						if (fetchedProduct.getJson() != null) {
							product.setJson(fetchedProduct.getJson());
							View productRowView = createCartItemView(product);
							ViewStyler.applyBottomMargin(productRowView, CartActivity.this);
							orderList.addView(productRowView);

							// Removing the gifting view and adding it again keeps it below every
							// product row added so far.
							if (null != giftingView) {
								orderList.removeView(giftingView);
								orderList.addView(giftingView);
							}
							if (addNew) {}
							// Only the response that brings the count to zero draws totals, tracks
							// the first render and hides progress.
							if (pendingProductCount == 0) {
								if (displayTotals || null == payload) {
									updateTotals(products);
									updateTotalsFromResponse(payload);
								}

								if (firstRender == true) {
									firstRender = false;
									getActivityTracker().trackProducts(CartManager.getCartItems());
								}
								hideProgressView();
							}

						}
					}
				}, new ApiErrorListener2() {
					@Override
					protected void onApiError(ApiError error) {
						onFailure();
					}

					@Override
					protected void onFailure() {
						// A failed fetch lowers the count but adds no row and does not draw
						// totals.
						pendingProductCount -= 1;
					}
				});

			}
			else {
				View productRowView = createCartItemView(product);
				ViewStyler.applyBottomMargin(productRowView, CartActivity.this);
				orderList.addView(productRowView);
			}
		}
		// This is reached with a zero count only when no product needed fetching; otherwise the
		// fetch callbacks above finish the render.
		if (pendingProductCount == 0) {
			if (displayTotals || null == payload) {
				updateTotals(products);
				updateTotalsFromResponse(payload);
			}

			if (firstRender == true) {
				firstRender = false;
				getActivityTracker().trackProducts(CartManager.getCartItems());
			}
		}
	}

	/**
	 * Updates the products total from the prices and quantities of the cart items.
	 */
	private void updateTotals(final List<Product> products) {
		BigDecimal subTotal = BigDecimal.ZERO;
		for (final Product product : products) {
			// For prices 10 and 5 with quantities 2 and 1, the subtotal is 25. In renderCart,
			// updateTotalsFromResponse runs right after this and sets the products total again, so
			// its value is the one left on screen.
			subTotal = subTotal.add(new BigDecimal(product.getPrice() * product.getQuantity()));
		}
		if (!products.isEmpty()) {
			currency = products.get(0).getCurrency();
		}
		totalsView.setProductsTotal(subTotal, currency);
	}

	private void openProductDetail(final Product product) {
		logger.debug("User clicked product");
		startActivity(ProductDetailActivity.intentForProduct(this, product));
	}

	/**
	 * Changes the quantity of the provided item, syncing it with the backend where supported, and refreshes the price
	 * label and the totals.
	 */
	private void updateQuantity(final Product product, final int quantity, final TextView priceLabel) {
		// A null payload means no cart came back; otherwise the returned cart replaces local state
		// through applyCartResponse.
		final Response.Listener<CartResponse> success = new Response.Listener<CartResponse>() {
			@Override
			public void onResponse(final CartResponse payload) {
				hideProgressView();
				// A null payload means no cart came back. The new quantity is then applied
				// locally. A quantity of 0 (removal), which changeQuantity has already taken out of
				// the cart, re-renders the list.
				if (payload == null) {
					final Product cartProduct = CartManager.findCartItem(product.getProductId());
					// A product that is no longer found keeps its old quantity, but the price
					// label and totals are still refreshed.
					if (cartProduct != null && quantity != 0) {
						cartProduct.setQuantity(quantity);
					}
					else if (quantity == 0) {
						renderCart(true, true, null);
						return;
					}
					if (null != priceLabel) {
						priceLabel.setText(product.getLineTotal());
					}
					updateTotalsFromResponse(null);
				}
				else {
					applyCartResponse(payload);
				}

			}
		};
		// Falls back to a local update when the backend does not implement quantity changes.
		final ApiErrorListener2 failure = new ApiErrorListener2() {
			@Override
			public void onVolleyError(final VolleyError error) {
				ToastUtils.showMessage(error.toString());
				hideProgressView();
			}

			@Override
			public void onApiError(final ApiError error) {
				ApiRequestFactory.logPayload(error, "updateCartError");
				// INTERNAL_ERROR with a "Method not implemented" message turns on the app-wide
				// localCartOnly flag, so while it stays set, later quantity changes take the local
				// branch below instead of calling the server.
				if (null != error.getErrorCode() && error.getErrorCode().equals("INTERNAL_ERROR")
						&& null != error.getErrorMessage() && error.getErrorMessage().startsWith("Method not implemented")) {
					CalvaFenApplication.getInstance().localCartOnly = true;
					CartManager.updateQuantity(product, quantity);
					reloadCart();
				}
				else if (null != error.getErrorCode() && error.getErrorCode().equals("PRODUCT_UNAVAILABLE")) {
					CartManager.updateQuantity(product, quantity);
					reloadCart();
				}
				else {
					ToastUtils.showMessage(error.getErrorMessage());
					hideProgressView();
				}
			}
		};
		logger.debug("Product quantity changed: " + product.getProductIdFallback() + " " + quantity);

		// Local path: the quantity is changed in CartManager without a quantity request. An
		// emptied cart is rendered, which shows the empty message and finishes; otherwise
		// reloadCart syncs with the server when the config or applied coupons require it.
		if (CalvaFenApplication.getInstance().localCartOnly == true || getMobileConfig().prepareOrderOnly() == true) {
			CartManager.updateQuantity(product, quantity);
			if (null == CartManager.getCartItems() || CartManager.getCartItems().isEmpty() == true) {
				renderCart(true, true, null);
			}
			else {
				reloadCart();
			}
			return;
		}
		// Remote path: progress stays visible until the success or failure handler above hides it.
		showDefaultProgress();
		CartManager.changeQuantity(product, quantity, true, success, failure);
	}

	/**
	 * Removal is a quantity change to 0 with no price label, and updateQuantity's success handler
	 * turns it into a full re-render.
	 */
	private void removeFromCart(final Product product) {
		logger.debug("Remove from cart clicked: " + product.getProductIdFallback());
		updateQuantity(product, 0, null);
	}

	/**
	 * Builds a styled entry view for one new coupon code. Applying the code turns this same view
	 * into an applied row, and showCouponApplied adds a fresh entry view below it.
	 */
	private View createCouponView() {
		final ViewGroup couponView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_checkout_coupon, null);
		MobileConfigManager.getInstance().getStyler().applyStyles(couponView);
		final EditText couponText = (EditText) couponView.findViewById(R.id.et_coupon);
		couponView.findViewById(R.id.btn_apply_coupon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (null == couponText.getText() || couponText.getText().toString().isEmpty()) {
					ToastUtils.showMessage(getResources().getString(R.string.ui_checkout_coupon_code_empty));
					return;
				}
				// A code of only spaces passes the empty check above but trims to an empty string,
				// and it is dropped without a message.
				String couponCode = couponText.getText().toString().trim();
				if (null == couponCode || couponCode.toString() == null || couponCode.toString().isEmpty() == true) {
					return;
				}
				// The code goes into CartManager before the request because updateCart builds its
				// payload from CartManager's coupon list; applyCoupon removes it again if the
				// request fails.
				CartManager.addCouponCode(couponCode);
				applyCoupon(couponView, couponCode);
			}
		});
		return couponView;
	}

	/**
	 * Renders locally with no request when the config has neither sync-cart nor prepare-cart and
	 * no coupon or one-time promo is applied. In every other case the cart goes to the server
	 * through updateCart, and a returned cart is applied.
	 */
	private void reloadCart() {
		boolean hasCoupon = ((CartManager.getCouponCodes().isEmpty() && CartManager.getOneTimePromoCodes().isEmpty())) ? false : true;
		if (MobileConfigManager.getInstance().getConfig().hasSyncCart() == false
				&& MobileConfigManager.getInstance().getConfig().hasPrepareCart() == false && hasCoupon == false) {
			hideProgressView();
			renderCart(true, true, null);
			return;
		}
		showDefaultProgress();
		updateCart(new Listener<CartResponse>() {

			@Override
			public void onResponse(final CartResponse payload) {
				applyCartResponse(payload);
				hideProgressView();
			}
		}, new ApiCallback() {

			@Override
			public void onSuccess(final ApiError error) {
				if ((null == error.getErrorCode() || error.getErrorCode().isEmpty() == true)
						&& null != error.getCartItems()) {
					CartManager.updateCartItems(error.getCartItems());
					renderCart(false, true, null);
				}
				ToastUtils.showMessage(error.getErrorMessage());
				hideProgressView();
			}

			@Override
			public void onFailure() {
				hideProgressView();
			}
		});
	}

	/**
	 * Sends the cart, which now includes couponCode, through updateCart. On success the entry view
	 * becomes an applied row before the returned cart is applied; on an error response or failure
	 * the code is taken back out of CartManager.
	 */
	private void applyCoupon(final View couponView, final String couponCode) {
		updateCart(new Listener<CartResponse>() {

			@Override
			public void onResponse(final CartResponse payload) {
				showCouponApplied(couponView, couponCode, true, false);
				applyCartResponse(payload);
			}
		}, new ApiCallback() {

			@Override
			public void onSuccess(final ApiError error) {
				// This runs after updateCart's own error handling; this handler also removes the
				// rejected code and clears the entry field for another attempt.
				CartManager.removeCouponCode(couponCode);
				if ((null == error.getErrorCode() || error.getErrorCode().isEmpty() == true)
						&& null != error.getCartItems()) {
					CartManager.updateCartItems(error.getCartItems());
					renderCart(false, true, null);
				}
				ToastUtils.showMessage(error.getErrorMessage());
				final EditText couponTextEntry = (EditText) couponView.findViewById(R.id.et_coupon);
				couponTextEntry.setText("");
			}

			@Override
			public void onFailure() {
				CartManager.removeCouponCode(couponCode);
			}
		});
	}

	/**
	 * Switches a coupon view from its entry frame to its applied frame and shows the code.
	 * addNewCouponView appends another entry view, which is used after a fresh apply but not for
	 * rows rebuilt in onCreate.
	 */
	private void showCouponApplied(final View couponView, final String couponCode, final boolean addNewCouponView,
			final boolean isOneTimePromo) {
		final TextView couponText = (TextView) couponView.findViewById(R.id.tv_coupon);
		couponText.setText(couponCode);
		couponView.findViewById(R.id.coupon_applied_frame).setVisibility(View.VISIBLE);
		couponView.findViewById(R.id.coupon_frame).setVisibility(View.GONE);
		if (addNewCouponView) {
			View newCouponView = createCouponView();
			ViewStyler.applyBottomMargin(newCouponView, CartActivity.this);
			promotionsList.addView(newCouponView);
		}
		couponView.findViewById(R.id.btn_discard_coupon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Discarding removes the code from the one-time promo list or the coupon list, as
				// the row was created, and sends the updated cart to the server.
				if (isOneTimePromo) {
					CartManager.removeOneTimePromoCode(couponCode);
				}
				else {
					CartManager.removeCouponCode(couponCode);
				}
				updateCart(new Listener<CartResponse>() {

					@Override
					public void onResponse(final CartResponse payload) {
						applyCartResponse(payload);
					}
				}, new ApiCallback() {
					@Override
					public void onSuccess(final ApiError error) {
						if ((null == error.getErrorCode() || error.getErrorCode().isEmpty() == true)
								&& null != error.getCartItems()) {
							CartManager.updateCartItems(error.getCartItems());
							renderCart(false, true, null);
						}
						ToastUtils.showMessage(error.getErrorMessage());
					}

					@Override
					public void onFailure() {
					}
				});
				// The row is hidden right away, without waiting for the update request to finish.
				couponView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Replaces CartManager's items with the response's list, stores the response, syncs item IDs
	 * and applies price adjustments, in that order, before the totals read them. renderCart then
	 * gets displayTotals false together with the payload, so it does not overwrite the totals set
	 * here.
	 */
	private void applyCartResponse(final CartResponse payload) {
		CartManager.updateCartItems(payload.getCartItemList());
		CartManager.setCartResponse(payload);
		CartManager.syncCartItemIds();
		CartManager.applyPriceAdjustments(payload.getProductPriceAdjustments());
		updateTotalsFromResponse(payload);
		renderCart(false, false, payload);
	}

	/**
	 * Builds a coupon row already in its applied state, with no extra entry view; isOneTimePromo
	 * chooses which CartManager list the discard button removes from.
	 */
	private View createCouponRow(final String couponCode, final boolean isOneTimePromo) {
		final ViewGroup couponView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_checkout_coupon, null);
		showCouponApplied(couponView, couponCode, false, isOneTimePromo);
		return couponView;
	}

	/**
	 * Toggles the gift-message selection kept in GiftMessageManager: it swaps the checkbox image
	 * between its two URLs and shows or hides the message layout to match the new state.
	 */
	private class GiftImageToggleListener implements OnClickListener {

		private NetworkImageView giftImage;
		private View messageLayout;

		GiftImageToggleListener(final NetworkImageView image, final View messageLayout) {
			giftImage = image;
			this.messageLayout = messageLayout;
		}

		@Override
		public void onClick(final View v) {
			if (GiftMessageManager.getInstance().isSelected()) {
				giftImage.setImageUrl(GiftMessageManager.getInstance().getGiftData().getCheckBox(), ApiClient.getImageLoader());

				GiftMessageManager.getInstance().setSelected(false);
				messageLayout.setVisibility(View.GONE);
			}
			else {
				giftImage.setImageUrl(GiftMessageManager.getInstance().getGiftData().getCheckBoxSelected(), ApiClient.getImageLoader());
				GiftMessageManager.getInstance().setSelected(true);
				messageLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the gifting section from GiftMessageManager's gift data. Each part appears only when
	 * its data is present, and when gifting is already selected, the message area is pre-filled
	 * with the stored message.
	 */
	private View createGiftingView() {
		final ViewGroup giftingView = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_checkout_gifting, null);
		MobileConfigManager.getInstance().getStyler().applyStyles(giftingView);

		final GiftMessageData giftData = GiftMessageManager.getInstance().getGiftData();

		if (null != giftData.getGiftTitle()) {
			TextView giftTitle = (TextView) giftingView.findViewById(R.id.gift_title);
			giftTitle.setText(giftData.getGiftTitle());
		}

		if (null != giftData.getGiftSubTitle()) {
			TextView giftCheckMessage = (TextView) giftingView.findViewById(R.id.gift_check_message);
			giftCheckMessage.setText(giftData.getGiftSubTitle());

			final NetworkImageView giftCheckImage = (NetworkImageView) giftingView.findViewById(R.id.gift_check_image);
			// The checkbox toggle is wired only when the subtitle and both checkbox image URLs are
			// present.
			if (null != giftData.getCheckBox() && null != giftData.getCheckBoxSelected()) {
				final View messageLayout = giftingView.findViewById(R.id.layout_message);

				if (GiftMessageManager.getInstance().isSelected()) {
					giftCheckImage.setImageUrl(giftData.getCheckBoxSelected(), ApiClient.getImageLoader());

					messageLayout.setVisibility(View.VISIBLE);

					EditText messageArea = (EditText) giftingView.findViewById(R.id.message_area);
					messageArea.setText(GiftMessageManager.getMessage());
				}
				else {
					giftCheckImage.setImageUrl(giftData.getCheckBox(), ApiClient.getImageLoader());
				}
				final OnClickListener listener = new GiftImageToggleListener(giftCheckImage, messageLayout);
				giftCheckImage.setOnClickListener(listener);
			}
		}

		if (null != giftData.getGiftMessageLength()) {
			final TextView messageLength = (TextView) giftingView.findViewById(R.id.message_length);
			final EditText messageArea = (EditText) giftingView.findViewById(R.id.message_area);
			messageArea.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					// Text beyond the limit does not update the counter or giftMessage. With a
					// limit of 200, typing 150 characters shows "150/200", and at 201 characters
					// both the counter and giftMessage keep the last value that fit.
					if (messageArea.length() <= giftData.getGiftMessageLength().intValue()) {
						messageLength.setText(messageArea.length() + "/" + giftData.getGiftMessageLength().toString());
						giftMessage = messageArea.getText().toString();
					}
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				}

				@Override
				public void afterTextChanged(final Editable s) {
				}

			});
		}

		return giftingView;
	}

	/**
	 * Builds a read-only product row that shows title, promo title, line total, image, color and
	 * size from the product JSON, and either one price or a sale price with a struck-through list
	 * price. The cart controls are hidden; createCartItemView builds on this row and shows them
	 * again.
	 */
	public static ViewGroup createProductRow(final Product product, Activity activity) {
		final ViewGroup productRowView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.list_item_product_cart,
				null);
		MobileConfigManager.getInstance().getStyler().applyStyles(productRowView);
		final TextView productTitle = (TextView) productRowView.findViewById(R.id.title);
		productTitle.setText(product.getTitle());
		TextView tvPromoTitle = (TextView) productRowView.findViewById(R.id.promo_title);
		if (product.getActivePromotionTitle().isPresent() == true) {
			tvPromoTitle.setVisibility(View.VISIBLE);
			tvPromoTitle.setText((CharSequence) product.getActivePromotionTitle().get());
		}
		else {
			tvPromoTitle.setVisibility(View.GONE);
		}

		final TextView productPrice = (TextView) productRowView.findViewById(R.id.price);
		productPrice.setText(product.getLineTotal());
		final NetworkImageView productImage = (NetworkImageView) productRowView.findViewById(R.id.image);
		productImage.setImageUrl(product.getImageUrl(), ApiClient.getImageLoader());
		final JSONObject json = product.getJson();
		final TextView itemInfoLineColor = (TextView) productRowView.findViewById(R.id.variant_info_color);
		final TextView itemInfoLineSize = (TextView) productRowView.findViewById(R.id.variant_info_size);
		// Color and size come from the "Color" and "Size" keys of the product JSON, and each line
		// is hidden when its key is absent.
		if (json.has("Color")) {
			itemInfoLineColor.setText(activity.getResources().getString(R.string.view_product_color_label,
					json.optString("Color")));
		}
		else {
			itemInfoLineColor.setVisibility(View.GONE);
		}
		if (json.has("Size")) {
			itemInfoLineSize
					.setText(activity.getResources().getString(R.string.view_product_size_label, json.optString("Size")));
		}
		else {
			itemInfoLineSize.setVisibility(View.GONE);
		}

		final TextView listPriceText = (TextView) productRowView.findViewById(R.id.list_price);
		final TextView salesPriceText = (TextView) productRowView.findViewById(R.id.sales_price);

		// When the price equals the list price, only the list price view is used, holding the
		// formatted price; otherwise the sale price is shown and the list price is styled as
		// strikethrough.
		if (product.getPrice() == product.getListPriceValue()) {
			salesPriceText.setVisibility(View.GONE);
			listPriceText.setText(product.getFormattedPrice());
		}
		else {
			LayoutTextModel layoutTextModel = new LayoutTextModel();
			layoutTextModel.setType(Type.STRIKETHROUGH.name());
			salesPriceText.setText(product.getFormattedPrice());
			listPriceText.setText(product.getFormattedListPrice());
			ViewStyler.applyLayoutText(activity.getAssets(), listPriceText, layoutTextModel);
		}

		final TextView quantityText = (TextView) productRowView.findViewById(R.id.qty);

		quantityText.setText(activity.getResources().getString(R.string.QTY) + " " + product.getQuantity());
		// The promo title is hidden here even when it was set above; createCartItemView makes it
		// visible again along with the editing controls.
		productRowView.findViewById(R.id.remove).setVisibility(View.GONE);
		productRowView.findViewById(R.id.promo_title).setVisibility(View.GONE);
		productRowView.findViewById(R.id.qty_holder).setVisibility(View.GONE);
		productRowView.findViewById(R.id.spinner).setVisibility(View.GONE);
		productRowView.findViewById(R.id.et_item_count_more_than_10).setVisibility(View.GONE);
		return productRowView;

	}

	/**
	 * Extends the read-only row with cart controls: optional gift icon, per-item error text,
	 * brand, an image that opens product detail, a quantity spinner and a remove button.
	 */
	private View createCartItemView(final Product product) {
		final ViewGroup productRowView = createProductRow(product, this);
		productRowView.findViewById(R.id.remove).setVisibility(View.VISIBLE);
		productRowView.findViewById(R.id.promo_title).setVisibility(View.VISIBLE);
		productRowView.findViewById(R.id.qty_holder).setVisibility(View.VISIBLE);
		productRowView.findViewById(R.id.spinner).setVisibility(View.VISIBLE);
		productRowView.findViewById(R.id.et_item_count_more_than_10).setVisibility(View.VISIBLE);

		// The gift frame appears only when gifting is enabled, the gift data has a gift box, and
		// there is a product gift message or a gift icon; the icon reflects whether
		// ProductsManager marks this product as a gift.
		if (MobileConfigManager.getInstance().getConfig().enableGifting()) {
			final GiftMessageData giftData = GiftMessageManager.getInstance().getGiftData();
			if (null != giftData.getHasGiftBox()
					&& giftData.getHasGiftBox() == true
					&& (null != giftData.getProductGiftMessage() || null != giftData.getGiftIcon())) {
				productRowView.findViewById(R.id.gift_frame).setVisibility(View.VISIBLE);
				final NetworkImageView giftImageIcon = (NetworkImageView) productRowView.findViewById(R.id.gift_icon);
				if (ProductsManager.getInstance().isGiftProduct(product.getProductIdFallback())) {
					giftImageIcon.setImageUrl(giftData.getGiftIconSelected(), ApiClient.getImageLoader());
				}
				else {
					giftImageIcon.setImageUrl(giftData.getGiftIcon(), ApiClient.getImageLoader());
				}
				final OnClickListener listener = new GiftIconClickListener(product, giftImageIcon);
				giftImageIcon.setOnClickListener(listener);
				if (null != giftData.getGiftTitle()) {
					TextView giftMessageTxt = (TextView) productRowView.findViewById(R.id.gift_message);
					giftMessageTxt.setText(giftData.getProductGiftMessage());
				}
			}
		}
		final TextView errorMessageText = (TextView) productRowView.findViewById(R.id.error_message);
		// Errors are looked up by the product's fallback ID, the same key the hybrid backend
		// checkout stored them under.
		if (errorMessages.containsKey(product.getProductIdFallback()) == true) {
			errorMessageText.setText(errorMessages.get(product.getProductIdFallback()));
			errorMessageText.setVisibility(View.VISIBLE);
		}
		else {
			errorMessageText.setVisibility(View.GONE);
		}

		if (getMobileConfig().showsBrandInCart() && null != product.getBrandOptional() && product.getBrandOptional().isPresent()) {
			final TextView productBrand = (TextView) productRowView.findViewById(R.id.brand_name);
			productBrand.setText((CharSequence) product.getBrandOptional().get());
			productRowView.findViewById(R.id.brand_name).setVisibility(View.VISIBLE);
		}

		final TextView productPrice = (TextView) productRowView.findViewById(R.id.price);
		final NetworkImageView productImage = (NetworkImageView) productRowView.findViewById(R.id.image);
		productImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				openProductDetail(product);
			}
		});

		// The spinner lists quantities from 1 to the configured maximum; with a maximum of 10 the
		// entries are "1" to "10", and a quantity of 3 selects position 2.
		int maxCount = getMobileConfig().getMaxProductCount();
		String str[] = new String[maxCount];
		for (int i = 0; i < maxCount; i++) {
			str[i] = String.valueOf(i + 1);
		}
		Spinner spinner = (Spinner) productRowView.findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new CartSpinnerAdapter<String>(this, R.layout.cart_spinner_item, str);
		spinner.setAdapter(adapter);
		final TextView productQty = (TextView) productRowView.findViewById(R.id.qty);
		productQty.setText(getResources().getString(R.string.QTY) + " " + product.getQuantity());
		final EditText itemCountMoreThanTen = (EditText) productRowView.findViewById(R.id.et_item_count_more_than_10);
		spinner.setVisibility(View.VISIBLE);
		itemCountMoreThanTen.setVisibility(View.GONE);
		spinner.setSelection(product.getQuantity() - 1);
		productQty.setText(getResources().getString(R.string.QTY) + " " + product.getQuantity());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int quantity = position + 1;
				// Choosing position 4 means quantity 5. The comparison skips a request when the
				// spinner reports the quantity that is already set, such as the selection made
				// above.
				if (product.getQuantity() != quantity) {
					updateQuantity(product, quantity, productPrice);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final TextView removeButton = (TextView) productRowView.findViewById(R.id.remove);
		removeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				logger.debug("Clicked on remove button for " + product.getProductIdFallback());
				removeFromCart(product);
			}
		});
		return productRowView;
	}

	/**
	 * Backs the quantity spinner with cart_spinner_item rows; getView clears the text of each
	 * returned view's tv_cart_spinner field.
	 */
	private class CartSpinnerAdapter<T> extends ArrayAdapter<String> {

		public CartSpinnerAdapter(Context context, int resource, String[] objects) {
			super(context, resource, objects);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tvView = (TextView) v.findViewById(R.id.tv_cart_spinner);
			tvView.setText("");
			return v;
		}
	}

	/**
	 * Toggles whether ProductsManager marks this product as a gift, keyed by its fallback ID, and
	 * swaps the icon between the plain and selected gift icons.
	 */
	private class GiftIconClickListener implements OnClickListener {
		private NetworkImageView iconView;
		private Product item;

		GiftIconClickListener(final Product item, final NetworkImageView image) {
			iconView = image;
			this.item = item;
		}

		@Override
		public void onClick(final View v) {
			if (ProductsManager.getInstance().isGiftProduct(item.getProductIdFallback())) {
				iconView.setImageUrl(GiftMessageManager.getInstance().getGiftData().getGiftIcon(),
						ApiClient.getImageLoader());
				ProductsManager.getInstance().removeGiftProduct(item.getProductIdFallback());
			}
			else {
				iconView.setImageUrl(GiftMessageManager.getInstance().getGiftData().getGiftIconSelected(),
						ApiClient.getImageLoader());
				ProductsManager.getInstance().addGiftProduct(item.getProductIdFallback());
			}
		}
	}

	/**
	 * Sends the whole local cart without a cart ID, with store ID, customer, coupons, promos, gift
	 * cards, gift message and installation ID, for the current session. A response hides progress
	 * and goes to success. An error response updates CartManager and the list when it has no error
	 * code but has cart items, then shows its message. A transport failure shows a generic error
	 * and calls failure.onFailure.
	 */
	private void prepareCart(final Response.Listener<CartResponse> success, final ApiCallback failure) {
		final PrepareCartRequest payload = new PrepareCartRequest(null,
				com.google.common.base.Optional.fromNullable(CartManager.storeId), CalvaFenApplication
						.getInstance().getCustomerIdHolder(), CartManager.getCartItems(), null,
				CartManager.getCouponCodes(), CartManager.getOneTimePromoCodes(), CartManager.getGiftCards(), null,
				com.google.common.base.Optional.fromNullable(GiftMessageManager.getMessage()), com.google.common.base.Optional.fromNullable(CalvaFenApplication
						.getInstance().getInstallationId()));
		showDefaultProgress();
		// The handle is kept so that onStop can cancel this request.
		pendingPrepareRequest = ApiRequestFactory.prepareCartForSession(CartManager.getOptionalSessionId(),
				CalvaFenApplication
						.getInstance().getCustomerIdHolder(), payload, new Response.Listener<CartResponse>() {
					@Override
					public void onResponse(final CartResponse response) {
						ApiRequestFactory.logPayload(response, "prepareCartResponse");
						hideProgressView();
						success.onResponse(response);
					}
				}, new ApiCallback() {
					@Override
					public void onSuccess(final ApiError error) {
						ApiRequestFactory.logPayload(error, "prepareCartError");
						if ((null == error.getErrorCode() || error.getErrorCode().isEmpty() == true)
								&& null != error.getCartItems()) {
							CartManager.updateCartItems(error.getCartItems());
							renderCart(false, true, null);
						}
						hideProgressView();
						ToastUtils.showMessage(error.getErrorMessage());
					}

					@Override
					public void onFailure() {
						hideProgressView();
						ToastUtils.showGenericErrorIn(getApplicationContext());
						failure.onFailure();
					}
				});
	}

	/**
	 * The banner needs the feature flag and non-empty text, and a guest-only config also hides it
	 * from logged-in users; for example, a guest-only config with a logged-in user gives false.
	 */
	private boolean isBannerVisible() {
		return getMobileConfig().hasCartBanner() && !getMobileConfig().getCartBannerText().isEmpty()
				&& (!getMobileConfig().isGuestOnly() || !SessionManager.isLoggedIn());
	}

	/**
	 * Sends the cart with the cart ID from the stored CartResponse, so CartManager must already
	 * hold a response. The response refreshes the totals and gift card balances before the
	 * caller's success listener runs.
	 */
	private boolean updateCart(final Listener<CartResponse> success, final ApiCallback failure) {
		showDefaultProgress();
		final PrepareCartRequest cart = new PrepareCartRequest(com.google.common.base.Optional.fromNullable(CartManager
				.getCartResponse().getCartId()), com.google.common.base.Optional.fromNullable(CartManager.storeId),
				CalvaFenApplication
						.getInstance().getCustomerIdHolder(), CartManager.getCartItems(), null,
				CartManager.getCouponCodes(), CartManager.getOneTimePromoCodes(), CartManager.getGiftCards(), null,
				com.google.common.base.Optional.fromNullable(GiftMessageManager.getMessage()), com.google.common.base.Optional.fromNullable(CalvaFenApplication
						.getInstance().getInstallationId()));
		// the response of cart sync is cart response model
		pendingCartRequest = ApiRequestFactory.prepareCart(cart, new Listener<CartResponse>() {
			@Override
			public void onResponse(final CartResponse payload) {
				updateTotalsFromResponse(payload);
				CartManager.applyGiftCardBalances(payload);
				hideProgressView();
				success.onResponse(payload);
			}
		}, new ApiCallback() {
			@Override
			public void onSuccess(final ApiError error) {
				if ((null == error.getErrorCode() || error.getErrorCode().isEmpty() == true)
						&& null != error.getCartItems()) {
					CartManager.updateCartItems(error.getCartItems());
					renderCart(false, true, null);
				}
				hideProgressView();
				ToastUtils.showMessage(error.getErrorMessage());
				// The caller's callback runs after this handler has already updated the items,
				// hidden progress and shown the message.
				failure.onSuccess(error);
			}

			@Override
			public void onFailure() {
				hideProgressView();
				ToastUtils.showGenericErrorIn(getApplicationContext());
				failure.onFailure();
			}
		});
		return true;
	}

	/**
	 * Stores the payload's session as the store ID and keeps the payload in CartManager. When the
	 * payload is null or has no cart ID, the products total comes from CartManager's subtotal;
	 * otherwise the subtotal and discount come from the payload. An empty or null cart leaves the
	 * totals view untouched.
	 */
	private void updateTotalsFromResponse(final CartResponse payload) {
		final List<Product> products = CartManager.getCartItems();
		if (payload != null) {
			CartManager.storeId = payload.getSession();
			CartManager.setCartResponse(payload);
		}
		if (products != null && !products.isEmpty()) {
			Currency currency = products.get(0).getCurrency();
			totalsView.hideGiftCard();
			if (null == payload || null == payload.getCartId() || payload.getCartId().isEmpty()) {
				totalsView.setProductsTotal(CartManager.getSubtotal(), currency);
			}
			else {
				totalsView.setProductsTotal(payload.getSubTotal(), currency);
				totalsView.setDiscountsTotal(payload.getDiscount(), currency);
			}
		}
	}

	/**
	 * The title of the page.
	 */
	@Override
	protected String getActionBarTitle() {
		return getString(R.string.ui_checkout_cart_title);
	}

	@Override
	protected String getScreenName() {
		return "CART";
	}

	/**
	 * Refreshes the cart when returning to this screen, syncing the web cart after a web checkout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Dollar rewards and the applied reward amount are reset on every resume, including the
		// first one.
		CartManager.setDollarRewards(new ArrayList<>());
		CartManager.setRewardApplied(BigDecimal.ZERO);
		// The first resume after onCreate skips this block because onCreate has already rendered
		// the cart.
		if (paused == true) {
			paused = false;
			if (!isBannerVisible()) {
				cartBannerArea.setVisibility(View.GONE);
			}
			else {
				cartBannerArea.setVisibility(View.VISIBLE);
			}
			if (returningFromWebCheckout == true) {
				// Pending cookies from the web checkout are sent with the stored cookies to fetch
				// the cart as the web session left it.
				if (CartManager.getPendingCookies().isEmpty() == false) {
					showDefaultProgress();
					ApiRequestFactory.getWebCart(new GetWebCartRequest(
							CartManager.getPendingCookies(), CartManager.getCookies()),
							new Response.Listener<GetWebCartResponse>() {
								@Override
								public void onResponse(final GetWebCartResponse response) {
									// UNDETERMINED empties the cart, and RETRIEVED replaces it
									// with the returned list. With UNDETERMINED and a null list,
									// the branch below calls renderCart on the emptied cart, which
									// then shows the empty message and finishes.
									if (null != response.getCartState()
											&& response.getCartState().equals("UNDETERMINED") == true) {
										CartManager.updateCartItems(new LinkedList<Product>());
									}
									else if (null != response.getCartState()
											&& response.getCartState().equals("RETRIEVED") == true) {
										CartManager.updateCartItems(response.getProductList());
									}
									// A null or non-empty product list re-renders the current
									// cart. An empty returned list shows the
									// cart-updated-with-none message and closes the screen.
									if (null == response.getProductList() || response.getProductList().isEmpty() == false) {
										ToastUtils.showMessageRes(R.string.ui_checkout_cart_updated_msg);
										renderCart(false, true, null);
										hideProgressView();
									}
									else {
										hideProgressView();
										ToastUtils.showMessageRes(R.string.ui_checkout_cart_updated_with_none_msg);
										finish();
									}
								}
							}, new ApiErrorListener2() {
								@Override
								public void onVolleyError(final VolleyError error) {
									ToastUtils.showMessageRes(R.string.ui_checkout_error_updating_cart);
									hideProgressView();
								}

								@Override
								public void onApiError(final ApiError payload) {
									ToastUtils.showMessageRes(R.string.ui_checkout_error_updating_cart);
									hideProgressView();
								}
							});
				}
				else {
					// Without pending cookies the cart is only drawn again from local data.
					renderCart(false, false, null);
				}
			}
			else {
				renderCart(false, false, null);
			}
		}
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
		if (null != giftMessage) {
			// Stores the typed gift message so it outlives this screen.
			GiftMessageManager.setMessage(giftMessage);
		}
	}

	@Override
	protected void onStop() {
		paused = true;
		super.onStop();
		// Cancels the prepare-cart and update-cart requests so their callbacks do not update this
		// screen after it stops.
		ApiClient.cancelRequests(pendingPrepareRequest);
		ApiClient.cancelRequests(pendingCartRequest);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 1 comes from sign-in, 2 from sign-up, 1001 from the wallet flow and 1003
		// from the Android Pay fragment's connection resolution; any other code goes to the
		// superclass.
		switch (requestCode) {
			case 1:
				final MobileConfig config = MobileConfigManager.getInstance().getConfig();
				switch (config.getCheckoutType()) {
					case NATIVE_LOGIN_HYBRID_BACKEND:
						if (resultCode == 1) {
							startHybridBackendCheckout();
						}
						break;
					default:
						// From sign-in, result 1 opens PlaceOrderActivity, 3 opens guest checkout,
						// and 2 opens sign-up with request code 2, whose RESULT_OK also leads to
						// PlaceOrderActivity.
						if (resultCode == 1) {
							startActivity(new Intent(this, PlaceOrderActivity.class));
						}
						else if (resultCode == 3) {
							startActivity(GuestCheckoutActivity.createIntent(this));
						}
						else if (resultCode == 2) {
							startActivityForResult(new Intent(this, MerchantSignUpActivity.class), 2);
						}
						break;
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					startActivity(new Intent(this, PlaceOrderActivity.class));
				}
				break;
			case 1001:// wallet request code
				switch (resultCode) {
					case Activity.RESULT_OK:
						final MaskedWallet maskedWallet = data
								.getParcelableExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET");
						startActivity(WalletConfirmationActivity.createIntent(this, maskedWallet));
						// Logs the first line of the buyer's shipping address from the masked
						// wallet.
						logger.info(maskedWallet.getBuyerShippingAddress().getAddress1());
						break;
					case Activity.RESULT_CANCELED:
						// No need for any special action. User canceled the flow.
						break;
					default:
						ToastUtils.showMessageRes(R.string.ui_product_detail_no_google_wallet_msg);
						// Any result other than OK or canceled shows the no-wallet message and
						// removes the wallet area.
						hideWalletBuyArea();
						break;

				}
				break;
			case 1003:// the Android Pay fragment's connection resolution
				final AndroidPayFragment walletFragment = (AndroidPayFragment) getSupportFragmentManager().findFragmentById(
						R.id.wallet_instant_buy_area);
				if (null != walletFragment) {
					walletFragment.onActivityResult(requestCode, resultCode, data);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
