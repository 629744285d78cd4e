/*
 * Wraps one promotion's JSON object and reads its fields on demand, with defaults for missing
 * keys. It also formats the date range, builds the image URL from app config and turns the channel
 * list into localized labels. createView builds or reuses list row views through a ViewHolder
 * stored in a view tag. Each row gets an overflow menu that saves or unsaves the promotion or
 * opens the detail screen, passing this same JSON as "promo_json".
 */
package com.calvafen.mobile.consumer.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.promotion.PromotionDetailActivity;
import com.calvafen.mobile.consumer.util.IconResolver;
import com.woodcraft.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionItem
{
	/**
	 * Maps OfferApplicability tokens to string resources; a token absent from this map produces no
	 * label.
	 */
	private static final Map<String,Integer> CHANNEL_LABELS = new HashMap<String,Integer>();

	static
	{
		CHANNEL_LABELS.put("ALL", R.string.ui_promotion_all_channels_label);
		CHANNEL_LABELS.put("ONLINE", R.string.ui_promotion_online_label);
		CHANNEL_LABELS.put("INSTORE", R.string.ui_promotion_in_store_label);
		CHANNEL_LABELS.put("OUTLET", R.string.ui_promotion_outlet_label);
		CHANNEL_LABELS.put("MAIL", R.string.ui_promotion_mail_label);
	}

	/**
	 * Throws JSONException on malformed input, which PromotionDetailFragment catches in order to
	 * finish its activity.
	 */
	public static PromotionItem parse(String jsonString) throws JSONException
	{
		return new PromotionItem(new JSONObject(jsonString));
	}

	/**
	 * The only state; getJson returns this same object, so changes made by callers show up in
	 * every getter.
	 */
	private final JSONObject json;

	public PromotionItem(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getJson()
	{
		return json;
	}

	public String getTitle()
	{
		return json.optString("Title", "");
	}

	public String getStartDate()
	{
		return json.optString("DistributionStartDate", "");
	}

	public String getEndDate()
	{
		return json.optString("DistributionEndDate", "");
	}

	public boolean hasOneTimeCodes()
	{
		// An absent value, or one that doesn't convert to a number, yields 0 and so false.
		return json.optInt("HasOneTimeCodes", 0) != 0;
	}

	/**
	 * Both dates must be numeric epoch-millisecond strings: for example, "0" and "86400000" give
	 * "01/01 - 01/02" in UTC. If either is empty or non-numeric, Long.valueOf throws and the
	 * result is an empty string.
	 */
	public String getDateRangeText()
	{
		String result = "";
		try
		{
			Date startDate = new Date(Long.valueOf(getStartDate(), 10));
			Date endDate = new Date(Long.valueOf(getEndDate(), 10));
			// Only month and day are shown, formatted in the default time zone with US digits.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
			result = sdf.format(startDate) + " - " + sdf.format(endDate);
		}
		catch (NumberFormatException e)
		{
			// Dates are not numeric; leave the range empty
		}
		return result;
	}

	public String getImageUrl()
	{
		// ImageURL1 holds a name that is appended to the configured base URL; an empty or missing
		// value yields the placeholder URL instead.
		String imageFilename = json.optString("ImageURL1", "");
		if (imageFilename.isEmpty())
			return AppConfig.getValue(AppConfig.ConfigKey.URL_PLACEHOLDER_IMAGE);
		else
			return AppConfig.getValue(AppConfig.ConfigKey.URL_PROMOTION_IMAGE_BASE) + imageFilename;

	}

	public String getPromotionId()
	{
		return json.optString("PromotionID", "");
	}

	public String getTermsConditions()
	{
		return json.optString("TermsConditions", "");
	}

	public String getChannelsLabel(Context context)
	{

		// A missing field defaults to "ALL". Tokens are split on bare commas without trimming, so
		// "ONLINE, INSTORE" yields " INSTORE", which doesn't match any key.
		String channels = json.optString("OfferApplicability", "ALL");
		List<String> channelList = Lists.newArrayList(Splitter.on(',').split((CharSequence) channels));

		for (int i = 0; i < channelList.size(); i++) {
			// "ALL" matches case-insensitively and returns at once, ignoring the other tokens; the
			// remaining lookups are case-sensitive.
			if (channelList.get(i).equalsIgnoreCase("ALL")) {
				return context.getResources().getString(CHANNEL_LABELS.get("ALL"));
			}
			else {
				Integer label = CHANNEL_LABELS.get(channelList.get(i));
				// Each token is replaced in place by its label, or by null when unknown, and the
				// nulls are dropped by skipNulls; for example, "ONLINE,FOO" gives just the online
				// label.
				channelList.set(i, label == null ? null : context.getResources().getString(label));
			}
		}

		return Joiner.on(", ").skipNulls().join(channelList);
	}

	public Optional<String> getInStoreCodeType()
	{
		// emptyToNull makes a missing key and an empty string both yield absent; the same applies
		// to the three getters below.
		return Optional.fromNullable(Strings.emptyToNull(json.optString("InStoreCodeType", null)));
	}

	public Optional<String> getInStoreCode()
	{
		return Optional.fromNullable(Strings.emptyToNull(json.optString("InStoreCode", null)));
	}
	
	public Optional<String> getOnlineCode()
	{
		return Optional.fromNullable(Strings.emptyToNull(json.optString("OnlineCode", null)));
	}

	public Optional<String> getPin()
	{
		return Optional.fromNullable(Strings.emptyToNull(json.optString("PIN", null)));
	}

	public View createViewFromActivity(Activity activity, boolean isHeroItem, View convertView, boolean showSavedBookmark)
	{
		return createView(activity.getLayoutInflater(), isHeroItem, convertView, showSavedBookmark);
	}

	public View createView(LayoutInflater inflater, boolean isHeroItem, View convertView, boolean showSavedBookmark)
	{
		if (convertView == null)
		{
			// The hero or regular layout is chosen only when a row is inflated, so a recycled
			// convertView keeps whichever layout it was created with.
			convertView = isHeroItem ? inflater.inflate(R.layout.list_item_promotion_hero, null) :
					inflater.inflate(R.layout.list_item_promotion, null);
			ViewHolder holder = new ViewHolder();


			holder.largeText = (TextView) convertView.findViewById(R.id.promoLargeText);
			holder.smallText = (TextView) convertView.findViewById(R.id.promoSmallText);
			holder.savedIndicator = convertView.findViewById(R.id.saved);
			holder.image = (NetworkImageView) convertView.findViewById(R.id.promoImage);
			holder.overflowButton = (ImageView) convertView.findViewById(R.id.overflow);
			convertView.setTag(R.id.view_holder_tag_id, holder);
		}

		// A recycled view is expected to carry the holder stored by this method under
		// view_holder_tag_id.
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.view_holder_tag_id);

		holder.largeText.setText(getTitle());
		holder.smallText.setText(getDateRangeText());
		holder.image.setImageUrl(getImageUrl(), ApiClient.getImageLoader());

		holder.overflowButton = (ImageView) convertView.findViewById(R.id.overflow);

		// The indicator shows only when the caller asks for it and the promotion is currently
		// saved.
		if (showSavedBookmark && PromotionManager.getInstance().isSaved(getPromotionId()))
		{
			holder.savedIndicator.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.savedIndicator.setVisibility(View.GONE);
		}

		IconResolver.setIconTint(holder.overflowButton, MobileConfigManager.getInstance().getConfig().getIosTintColor());
		holder.overflowButton.setClickable(true);
		// A new listener is set on every bind, so a recycled row's menu acts on this item, not on
		// the item it showed before.
		holder.overflowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view)
			{
				// Posting defers building the popup until after the current click dispatch has
				// returned.
				view.post(new Runnable()
				{
					@Override
					public void run()
					{
						showOverflowMenu(view);
					}

					private void showOverflowMenu(final View anchor)
					{
						// Create the popup menu with the manager save/unsave option and view option
						PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
						// Item 1's label reflects the saved state when the menu opens; the click
						// handler checks that state again when the item is chosen.
						if (PromotionManager.getInstance().isSaved(getPromotionId()))
							popupMenu.getMenu().add(0, 1, 0, R.string.view_promotion_remove_button);
						else
							popupMenu.getMenu().add(0, 1, 0, R.string.view_promotion_save_button);
						popupMenu.getMenu().add(0, 2, 0, R.string.view_promotion_view_button);

						// Set the listener for what happens when an option is selected
						popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
						{
							@Override
							public boolean onMenuItemClick(MenuItem item)
							{
								switch (item.getItemId())
								{
									case 1: // save or unsave
										if (PromotionManager.getInstance().isSaved(getPromotionId()))
											PromotionManager.getInstance().unsavePromotion(getPromotionId());
										else
											PromotionManager.getInstance().savePromotion(PromotionItem.this);
										break;


									case 2: // view promotion
										openDetail(anchor.getContext());
										break;

									// Unknown ids return false, leaving the click unconsumed.
									default:
										return false;
								}
								return true;
							}
						});
						popupMenu.show();
					}
				});
			}

		});

		return convertView;
	}

	/**
	 * Open a promotion detail view.
	 */
	protected void openDetail(Context context)
	{
		// Uses "promo_json", the key that PromotionDetailFragment reads when it parses the
		// promotion.
		Intent intent = new Intent(context, PromotionDetailActivity.class);
		intent.putExtra("promo_json", getJson().toString());
		context.startActivity(intent);
	}

	public static class ViewHolder
	{
		public TextView largeText;
		public TextView smallText;
		public View savedIndicator;
		public NetworkImageView image;
		public ImageView overflowButton;
	}


}
