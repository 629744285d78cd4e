// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics): builds the field
// map of an event or screen-view hit for Tracker.send. The keys are this stand-in's own plain names
// (category, action, label, value, product1.id, impression1.list, productAction.action, ...).
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Flattens each builder into one string map at build time, numbering products and impressions from
 * 1; the library keys the same hits with Measurement Protocol parameters such as &ec and &ea
 * instead.
 */
public final class HitBuilders {
    private HitBuilders() {}

    public static class EventBuilder {
        private final Map<String, String> fields = new LinkedHashMap<>();
        private final List<Product> products = new ArrayList<>();
        private final List<Product> impressions = new ArrayList<>();
        private final List<String> impressionLists = new ArrayList<>();
        private ProductAction productAction;

        public EventBuilder(String category, String action) {
            fields.put("hitType", "event");
            fields.put("category", category);
            fields.put("action", action);
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }

        public EventBuilder addProduct(Product product) {
            products.add(product);
            return this;
        }

        public EventBuilder addImpression(Product product, String impressionList) {
            impressions.add(product);
            impressionLists.add(impressionList);
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>(fields);
            for (int i = 0; i < products.size(); i++) {
                // For example, the second product's id lands under product2.id.
                putAll(hit, "product" + (i + 1) + ".", products.get(i).getFields());
            }
            for (int i = 0; i < impressions.size(); i++) {
                putAll(hit, "impression" + (i + 1) + ".", impressions.get(i).getFields());
                hit.put("impression" + (i + 1) + ".list", impressionLists.get(i));
            }
            if (productAction != null) {
                putAll(hit, "productAction.", productAction.getFields());
            }
            return hit;
        }

        private static void putAll(Map<String, String> hit, String prefix, Map<String, String> values) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                hit.put(prefix + entry.getKey(), entry.getValue());
            }
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
