/*
 * Deep link for the product host. The path carries one product ID, and the fragment chooses
 * between the autosave Intent and the plain detail Intent of ProductDetailActivity.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvafen.mobile.consumer.ui.product.ProductDetailActivity;

public class ProductLink extends DeepLink {
    private final String fragment;
    private final String productId;

    public ProductLink(Uri uri) {
        if (!getResourceType(uri).equalsIgnoreCase("product")) throw new IllegalArgumentException("Resource type isn't product");
        fragment = getFragment(uri);
        productId = getPathValue(uri);
        // Only a null path is rejected; "/" or "" is kept as the ID.
        if (productId == null) throw new IllegalArgumentException("No product ID");
    }

    @Override
    public Intent createIntent(Context context) {
        // Example: fragment "SAVE" picks intentForAutosave because the comparison ignores case. A
        // missing fragment defaults to "view" and picks intentForProductId.
        return fragment.equalsIgnoreCase("save") ? ProductDetailActivity.intentForAutosave(context, productId)
                : ProductDetailActivity.intentForProductId(context, productId);
    }

    public String getProductId() {
        return productId;
    }

    @Override
    protected String buildPath() {
        return "product/" + productId + "#" + fragment;
    }
}
