/*
 * Shows the details of one promotion and lets the user use it now or bookmark it. onCreate reads
 * the promotion JSON from "promo_json", checking saved state first and then the arguments, and
 * parses it. If there is no JSON or it fails to parse, onCreate finishes the activity and leaves
 * the promotion null, and onCreateView then returns no view. When the promotion has one-time
 * codes, onCreate also requests one; handleResponse stores the result for the USE NOW button.
 * onCreateView fills in the views and wires the image, USE NOW and bookmark buttons, where the two
 * wishlist listeners swap each other in on every click.
 */
package com.calvafen.mobile.consumer.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OneTimePromoResponse;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.misc.ImageViewActivity;
import com.calvafen.mobile.consumer.ui.promotion.UseNowActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.AnalyticsTracker;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.woodcraft.android.R;

import org.json.JSONException;

public class PromotionDetailFragment extends AbstractBaseFragment
{
	/**
	 * Returned by getLogger, and used for the fatal messages logged before the activity is
	 * finished.
	 */
	private static final CalvaFenLogger LOG = new CalvaFenLogger(PromotionDetailFragment.class);

	/**
	 * Stays null when onCreate bails out, and onCreateView checks for exactly that null.
	 */
	private PromotionItem promotion;
	private Activity activity;
	private AnalyticsTracker tracker;
	/**
	 * Set only by handleResponse, so it stays null until the one-time promo request succeeds;
	 * before that, USE NOW sends no one-time extras.
	 */
	private String oneTimeCode;
	/**
	 * Kept together with oneTimeCode so USE NOW can also forward the code type and the store
	 * promotion code.
	 */
	private OneTimePromoResponse oneTimePromoResponse = null;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Captured once, then used both to finish on bad input and as the context for the intents
		// started from the click listeners.
		activity = getActivity();
		tracker = CalvaFenApplication.getInstance().getAdobeTracker();

		String promoJson = null;

		// Saved state is read before the arguments, so a "promo_json" restored there takes
		// precedence.
		if (null != savedInstanceState)
		{
			promoJson = savedInstanceState.getString("promo_json");
		}

		if (null == promoJson)
		{
			promoJson = getArguments().getString("promo_json");

			if (null == promoJson)
			{
				LOG.fatal("No promo json to render");
				activity.finish();
				return;
			}
		}

		// A malformed string throws JSONException, which is handled the same way as missing JSON:
		// the activity finishes and the promotion stays null.
		try
		{
			promotion = PromotionItem.parse(promoJson);
		}
		catch (JSONException e)
		{
			LOG.fatal("JSON invalid");
			activity.finish();
			return;
		}

