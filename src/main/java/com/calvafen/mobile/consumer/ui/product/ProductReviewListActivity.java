/*
 * Lists all reviews of a product under its summary and a ratings histogram; tapping a review opens
 * it alone in ProductReviewActivity. createIntent puts the product JSON, the whole reviews
 * response as Gson JSON and an optional star color into the intent. parseIntent reads them back,
 * and the views are bound only when both the product and the reviews are present. When a star
 * color is given, it is applied to the histogram and to each review row.
 */
package com.calvafen.mobile.consumer.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.ProductReviewsResponse;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.views.ProductRatingsHistogramView;
import com.calvafen.mobile.consumer.views.ProductReviewView;
import com.calvafen.mobile.consumer.views.ProductSummaryView;
import com.woodcraft.android.R;

import org.json.JSONObject;

public class ProductReviewListActivity extends AbstractStyledActivity 
{
	private static final CalvaFenLogger logger = new CalvaFenLogger(ProductReviewListActivity.class);
	
	private static final String PRODUCT_JSON_KEY = qualify("productJson");
	private static final String STAR_COLOR_KEY = qualify("starColor");
	private static final String REVIEWS_JSON_KEY = qualify("reviewsJson");
	
	private Product product;
	private ProductReviewsResponse reviewsResponse;
	private Optional<Integer> starColor;
	private ProductSummaryView summaryView;
	private ProductRatingsHistogramView histogramView;
	private LinearLayout reviewsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// When parsing fails, no layout is set and no views are bound.
		if (parseIntent())
		{
			setContentView(R.layout.activity_product_review_list);
			findViews();
			bindProduct();
			bindRatings();
			bindReviews();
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
		
		this.reviewsResponse = getIntentExtra(REVIEWS_JSON_KEY, ProductReviewsResponse.class);
		if (reviewsResponse == null)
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
		histogramView = (ProductRatingsHistogramView) findViewById(R.id.ratings_histogram);
		reviewsList = (LinearLayout) findViewById(R.id.reviews_list);
	}
	
	private void bindProduct()
	{
		summaryView.setProduct(product);
		summaryView.setBuyButtonHidden(true);
	}
	
	private void bindRatings()
	{
		// Without ratings, the histogram gets neither a distribution nor a star color.
		if (reviewsResponse.getRatings().isPresent())
		{
			histogramView.setDistribution(reviewsResponse.getRatings().get());
			
			if (starColor.isPresent())
			{
				histogramView.setStarColor(starColor.get());
			}
		}
	}
	
	private void bindReviews()
	{
		// Adds one row per review, in response order; an empty review list leaves only the summary
		// and the histogram.
		for (final ProductReviewModel review : reviewsResponse.getReviews())
		{
			ProductReviewView reviewView = new ProductReviewView(this);
			if (starColor.isPresent())
			{
				reviewView.setStarColor(starColor.get());
			}
			
			reviewView.setReview(review);
			
			reviewView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Opens the full review with the same product and star color this list was
					// given.
					startActivity(
							ProductReviewActivity.createIntent(
									ProductReviewListActivity.this, 
									product, 
									review,
									starColor));
				}
			});
			
			reviewView.setBackgroundResource(R.drawable.shape_list_item);
			// Rows cut the text at 8 lines, while the single-review screen shows up to 999.
			reviewView.setMaxReviewTextLines(8);
			reviewView.setArrowVisibility(false);
			
			reviewsList.addView(reviewView);
		}
	}
	
	public static Intent createIntent(
			Activity activity,
			Product product,
			ProductReviewsResponse reviewsResponse,
			Optional<Integer> starColor)
	{
		Intent intent = new Intent(activity, ProductReviewListActivity.class);
		intent.putExtra(PRODUCT_JSON_KEY, product.getJson().toString());
		
		Gson gson = new Gson();
		// The whole response goes into the intent as Gson JSON, and getIntentExtra reads it back
		// as a ProductReviewsResponse.
		intent.putExtra(REVIEWS_JSON_KEY, gson.toJson(reviewsResponse));
		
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
