package com.calvafen.mobile.consumer.search;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ErrorResponseListener;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiRequest2;
import com.calvafen.mobile.consumer.predictspringapi.client.JsonResponseListener;
import com.calvafen.mobile.consumer.product.NamedLink;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductListing;
import com.calvafen.mobile.consumer.product.ProductVariant;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods to search and retrieve products
 */
public class ProductSearchHelper {

	private static final CalvaFenLogger LOG = new CalvaFenLogger(ProductSearchHelper.class);

	/**
	 * count is sent as limit and offset as start; complete is always true.
	 */
	private static Multimap<String, String> buildSearchParams(final String query, final SearchCriteria criteria, final int offset, final int count) {
		return buildParams(query, count, offset, true, AppConfig.isGroupingEnabled(), criteria.getFilters().entries(), criteria.getMinPrice(), criteria.getMaxPrice(), criteria.getSortOrder());
	}

	/**
	 * Each filter entry becomes its own "filter" parameter formatted key:value, e.g. Color:Red.
	 */
	private static Multimap<String, String> buildParams(final String query, final int limit, final int offset, final boolean complete, final boolean group, final Collection<Map.Entry<String, String>> filters, final Optional<Integer> minPrice, final Optional<Integer> maxPrice, SearchCriteria.SortOrder sortOrder) {
		final Multimap<String, String> result = ArrayListMultimap.create();

		result.put("merchantID", AppConfig.getMerchantId());
		result.put("productQuery", query);
		result.put("limit", Integer.toString(limit));
		result.put("start", Integer.toString(offset));
		result.put("group", group ? "true" : "false");
		
		for (final Map.Entry<String, String> filter : filters) {
			result.put("filter", filter.getKey() + ':' + filter.getValue());
		}
		
		if (minPrice.isPresent() || maxPrice.isPresent()) {
			// Add price filter as filter
			// (Minimum Price: Treat null like 0, Maximum Price: Treat null like very high value)
			result.put("priceLow", minPrice.or(0).toString());
			result.put("priceHigh", maxPrice.or(99999).toString());
		}
		
		// RELEVANCE sends an empty sort value.
		result.put("sort", sortOrder.getValue());
		
		return result;
	}

	/**
	 * Searches for products for the given search query and pagination range
	 *
	 * @param query The search query
	 * @param listener The listener to get the response when it is available
	 * @param errorListener The listener to be called on error
	 * @param offset The offset in result pagination
	 * @param count The number of products to return
	 * @return The request tag
	 */
	public static String searchProducts(final String query, final Response.Listener<JSONObject> listener, final ApiErrorListener2 errorListener, SearchCriteria criteria, final int offset, final int count, String searchToken) {
		// The custom URL replaces the configured one first, so staging mode then rewrites
		// "cloudservices" to "staging" in whichever URL is in use.
		String secureUrl = AppConfig.getValue(AppConfig.ConfigKey.URL_SEARCH);
        if(DevSettings.Environment.isCustomUrlSet()){
        	secureUrl = DevSettings.Environment.getCustomUrl();
        }

		if (DevSettings.isStagingMode()) {
			secureUrl = secureUrl.replace("cloudservices", "staging");
		}
		secureUrl += ApiClient.toQueryString(buildSearchParams(query, criteria, offset, count));

		// Restrict to the master category unless a category filter is already set
		final String masterCategory = criteria.getMasterCategory();
		// Joined with '&' because it follows the parameters added above; skipped when
		// hasCategoryFilter is true, so only one category filter is sent.
		if (!criteria.hasCategoryFilter() && masterCategory != null && !masterCategory.isEmpty()) {
			try {
				// UTF-8 is always supported by the platform, so this catch is not expected to run;
				// if it did, the request would go out without this filter.
				secureUrl += "&filter=" + URLEncoder.encode("MerchantCategoryComponents:" + masterCategory, "UTF-8");
			} catch (Exception ex) {
				// Should never happen
			}
		}

		LOG.debug(secureUrl);
		// Tag used to identify and cancel the request
		final String queue_key = "ProductSearchHelper_" + query + "_" + listener.hashCode();

		// The same key is given to both listeners and used as the request tag, so cancelSearch
		// with the returned key cancels this request.
		final ApiRequest2 request =
				new ApiRequest2(secureUrl, null, new JsonResponseListener(queue_key, listener, errorListener),
						new ErrorResponseListener(queue_key, errorListener));
		
		// A null searchToken skips setSearchToken.
		if (searchToken != null) {
			request.setSearchToken(searchToken);
		}

		request.setTag(queue_key);

		ApiClient.getRequestQueue().add(request);
		
		return queue_key;
	}

