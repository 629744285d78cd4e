/*
 * Holds the user's product search settings: filter values per field name, an optional minimum and
 * maximum price, a sort order, an analytics flag and a master category. It is created empty, from
 * a link Uri's query parameters, or from a Bundle written by toBundle. The keys written by
 * toBundle and the keys read by the Bundle constructor must therefore stay in step.
 * ProductSearchHelper reads the filters, prices, sort value and master category to build the
 * search request. Setters and the live filter map let screens edit the criteria in place.
 */
package com.calvafen.mobile.consumer.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;

public class SearchCriteria {
	
	private static final CalvaFenLogger LOG = new CalvaFenLogger(SearchCriteria.class);
	
	/**
	 * Keys are field names, each key may hold several values, and ArrayListMultimap also keeps
	 * duplicate values.
	 */
	private final ArrayListMultimap<String, String> filters;
	private Optional<Integer> minPrice;
	private Optional<Integer> maxPrice;
	private SortOrder sortOrder;
	private boolean analytics;
	/**
	 * Stays null unless the Uri or the Bundle supplies it.
	 */
	private String masterCategory;
	
	public SearchCriteria() {
		this.filters = ArrayListMultimap.create();
		this.minPrice = Optional.absent();
		this.maxPrice = Optional.absent();
		this.sortOrder = SortOrder.RELEVANCE;
		this.analytics = false;
	}
	
	public SearchCriteria(final Uri uri) {
		this.filters = ArrayListMultimap.create();
		
		LOG.info(uri.toString());
		
		// Collect filter values
		for (final String filter : uri.getQueryParameters("filter")) {
			// Get everything before the last colon.
			final String key = filter.substring(0, filter.lastIndexOf(':'));
			// The key ends at the last colon, so "a:b:c" gives key "a:b" and value "c". A filter
			// with no colon makes the substring above throw.
			final String value = filter.substring(key.length() + 1);
			
			this.filters.put(key, value);
		}
		// If the parameter is absent this is null. Analytics is not read from the Uri and stays
		// false.
		this.masterCategory = uri.getQueryParameter("masterCategory");
		
		final String minPrice = uri.getQueryParameter("priceLow");
		// Parse minimum price
		if (Strings.isNullOrEmpty(minPrice)) {
			this.minPrice = Optional.absent();
		} else {
			try {
				// Only whole numbers parse, so "9.99" is not an Integer and ends up absent.
				this.minPrice = Optional.of(Integer.valueOf(minPrice));
			} catch (final NumberFormatException e) {
				// Absent on error
				this.minPrice = Optional.absent();
			}
		}
		
		final String maxPrice = uri.getQueryParameter("priceHigh");
		// Parse maximum price
		if (Strings.isNullOrEmpty(maxPrice)) {
			this.maxPrice = Optional.absent();
		} else {
			try {
				this.maxPrice = Optional.of(Integer.valueOf(maxPrice));
			} catch (final NumberFormatException e) {
				// Absent on error
				this.maxPrice = Optional.absent();
			}
		}
		
		final String sortOrder = uri.getQueryParameter("sort");
		// Parse sort order
		if (Strings.isNullOrEmpty(sortOrder)) {
			this.sortOrder = SortOrder.RELEVANCE;
		} else {
			try {
				// The Uri must carry the enum name, such as "SALES_PRICE_ASC". A lowercase
				// "sales_price_asc" is rejected and falls back to RELEVANCE.
				this.sortOrder = SortOrder.valueOf(sortOrder);
			} catch (final IllegalArgumentException e) {
				LOG.warn("Bad sorting string: " + sortOrder);
				this.sortOrder = SortOrder.RELEVANCE;
			}
		}
	}
	
