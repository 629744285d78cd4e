/*
 * Shows a grid of products for a list of ids passed in the intent, fetched in one request; tapping
 * a product opens its detail screen. onCreate reads the ids and starts the fetch. In onStop, the
 * pending request tag decides whether the fetch is marked for a retry in onStart. onResume reports
 * the ids to tracking.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.views.GridViewGroup;
import com.calvafen.mobile.consumer.views.ProductSummaryGridView;
import com.woodcraft.android.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a grid of products fetched by their ids.
 */
public class MultipleProductsActivity extends AbstractStyledActivity {
	private static final String EXTRA_PRODUCT_IDS = qualify("productsArray");

	private GridViewGroup productsGrid;
	private String productsRequest;
	private String[] productIds;
	private boolean productsRequestCancelled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without ids the activity finishes, and no layout is set and no fetch is made.
		if(readProductIds()) {
			setContentView(R.layout.activity_product_multiple_products);
			bindViews();
			fetchProducts();
		}
	}
	
	private boolean readProductIds() {
		productIds = getIntent().getStringArrayExtra(EXTRA_PRODUCT_IDS);
		if (productIds == null) {
			finishWithMessage("Missing product IDs intent key!");
		}
		return productIds != null;
	}
	
	private void bindViews() {
		productsGrid = (GridViewGroup) findViewById(R.id.products_area);
	}
	
	private void fetchProducts() {
		productsRequest = ApiRequestFactory.getProductsById(
			Arrays.asList(productIds),
			new Response.Listener<List<Product>>() {
			@Override
			public void onResponse(List<Product> products) {
				// Clearing the tag tells onStop the fetch has finished, so no refetch is
				// scheduled.
				productsRequest = null;
				handleProducts(products);
			}
			public void handleProducts(List<Product> products) {
				showProducts(products);
			}
			}, new ApiErrorListener2(MultipleProductsActivity.this, "Get products"));
	}
	
	private void showProducts(List<Product> products) {
		for(final Product product : products) {
			ProductSummaryGridView psgv = new ProductSummaryGridView(this);
			psgv.setProduct(product);
			
			psgv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Opens the detail screen for the tapped product.
					startActivity(ProductDetailActivity.intentForProductJson(MultipleProductsActivity.this, product));
				}
			});

			productsGrid.addView(psgv);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (productsRequestCancelled) {
			productsRequestCancelled = false;
			fetchProducts();
		}
	}

	@Override
	protected void onStop() {
		// The flag is set only when a fetch is still pending; because the request is cancelled
		// here, onStart fetches again.
		productsRequestCancelled = productsRequest != null;
		ApiClient.cancelRequests(productsRequest);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		// Joins the ids with commas and then drops the trailing comma: ids a and b give "a,b," and
		// then "a,b". An empty id array leaves an empty string.
		String productURLs = "";
		for (String productId : productIds) {
			productURLs = productURLs.concat(productId + ",");
		}
		if (productURLs.length() > 0) {
			productURLs = productURLs.substring(0, productURLs.length() - 1);
		}
		super.resumeTracking(productURLs, "s.param4");
	}
	
	@Override
	protected String getScreenName()
	{
		return "";
	}
	
	public static Intent createIntent(List<String> productIds, Context context) {
		 Intent i = new Intent(context, MultipleProductsActivity.class);
		 i.putExtra(EXTRA_PRODUCT_IDS, productIds.toArray(new String[productIds.size()]));
		 return i;
	}
}
