package com.calvafen.mobile.consumer.search;

import com.android.volley.Response;
import com.google.a.a.h;
import com.google.a.b.g;
import com.google.a.b.r;
import com.google.a.b.s;
import com.google.a.b.t;
import com.google.b.e;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiRequest2;
import com.calvafen.mobile.consumer.predictspringapi.client.JsonResponseListener;
import com.calvafen.mobile.consumer.product.NamedLink;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.product.ProductListing;
import com.calvafen.mobile.consumer.product.ProductVariant;
import com.calvafen.mobile.consumer.variants.VariantOption;
import com.calvafen.mobile.consumer.util.AppLogger;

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

	private static final AppLogger LOG = new AppLogger(ProductSearchHelper.class);

	/**
	 * count is sent as limit and offset as start; complete is always true.
	 */
	private static t<String, String> buildSearchParams(final String query, final SearchCriteria criteria, final int offset, final int count) {
		return buildParams(query, count, offset, true, AppConfig.isGroupingEnabled(), criteria.getFilters().k(), criteria.getMinPrice(), criteria.getMaxPrice(), criteria.getSortOrder());
	}

	/**
	 * Each filter entry becomes its own "filter" parameter formatted key:value, e.g. Color:Red.
	 */
	private static t<String, String> buildParams(final String query, final int limit, final int offset, final boolean complete, final boolean group, final Collection<Map.Entry<String, String>> filters, final h<Integer> minPrice, final h<Integer> maxPrice, SearchCriteria.SortOrder sortOrder) {
		final t<String, String> result = g.t();

		result.a("merchantID", AppConfig.getMerchantId());
		result.a("productQuery", query);
		result.a("limit", Integer.toString(limit));
		result.a("start", Integer.toString(offset));
		result.a("group", group ? "true" : "false");
		
		for (final Map.Entry<String, String> filter : filters) {
			result.a("filter", filter.getKey() + ':' + filter.getValue());
		}
		
		if (minPrice.b() || maxPrice.b()) {
			// Add price filter as filter
			// (Minimum Price: Treat null like 0, Maximum Price: Treat null like very high value)
			result.a("priceLow", minPrice.a(0).toString());
			result.a("priceHigh", maxPrice.a(99999).toString());
		}
		
		// RELEVANCE sends an empty sort value.
		result.a("sort", sortOrder.getValue());
		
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
	public static String searchProducts(final String query, final Response.Listener<JSONObject> listener, final ApiErrorListener2 errorListener, SearchCriteria criteria, final int offset, final int count, String userTag) {
		// The custom URL replaces the configured one first, so staging mode then rewrites
		// "cloudservices" to "staging" in whichever URL is in use.
		String secureUrl = AppConfig.getUrl(AppConfig.ConfigKey.URL_SEARCH);
        if(DevSettings.Environment.isCustomUrlEnabled()){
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
						new ApiErrorListener(queue_key, errorListener));
		
		// A null userTag skips setUserTag.
		if (userTag != null) {
			request.setUserTag(userTag);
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
	public static String fetchVariantGroup(final String groupID, final h<String> store, final boolean associated, final Response.Listener<ProductListing> listener) {
		// groupID goes both into the path and into the variantGroupID parameter; storeId and
		// storeAssociate are only added together.
		final Map<String, String> params = s.c();

		params.put("merchantID", AppConfig.getMerchantId());
		params.put("variantGroupID", groupID);
		
		if (store.b()) {
			params.put("storeId", store.toString());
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
						new ApiErrorListener(queue_key, null));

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
        final e gson = new e();
        for (int i = 0; i < variants.length(); i++) {
            try {
                variantsList.add(gson.a(variants.getJSONObject(i).toString(), ProductVariant.class));
            } catch (JSONException e) {
                LOG.error("Some problem with JSON", e);
            }
        }

        g<String, VariantOption> variantOptions = g.t();

        // Color swatches take precedence over plain options; a variant with neither adds no entry.
        // Swatch options carry name and URL, the others only the option text.
        for (final ProductVariant currentVariant : variantsList) {
            final List<VariantOption> options = r.a();
            if (currentVariant.getColorSwatches() != null && !currentVariant.getColorSwatches().isEmpty()) {
                for (final NamedLink link : currentVariant.getColorSwatches()) {
                    options.add(new VariantOption(link.getName(), link.getUrl(), true));
                }
                variantOptions.a(currentVariant.getName(), options);
            } else if (currentVariant.getOptions() != null) {
                for (int j = 0; j < currentVariant.getOptions().length; j++) {
                    options.add(j, new VariantOption(currentVariant.getOptions()[j], true));
                }
                variantOptions.a(currentVariant.getName(), options);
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
