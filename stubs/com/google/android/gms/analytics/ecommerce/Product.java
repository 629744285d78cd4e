// Stand-in for Google Analytics' ecommerce Product (com.google.android.gms.analytics.ecommerce): the
// product fields of a hit; it keeps what it is given.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores each value under its plain field name, where the library's Product uses short Measurement
 * Protocol keys instead.
 */
public class Product {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("name", name);
        return this;
    }

    public Product setBrand(String brand) {
        fields.put("brand", brand);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("category", category);
        return this;
    }

    public Product setVariant(String variant) {
        fields.put("variant", variant);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("price", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("quantity", Integer.toString(quantity));
        return this;
    }

    public Product setPosition(int position) {
        fields.put("position", Integer.toString(position));
        return this;
    }

    public Map<String, String> getFields() {
        return new LinkedHashMap<>(fields);
    }
}