	/**
	 * Retrieves the given variant group
	 *
	 * @param groupID The group id
	 * @return The request tag
	 */
	public static String fetchVariantGroup(final String groupID, final Optional<String> store, final boolean associated, final Response.Listener<ProductListing> listener) {
		// groupID goes both into the path and into the variantGroupID parameter; storeId and
		// storeAssociate are only added together.
		final Map<String, String> params = Maps.newHashMap();

		params.put("merchantID", AppConfig.getMerchantId());
		params.put("variantGroupID", groupID);
		
		if (store.isPresent()) {
			params.put("storeId", store.get());
			params.put("storeAssociate", Boolean.toString(associated));
		}

		final String fullUrl = ApiClient.buildUrl("v1/variantgroup/" + groupID, params);
		LOG.debug(fullUrl);
		// Tag used to identify and cancel the request
		final String queue_key = "ProductSearchHelper_VariantLookup_" + groupID + "_" + listener.hashCode();

		// The error listener gets a null callback and VariantListener drops responses lacking
		// Products or Variants, so the caller's listener may never be called.
		final ApiRequest2 request =
				new ApiRequest2(fullUrl, null, new JsonResponseListener(queue_key, new VariantListener(listener)),
						new ErrorResponseListener(queue_key, null));

		request.setTag(queue_key);

		ApiClient.getRequestQueue().add(request);

		return queue_key;
	}

    /**
     * Parses a ProductListing from the given json.
     *
     * @param products JSON for the given products.
     * @param variants JSON for the given variants.
     * @return The deserialized ProductListing.
     */
    private static ProductListing toSearchResult(final JSONArray products, final JSONArray variants) {
        // Entries that fail with JSONException are logged and skipped, so the lists can be shorter
        // than the input arrays.
        final List<Product> productsList = new ArrayList<Product>(products.length());
        final List<ProductVariant> variantsList = new ArrayList<ProductVariant>(variants.length());
        for (int i = 0; i < products.length(); i++) {
            try {
                productsList.add(new Product(products.getJSONObject(i)));
            } catch (JSONException e) {
                LOG.error("Some problem with JSON", e);
            }
        }
        final Gson gson = new Gson();
        for (int i = 0; i < variants.length(); i++) {
            try {
                variantsList.add(gson.fromJson(variants.getJSONObject(i).toString(), ProductVariant.class));
            } catch (JSONException e) {
                LOG.error("Some problem with JSON", e);
            }
        }

        ArrayListMultimap<String, VariantOption> variantOptions = ArrayListMultimap.create();

        // Color swatches take precedence over plain options; a variant with neither adds no entry.
        // Swatch options carry name and URL, the others only the option text.
        for (final ProductVariant currentVariant : variantsList) {
            final List<VariantOption> options = Lists.newArrayList();
            if (currentVariant.getColorSwatches() != null && !currentVariant.getColorSwatches().isEmpty()) {
                for (final NamedLink link : currentVariant.getColorSwatches()) {
                    options.add(new VariantOption(link.getName(), link.getUrl(), true));
                }
                variantOptions.putAll(currentVariant.getName(), options);
            } else if (currentVariant.getOptions() != null) {
                for (int j = 0; j < currentVariant.getOptions().length; j++) {
                    options.add(j, new VariantOption(currentVariant.getOptions()[j], true));
                }
                variantOptions.putAll(currentVariant.getName(), options);
            }
        }

        return new ProductListing(productsList, variantsList, variantOptions);
    }

    /**
     * Parses the given JSON and returns the list of products within it.
     *
     * @param products JSON representing a list of products.
     * @return List of parsed Products.
     */
    public static List<Product> parseProducts(final JSONArray products) {
        // A product that fails with JSONException is logged and skipped, so the result can be
        // shorter than the array.
        final List<Product> productsList = new ArrayList<Product>(products.length());
        for (int i = 0; i < products.length(); i++) {
            try {
                productsList.add(new Product(products.getJSONObject(i)));
            } catch (JSONException e) {
                LOG.error("Some problem with JSON", e);
            }
        }
        return productsList;
    }

	private static class VariantListener
			implements Response.Listener<JSONObject> {
		private final Response.Listener<ProductListing> listener;

		public VariantListener(final Response.Listener<ProductListing> listener) {
			this.listener = listener;
		}

		/**
		 * Forwards only when both Products and Variants arrays exist; otherwise the response is
		 * dropped without notice.
		 */
		@Override
		public void onResponse(final JSONObject result) {
			if(result.optJSONArray("Products") != null && result.optJSONArray("Variants") != null){
				this.listener.onResponse(
						toSearchResult(result.optJSONArray("Products"),
								result.optJSONArray("Variants")));
			}
		}
	}

	/**
	 * Cancels the pending search
	 */
	public static void cancelSearch(String search_key) {
		// A null key is ignored; cancels every queued request tagged with the key returned by
		// searchProducts or fetchVariantGroup.
		if (search_key != null)
			ApiClient.getRequestQueue().cancelAll(search_key);
	}
}
