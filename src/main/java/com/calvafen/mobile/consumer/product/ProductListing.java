package com.calvafen.mobile.consumer.product;

import com.google.common.collect.ArrayListMultimap;
import com.calvafen.mobile.consumer.variants.VariantOption;

import java.util.List;

/**
 * Holds the products, facets and variant option lookup of a product listing.
 */
public class ProductListing {
    private List<Product> products;
    private List<ProductVariant> facets;
    private ArrayListMultimap<String, VariantOption> lookup;

    /**
     * @param products list of products
     * @param facets list of facets
     * @param lookup variant options by key
     */
    public ProductListing(final List<Product> products, final List<ProductVariant> facets,
                          final ArrayListMultimap<String, VariantOption> lookup) {
        // The given lists and lookup are stored by reference without copying or null checks, so
        // later changes by the caller show through the getters.
        this.products = products;
        this.facets = facets;
        this.lookup = lookup;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<ProductVariant> getFacets() {
        return facets;
    }

    public ArrayListMultimap<String, VariantOption> getLookup() {
        return lookup;
    }
}