	/**
	 * A null Bundle gives empty criteria. Otherwise the Bundle must contain the "filters"
	 * sub-bundle written by toBundle, or the loop below fails on null.
	 */
	public SearchCriteria(final Bundle savedInstanceState) {
		this.filters = ArrayListMultimap.create();
		this.minPrice = Optional.absent();
		this.maxPrice = Optional.absent();
		this.sortOrder = SortOrder.RELEVANCE;
		
		if (savedInstanceState != null) {
			final Bundle filtersBundle = savedInstanceState.getBundle("filters");
			for (final String key : filtersBundle.keySet()) {
				this.filters.putAll(key, Lists.newArrayList(filtersBundle.getStringArray(key)));
			}
			
			if (savedInstanceState.containsKey("priceLow")) {
				this.minPrice = Optional.of(savedInstanceState.getInt("priceLow"));
			} else {
				this.minPrice = Optional.absent();
			}
			
			if (savedInstanceState.containsKey("priceHigh")) {
				this.maxPrice = Optional.of(savedInstanceState.getInt("priceHigh"));
			} else {
				this.maxPrice = Optional.absent();
			}
			
			if (savedInstanceState.containsKey("sorting")) {
				// toBundle stores the sort order by name(). An unknown name throws
				// IllegalArgumentException here, unlike on the Uri path.
				this.sortOrder = SortOrder.valueOf(savedInstanceState.getString("sorting"));
			} else {
				this.sortOrder = SortOrder.RELEVANCE;
			}

			if (savedInstanceState.containsKey("masterCategory")) {
				// toBundle always writes this key, possibly with null, so masterCategory may still
				// be null.
				this.masterCategory = savedInstanceState.getString("masterCategory");
			}

			if (savedInstanceState.containsKey("analytics")) {
				this.analytics = savedInstanceState.getBoolean("analytics", true);
			} else {
				this.analytics = false;
			}
		}
	}
	
	public SortOrder getSortOrder() {
		return this.sortOrder;
	}
	
