/*
 * Turns a list of CountryModel entries into rows showing the region name, a flag image loaded
 * through ApiClient's shared image loader, and a language label. Each row's selection arrow starts
 * hidden; callers show or hide it through showArrow and hideArrow on a row view.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CountryModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.LanguageModel;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.views.NetworkImageView;
import com.woodcraft.android.R;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<CountryModel> {

	private final Context context;
	private List<CountryModel> countries;
	public String selectedCountry;	
	private Boolean checked = false;
	
	public CountryAdapter(Context context, List<CountryModel> objects) {
		super(context, R.layout.list_item_country, objects);
		this.context = context;			
		this.countries = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is never reused.
		View rowView = inflator.inflate(R.layout.list_item_country, parent, false);

		final CountryModel country = countries.get(position);
		TextView countryTw = (TextView) rowView.findViewById(R.id.country);
		TextView languageTw = (TextView) rowView.findViewById(R.id.language);
		// The language is filled in only when the country supports exactly one locale; with two or
		// more, the label keeps whatever the layout gives it.
		if (country.localesSupported.size() == 1) {
			languageTw.setText(country.localesSupported.get(0).localeText);
		}
		NetworkImageView flagImg = (NetworkImageView) rowView.findViewById(R.id.image);
		ImageView selNext = (ImageView) rowView.findViewById(R.id.select_arrow_two);
		// The arrow starts hidden; showArrow later reveals it on a chosen row.
		selNext.setVisibility(View.GONE);
		
		CountryModel countryItem = countries.get(position);
		countryTw.setText(countryItem.regionText);
		List<LanguageModel> languages = countryItem.localesSupported;
		flagImg.setImageUrl(countryItem.imageUrl, ApiClient.getImageLoader());
		return rowView;
	}

	/**
	 * Both arrow methods ignore a null view, so they can be called before a row exists.
	 */
	public void hideArrow(View view){
		if(view != null){
			ImageView selNext = (ImageView) view.findViewById(R.id.select_arrow_two);
			selNext.setVisibility(View.GONE);
		}
	}
	
	public void showArrow(View view){
		if(view != null){
			ImageView selNext = (ImageView) view.findViewById(R.id.select_arrow_two);
			selNext.setVisibility(View.VISIBLE);
		}
	}

}
