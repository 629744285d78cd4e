/*
 * Deep link for the search host. The constructor reads the query text, the search criteria, the
 * showControls flag, the refinements name and a result limit from the URI, and keeps the URI
 * itself. toUri returns that stored URI, so buildPath is never reached through it.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.search.SearchCriteria;
import com.calvafen.mobile.consumer.ui.search.ProductInstantSearchActivity;

public class SearchLink extends DeepLink {
    private final String productQuery;
    private final SearchCriteria searchParams;
    private final boolean showControls;
    private final String refinementsName;
    private final Uri uri;
    private final int limit;

    public SearchLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("search")) throw new IllegalArgumentException("Resource type isn't search");
        productQuery = uri.getQueryParameter("productQuery");
        // SearchCriteria reads its own values from the same URI.
        searchParams = new SearchCriteria(uri);
        showControls = uri.getBooleanQueryParameter("showControls", false);
        refinementsName = uri.getQueryParameter("refinementsName");
        String limitStr = uri.getQueryParameter("limit");
        // With no limit parameter the limit is 20. A non-numeric value makes parseInt throw
        // NumberFormatException out of the constructor.
        if (limitStr == null) {
            limit = 20;
        } else {
            limit = Integer.parseInt(limitStr);
        }
        this.uri = uri;
    }

    @Override
    public Intent createIntent(Context context) {
        // The limit is not passed here; only getLimit exposes it.
        return ProductInstantSearchActivity.createSearchIntent(context, productQuery, searchParams, refinementsName, showControls);
    }

    public String getProductQuery() {
        return productQuery;
    }

    public SearchCriteria getSearchParams() { return searchParams; }

    public int getLimit() {
        return limit;
    }

    @Override
    public Uri toUri() {
        return uri;
    }

    /**
     * Throws if called directly; the toUri override above keeps the base toUri from calling it.
     */
    @Override
    protected String buildPath() {
        throw new UnsupportedOperationException("Unimplemented");
    }
}
