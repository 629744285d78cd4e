/*
 * Deep link for the products host. The path holds a comma-separated list of product IDs that is
 * opened in MultipleProductsActivity. The raw string is stored, and it is split only when the IDs
 * are read.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.product.MultipleProductsActivity;

import java.util.List;

public class ProductsLink extends DeepLink {
    private final String productIds;

    public ProductsLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("products")) throw new IllegalArgumentException("Resource type isn't products");
        productIds = getPathValue(uri);
        if (productIds == null) throw new IllegalArgumentException("No product IDs");
    }

    @Override
    public Intent createIntent(Context context) {
        return MultipleProductsActivity.createIntent(getProductIds(), context);
    }

    @Override
    protected String buildPath() {
        return "products/" + productIds;
    }

    public List<String> getProductIds() {
        // Example: "a,b,,c" gives [a, b, "", c]. Empty pieces are kept, nothing is trimmed, and
        // each call builds a new list.
        return com.google.common.base.Splitter.on(',').splitToList(productIds);
    }
}