	public void setSortOrder(final SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * Returns the first value of the first key other than "MerchantCategory", in the multimap's
	 * key order, or "" when no such key has values.
	 */
	public String getFirstFilterValue() {
		for (String filterName : this.filters.keySet()) {
			if (filterName.equals("MerchantCategory")) {
				continue;
			}
			Iterator<String> iter = this.filters.get(filterName).iterator();
			if(iter.hasNext()){
				return iter.next();
			}
		}

		return "";
	}

	public String toFilterString() {
		String filterString = "";
		for (String filterName : this.filters.keySet()) {
			if (filterName.equals("MerchantCategory")) {
				continue;
			}
			final Collection<String> values = this.filters.get(filterName);
			final Iterator<String> iter = values.iterator();
			while(iter.hasNext()){
				// For example, Brand holding A and B gives "Brand=A;Brand=B;", and every pair ends
				// with a semicolon.
				filterString = filterString + filterName + "=" + iter.next() + ';';
			}
		}
		// This replaces the text anywhere in the string, values included, so
		// "MerchantCategoryComponents=Saws;" becomes "Category=Saws;".
		filterString = filterString.replaceAll("MerchantCategoryComponents", "Category");

		return filterString;
	}
	
	/**
	 * Returns the live multimap, so changes made by callers alter these criteria directly.
	 */
	public ArrayListMultimap<String, String> getFilters() {
		return this.filters;
	}
	
	/**
	 * @return The maximum price
	 */
	public Optional<Integer> getMaxPrice() {
		return this.maxPrice;
	}
	
	/**
	 * @return The minimum price
	 */
	public Optional<Integer> getMinPrice() {
		return this.minPrice;
	}
	
	public void setMaxPrice(final Optional<Integer> maxPrice) {
		this.maxPrice = maxPrice;
	}
	
	public void setMinPrice(final Optional<Integer> minPrice) {
		this.minPrice = minPrice;
	}
	
	public String getMasterCategory() {
		return this.masterCategory;
	}

	public boolean isAnalytics() {
		return analytics;
	}

	public void setAnalytics(boolean analytics) {
		this.analytics = analytics;
	}
	
	public boolean hasCategoryFilter() {
		// Only the exact key "MerchantCategoryComponents" counts. When this returns true,
		// ProductSearchHelper skips adding the master category filter.
		return this.filters != null && !this.filters.isEmpty() && this.filters.keys().contains("MerchantCategoryComponents");
	}
	
	public Bundle toBundle() {
		final Bundle bundle = new Bundle();
		
		// Store active filter values
		for (final String filterName : this.filters.keySet()) {
			// Each key becomes a String array in a nested "filters" bundle, which the Bundle
			// constructor reads back with getStringArray.
			bundle.putStringArray(filterName, this.filters.get(filterName).toArray(new String[0]));
		}
		
		final Bundle uiBundle = new Bundle();
		uiBundle.putBundle("filters", bundle);
		
		// Store minimum price
		if (this.minPrice.isPresent()) {
			// An absent price writes no key, so restoring from the Bundle gives absent again.
			uiBundle.putInt("priceLow", this.minPrice.get());
		}
		
		// Store maximum price
		if (this.maxPrice.isPresent()) {
			uiBundle.putInt("priceHigh", this.maxPrice.get());
		}
		
		uiBundle.putString("sorting", this.sortOrder.name());
		
		uiBundle.putString("masterCategory", this.masterCategory);

		uiBundle.putBoolean("analytics", this.analytics);

		return uiBundle;
	}
	
	/**
	 * formatPriceLabel needs this to be true, because it throws when both prices are absent.
	 */
	public boolean hasPriceFilter() {
		return this.minPrice.isPresent() || this.maxPrice.isPresent();
	}
	
	public String formatPriceLabel(final Context context, final Currency currency) {
		final String priceRange;
		
		// Each set price goes through BigDecimal to PriceFormatter; 25 and 100 fill the two
		// arguments of the range label.
		if (this.minPrice.isPresent() && this.maxPrice.isPresent()) {
			// The target is within a price range
			final String lowerLabel = PriceFormatter.formatCurrency(new BigDecimal(this.minPrice.get()), currency);
			final String upperLabel = PriceFormatter.formatCurrency(new BigDecimal(this.maxPrice.get()), currency);
			priceRange = context.getResources().getString(R.string.ui_search_refine_price_range_label, lowerLabel, upperLabel);
		} else if (this.minPrice.isPresent() && !this.maxPrice.isPresent()) {
			// Only the minimum price is set
			final String maxPriceLabel = PriceFormatter.formatCurrency(new BigDecimal(this.minPrice.get()), currency);
			priceRange = context.getResources().getString(R.string.ui_search_refine_price_range_no_upper_label, maxPriceLabel);
		} else if (!this.minPrice.isPresent() && this.maxPrice.isPresent()) {
			// Only the maximum price is set
			final String minPriceLabel = PriceFormatter.formatCurrency(new BigDecimal(this.maxPrice.get()), currency);
			priceRange = context.getResources().getString(R.string.ui_search_refine_price_range_no_lower_label, minPriceLabel);
		} else {
			// Reached only when neither price is set.
			throw new IllegalArgumentException();
		}
		
		return priceRange;
	}
	
	public void clearPrices() {
		this.minPrice = Optional.absent();
		this.maxPrice = Optional.absent();
	}
	
	/**
	 * name() is used for the Uri and the Bundle, and getValue for the request's "sort" parameter,
	 * where RELEVANCE sends an empty string.
	 */
	public enum SortOrder {
		RELEVANCE(R.string.ui_search_refine_sort_relevance_label, ""),
		SALES_PRICE_ASC(R.string.ui_search_refine_sort_low_to_high_label, "SALES_PRICE_ASC"),
		SALES_PRICE_DESC(R.string.ui_search_refine_sort_high_to_low_label, "SALES_PRICE_DESC");
		
		private final int labelRes;
		private final String value;
		
		SortOrder(final int labelRes, final String value) {
			this.labelRes = labelRes;
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
		
		/**
		 * Looks up the label string resource through the given context.
		 */
		public String getLabel(final Context context) {
			return context.getString(this.labelRes);
		}
	}
	
}
