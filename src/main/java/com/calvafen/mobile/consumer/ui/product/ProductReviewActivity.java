/*
 * Shows one product review in full under a summary of its product, with the buy button hidden.
 * createIntent puts the product JSON, the review as Gson JSON and an optional star color into the
 * intent. onCreate unpacks them in parseIntent and binds the views only when both the product and
 * the review are present.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.views.ProductReviewView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;
import com.woodcraft.android.R;

import org.json.JSONObject;

public class ProductReviewActivity extends AbstractStyledActivity 
{
	private static final String PRODUCT_JSON_KEY = qualify("productJson");
	private static final String REVIEW_JSON_KEY = qualify("reviewJson");
	private static final String STAR_COLOR_KEY = qualify("starColor");
	
	private Product product;
	private ProductReviewModel review;
	/**
	 * Absent when the intent has no star color; the review view then keeps its own star color.
	 */
	private Optional<Integer> starColor;
	private ProductSummaryView summaryView;
	private ProductReviewView reviewView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// When parsing fails, no layout is set and no views are bound.
		if (parseIntent())
		{
			setContentView(R.layout.activity_product_review);
			findViews();
			bindProduct();
			bindReview();
		}
	}
	
	private boolean parseIntent()
	{
		JSONObject productJson = getIntentJsonObject(PRODUCT_JSON_KEY);
		if (productJson == null)
		{
			return false;
		}
		
		this.product = new Product(productJson);
		this.review = getIntentExtra(REVIEW_JSON_KEY, ProductReviewModel.class);
		if (this.review == null)
		{
			return false;
		}
		
		// set star color
		final int starColor = getIntent().getIntExtra(STAR_COLOR_KEY, -1);
		if (starColor != -1)
		{
			this.starColor = Optional.of(starColor);
		}
		else
		{
			this.starColor = Optional.absent();
		}
		
		return true;
	}
	
	private void findViews()
	{
		summaryView = (ProductSummaryView) findViewById(R.id.product_summary);
		reviewView = (ProductReviewView) findViewById(R.id.review);
	}
	
	private void bindProduct()
	{
		summaryView.setProduct(product);
		summaryView.setBuyButtonHidden(true);
	}
	
	private void bindReview()
	{
		reviewView.setReview(review);
		
		if (starColor.isPresent())
		{
			reviewView.setStarColor(starColor.get());
		}
		
		// A limit of 999 lines lets long review text show in full, unlike the list screen, which
		// cuts rows at 8 lines.
		reviewView.setMaxReviewTextLines(999);
		reviewView.setArrowVisibility(false);
	}
	
	public static Intent createIntent(
			Activity activity, 
			Product product, 
			ProductReviewModel review,
			Optional<Integer> starColor)
	{
		Intent intent = new Intent(activity, ProductReviewActivity.class);
		intent.putExtra(PRODUCT_JSON_KEY, product.getJson().toString());
		
		Gson gson = new Gson();
		// Gson turns the review into JSON so that getIntentExtra can read it back as a
		// ProductReviewModel.
		intent.putExtra(REVIEW_JSON_KEY, gson.toJson(review));
		
		if (starColor.isPresent())
		{
			intent.putExtra(
					STAR_COLOR_KEY,
					starColor.get());
		}
		
		return intent;
	}
	
	@Override
	protected String getScreenName()
	{
		return "PRODUCT_REVIEW";
	}
}
