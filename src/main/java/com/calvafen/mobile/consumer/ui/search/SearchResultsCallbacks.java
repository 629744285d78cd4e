package com.calvafen.mobile.consumer.ui.search;

import com.calvafen.mobile.consumer.product.Product;

/**
 * The host activity of SearchResultsFragment must implement this interface.
 */
public interface SearchResultsCallbacks {

    /**
     * Called when the user selects a search result.
     *
     * @param result An object representing the search result.
     */
    public void onResultSelected(Product result);

    /**
     * Called each time the user starts touch-scrolling the results grid.
     */
    public void onLoadMore();
}