		// Runs only when HasOneTimeCodes is non-zero; the progress indicator shown here is hidden
		// by handleResponse or by either error callback.
		if (promotion.hasOneTimeCodes())
		{
			showProgress();
			ApiRequestFactory.getOneTimePromo(
					promotion.getPromotionId(),
					new Response.Listener<OneTimePromoResponse>()
					{
						@Override
						public void onResponse(OneTimePromoResponse response)
						{
							handleResponse(response);
						}
					},
					new ApiErrorListener2()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// A transport-level failure only hides the progress indicator: no
							// message is shown and no code is stored.
							hideProgress();
						}

						@Override
						public void onApiError(ApiError error)
						{
							// An API-level error shows the server's message as a toast before
							// hiding the progress indicator.
							ToastUtils.showToast(
									getContext(),
									error.getErrorMessage());

							hideProgress();
						}
					}

			);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The activity is already finishing when no valid promotion could be read
		if (promotion == null)
			return null;

		View v = inflater.inflate(R.layout.fragment_promotion_detail, container, false);

		// Styles are applied to the whole inflated tree before the text and listeners below are
		// set.
		MobileConfigManager.getInstance().getStyler().applyStyles((ViewGroup) v);


		// POPULATE VIEWS

		((TextView) v.findViewById(R.id.promotion_detail_title)).setText(promotion.getTitle());
		((TextView) v.findViewById(R.id.promotion_detail_dates)).setText(promotion.getDateRangeText());
		((TextView) v.findViewById(R.id.description)).setText(promotion.getTermsConditions());
		((TextView) v.findViewById(R.id.channels)).setText(
				getResources().getString(R.string.ui_promotion_channels_label, promotion.getChannelsLabel(getActivity())));

		NetworkImageView image = (NetworkImageView) v.findViewById(R.id.promotion_detail_image);
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The full-size viewer gets the same URL as the inline image, which is the
				// placeholder when ImageURL1 is empty.
				Intent intent = ImageViewActivity.createIntent(activity, promotion.getImageUrl());
				activity.startActivity(intent);
			}
		});
		image.loadImage(promotion.getImageUrl(), ApiClient.getImageLoader());


		// ACTIONS


		// clicking USE NOW
		Button useNow = (Button) v.findViewById(R.id.use_now);
		useNow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The view-code event is tracked with the promotion id before UseNowActivity is
				// started.
				tracker.track(new TrackingEvent(EventType.PROMOTION, AnalyticsEvent.VIEW_CODE,
						promotion.getPromotionId()));

				Intent intent = new Intent(activity, UseNowActivity.class);
				intent.putExtra("promo_json", promotion.getJson().toString());
				// One-time extras are added only once a non-empty code has arrived; otherwise
				// UseNowActivity receives only promo_json.
				if(oneTimeCode != null && !oneTimeCode.isEmpty())
				{
					new com.google.gson.Gson().toJson(oneTimePromoResponse, OneTimePromoResponse.class);
					intent.putExtra("OneTimePromo", oneTimeCode);
					intent.putExtra("OneTimePromoType",oneTimePromoResponse.getCodeType());
					intent.putExtra("OneTimePromoStore",oneTimePromoResponse.getStorePromotionCode());
				}
				startActivity(intent);
			}
		});


		// showing bookmark button
		final CalvaFenApplication app = (CalvaFenApplication) activity.getApplication();
		Button bookmark = (Button) v.findViewById(R.id.use_later);
		// The icon and listener are chosen from the current saved state; each listener replaces
		// itself with the opposite one, so later taps toggle the bookmark.
		if (PromotionManager.getInstance().isSaved(promotion.getPromotionId()))
		{
			bookmark.setBackgroundResource(R.drawable.ic_bookmark_active);
			bookmark.setOnClickListener(new RemoveFromWishlistListener(bookmark, app));
		}
		else
		{
			bookmark.setBackgroundResource(R.drawable.ic_bookmark_inactive);
			bookmark.setOnClickListener(new AddToWishlistListener(bookmark, app));
		}

		// hiding bookmark button based on mobile config
		if (!MobileConfigManager.getInstance().getConfig().hasWishlistTab())
		{
			// The button is hidden but keeps its listener, so the autosave performClick below
			// still runs the listener.
			bookmark.setVisibility(View.GONE);
		}

		// checking/executing if we need to automatically save this offer
		if (getArguments().getBoolean("Autosave")
				&& !PromotionManager.getInstance().isSaved(promotion.getPromotionId()))
		{
			// The isSaved check ensures the listener clicked here is AddToWishlistListener, so the
			// promotion is tracked, saved and toasted once and is not added again on later view
			// creation.
			bookmark.performClick();
		}


		return v;

	}

	@Override
	protected CalvaFenLogger getLogger()
	{
		return LOG;
	}


	/**
	 * Saves the promotion, then turns its button into a remove button by swapping in
	 * RemoveFromWishlistListener.
	 */
	private class AddToWishlistListener implements View.OnClickListener
	{
		private Button button;
		private CalvaFenApplication application;

		public AddToWishlistListener(Button button, CalvaFenApplication application)
		{
			this.button = button;
			this.application = application;
		}

		@Override
		public void onClick(View v)
		{
			tracker.track(
					new TrackingEvent(EventType.PROMOTION, AnalyticsEvent.ADD_TO_WISHLIST,
							promotion.getPromotionId()));
			PromotionManager.getInstance().savePromotion(promotion);
			Toast.makeText(application, getResources().getString(R.string.ui_wishlist_added_to_wishlist_msg, promotion.getTitle()), Toast.LENGTH_SHORT).show();
			button.setBackgroundResource(R.drawable.ic_bookmark_active);
			button.setOnClickListener(new RemoveFromWishlistListener(button, application));
		}
	}

	/**
	 * Removes the saved promotion by id, then turns its button back into an add button.
	 */
	private class RemoveFromWishlistListener implements View.OnClickListener
	{
		private Button button;
		private CalvaFenApplication application;

		public RemoveFromWishlistListener(Button button, CalvaFenApplication application)
		{
			this.button = button;
			this.application = application;
		}

		@Override
		public void onClick(View v)
		{
			tracker.track(new TrackingEvent(EventType.PROMOTION, AnalyticsEvent.REMOVE_FROM_WISHLIST,
					promotion.getPromotionId()));
			PromotionManager.getInstance().unsavePromotion(promotion.getPromotionId());
			button.setBackgroundResource(R.drawable.ic_bookmark_inactive);
			button.setOnClickListener(new AddToWishlistListener(button, application));
			Toast.makeText(application, getResources().getString(R.string.ui_wishlist_removed_from_wishlist_msg, promotion.getTitle()), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Success callback for the one-time promo request; the code and the full response are stored
	 * together because USE NOW reads both.
	 */
	private void handleResponse(OneTimePromoResponse response)
	{
		// Cache the one-time promo for the USE NOW button
		hideProgress();
		this.oneTimeCode = response.getPromotionCode();
		this.oneTimePromoResponse = response;
	}
}
