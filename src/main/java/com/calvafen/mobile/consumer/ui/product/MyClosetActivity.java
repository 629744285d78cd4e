/*
 * Shows the products in the signed-in user's closet as a grid, or sends a signed-out user to the
 * sign-in screen and finishes. Loading takes two requests in a row: the closet request yields
 * product ids, and then those ids are fetched as products and added to the grid. loading stays
 * true from the closet request until the products arrive or a closet step fails. onStop cancels
 * both requests and records that flag, so onStart can restart from the closet request.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MyClosetProduct;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.MyClosetResponse;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.views.GridViewGroup;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the products in the signed-in user's closet.
 *
 */
public class MyClosetActivity extends AbstractStyledActivity {
	private static final CalvaFenLogger logger = new CalvaFenLogger(MyClosetActivity.class);
	private GridViewGroup productsGrid;
	private String productsRequest, closetRequest;
	private List<String> productIds;
	/**
	 * loading covers the whole two-step fetch; restartLoading carries that state from onStop to
	 * onStart.
	 */
	private boolean loading, restartLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!SessionManager.isLoggedIn()) {
			ToastUtils.showMessageRes(R.string.ui_login_must_login_err);
			//take to login
			startActivity(MerchantSignInActivity.createCheckoutOptsIntent(this, false));
			finish();
		} else {
			setContentView(R.layout.activity_product_multiple_products);
			productsGrid = (GridViewGroup) findViewById(R.id.products_area);
			fetchCloset();
		}
	}
	
	private void fetchCloset() {
		showDefaultProgress();// progress is shown while the closet is loading.
		loading = true;
		// An absent session token is sent as an empty string.
		closetRequest = ApiRequestFactory.getMyCloset(
				SessionManager.getToken().or(""), 
				AccountApi.getCustomerId().get(), 
				new Response.Listener<MyClosetResponse>() {
					@Override
					public void onResponse(MyClosetResponse response) {
						handleCloset(response);
					}
					public void handleCloset(MyClosetResponse closet) {
						// A null closet response ends loading with an empty grid; otherwise
						// loading stays true on into the products fetch.
						if(closet.getResponse()==null){
							logger.error("response returned is null while calling my closet");
							loading = false;
							hideProgressView();
						}else{
							productIds = extractProductIds(closet.getResponse());
							fetchProducts();
						}
					}
				}, new ApiErrorListener2() {
					// Both closet failure callbacks end loading and hide the progress, so onStop
					// will not schedule a retry.
					@Override
					public void onVolleyError(VolleyError error) {
						loading = false;
						hideProgressView();//hide progress on failure.
						logger.error(error.getMessage());
					}
					@Override
					public void onApiError(ApiError error) {
						loading = false;
						hideProgressView();//hide progress on failure.
						logger.error(error.getErrorMessage());
					}
				});
	}
	
	private void fetchProducts() {
		productsRequest = ApiRequestFactory.getProductsById(
			productIds,
			new Response.Listener<List<Product>>() {
				@Override
				public void onResponse(List<Product> products) {
					handleProducts(products);
				}
				public void handleProducts(List<Product> products) {
					// On success, loading ends only here, when the products arrive.
					loading = false;
					hideProgressView();
					showProducts(products);
				}
			}, new ApiErrorListener2(MyClosetActivity.this, "Get products"));
	}
	
	private void showProducts(List<Product> products) {
		for(final Product product : products) {
			// Cells use the closet layout from the mobile config rather than the default grid
			// cell.
			ProductSummaryGridView psgv = new ProductSummaryGridView(this, 
					MobileConfigManager.getInstance().getConfig().getClosetLayout());
			psgv.setProduct(product);

			psgv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(ProductDetailActivity.intentForProductJson(MyClosetActivity.this, product));
				}
			});

			productsGrid.addView(psgv);
		}
	}

	@Override
	protected void onStop() {
		ApiClient.cancelRequests(productsRequest);
		ApiClient.cancelRequests(closetRequest);
		// Records whether a fetch was cut off by the cancel above, so onStart can restart it.
		restartLoading = loading;
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts from the closet request, not from the products step, so the ids are read again.
		if(restartLoading) {
			restartLoading = false;
			fetchCloset();
		}
	}
	
	@Override
	protected String getScreenName()
	{
		return "PRODUCT_SEARCH";
	}
	
	/**
	 * Keeps the closet order, and duplicate ids are kept as they are.
	 */
	private List<String> extractProductIds(List<MyClosetProduct> products){
		List<String> productIds = new ArrayList<String>();
		for(MyClosetProduct product : products){
			productIds.add(product.getProductId());
		}
		return productIds;
	}
}
