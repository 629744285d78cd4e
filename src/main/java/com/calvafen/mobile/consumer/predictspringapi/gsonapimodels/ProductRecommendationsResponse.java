package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.b.a.b;
import com.calvafen.mobile.consumer.product.Product;

import java.util.List;

public class ProductRecommendationsResponse {
    @b(a = "products")
    private List<Product> products;

    /**
     * Returns the field as is, so the result is null when products was never set.
     */
    public List<Product> getProducts() {
        return products;
    }
}
