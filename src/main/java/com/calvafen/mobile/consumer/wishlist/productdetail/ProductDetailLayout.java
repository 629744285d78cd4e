/*
 * Result holder for ProductDetailBuilder.build: the root view, an optional footer kept outside
 * root, the web views found in both, the variant selection manager the elements share and the
 * optional express checkout view, all passed in and held in final fields.
 */
package com.calvafen.mobile.consumer.wishlist.productdetail;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.common.base.Optional;
import com.calvafen.mobile.consumer.variants.VariantSelectionManager;

import java.util.List;

public class ProductDetailLayout {
    private final ViewGroup root;
    /**
     * Absent when the layout JSON had no bottomView object.
     */
    private final Optional<? extends ViewGroup> footer;
    /**
     * Content web views come first, then footer ones, in the order the builder found them.
     */
    private final List<WebView> webViews;
    private final VariantSelectionManager variantSelectionManager;
    private final Optional<? extends ViewGroup> expressCheckout;

    public ProductDetailLayout(ViewGroup root,
                               Optional<? extends ViewGroup> footer,
                               List<WebView> webViews,
                               VariantSelectionManager variantSelectionManager,
                               Optional<? extends ViewGroup> expressCheckout) {
        this.root = root;
        this.footer = footer;
        this.webViews = webViews;
        this.variantSelectionManager = variantSelectionManager;
        this.expressCheckout = expressCheckout;
    }

    public ViewGroup getRoot() {
        return root;
    }

    public Optional<? extends ViewGroup> getFooter() {
        return footer;
    }

    public List<WebView> getWebViews() {
        return webViews;
    }

    /**
     * The same manager the builder's variant-aware elements were given, so selections made in
     * those views are visible here.
     */
    public VariantSelectionManager getVariantSelectionManager() {
        return variantSelectionManager;
    }
}
