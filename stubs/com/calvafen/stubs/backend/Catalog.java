// Stand-in for the merchant backend: catalogue side (products, variants, search, categories,
// layouts, mobile config, stores, geofences, promotions, events, reviews, media, update check).
package com.calvafen.stubs.backend;

import static com.calvafen.stubs.backend.BackendServer.GSON;
import static com.calvafen.stubs.backend.BackendServer.arr;
import static com.calvafen.stubs.backend.BackendServer.intOf;
import static com.calvafen.stubs.backend.BackendServer.num;
import static com.calvafen.stubs.backend.BackendServer.o;
import static com.calvafen.stubs.backend.BackendServer.obj;
import static com.calvafen.stubs.backend.BackendServer.objects;
import static com.calvafen.stubs.backend.BackendServer.s;

import com.calvafen.stubs.backend.BackendServer.ApiException;
import com.calvafen.stubs.backend.BackendServer.Reply;
import com.calvafen.stubs.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves catalogue answers as JSON, built from the server's shared data object. The constructor
 * indexes each product group and its variants once, recording the group of each product and an
 * in-memory stock count seeded from each variant's stock field; later stock changes alter only
 * that count. Product, search, category, recommendation and layout answers are all derived from
 * these indexes. Search matches lower-cased query tokens against product text, applies Key:Value
 * filters and price bounds, and computes facet counts for the filtered and the unfiltered matches.
 * Layouts walk their cell tree to attach product, promotion, event and search-result details, and
 * the mobile config and update check reuse those layouts. Store and geofence answers rank entries
 * by great-circle distance, while promotion one-time codes, searches and geofence visits are
 * recorded in maps and lists that outlive each call.
 */
final class Catalog {
    private static final String[] FACETS = {"MerchantCategoryComponents", "Brand", "Color", "Size"};
    private final BackendServer srv;
    private final JsonObject data;
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    final Map<String, JsonObject> variants = new LinkedHashMap<>();
    private final Map<String, String> groupOf = new HashMap<>();
    private final Map<String, Integer> stock = new HashMap<>();
    /** One-time promotion codes handed out: code -> {promotionId, used}. */
    final Map<String, JsonObject> oneTimeCodes = new LinkedHashMap<>();

    Catalog(BackendServer srv) {
        this.srv = srv;
        this.data = srv.data;
        for (JsonObject g : objects(arr(data, "products"))) {
            groups.put(s(g, "VariantGroupID"), g);
            for (JsonObject v : objects(arr(g, "variants"))) {
                variants.put(s(v, "ProductID"), v);
                groupOf.put(s(v, "ProductID"), s(g, "VariantGroupID"));
                stock.put(s(v, "ProductID"), intOf(v, "stock", 0));
            }
        }
    }

    String img(String name) {
        return name == null || name.contains("://") ? name : srv.baseUrl() + "images/" + name;
    }

    // ---- products ----

    int stock(String productId) {
        return stock.getOrDefault(productId, 0);
    }

    void changeStock(String productId, int delta) {
        stock.put(productId, stock(productId) + delta);
    }

    BigDecimal price(String productId) {
        JsonObject g = groups.get(groupOf.get(productId));
        return num(g, "SalesPrice") != null ? num(g, "SalesPrice") : num(g, "ListPrice");
    }

    List<String> categories(String productId) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(groups.get(groupOf.get(productId)), "MerchantCategory")) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** The product JSON of one variant, as the app reads it (org.json and Gson Product). */
    JsonObject product(String productId) {
        JsonObject v = variants.get(productId);
        if (v == null) {
            return null;
        }
        String gid = groupOf.get(productId);
        JsonObject g = groups.get(gid);
        JsonObject p = o("ProductID", productId, "VariantGroupID", gid);
        for (String k : new String[] {"Title", "Brand", "Description", "PromotionTitle", "ListPrice", "SalesPrice", "MerchantCategory"}) {
            if (g.has(k)) {
                p.add(k, g.get(k));
            }
        }
        p.addProperty("CurrencyCode", s(data, "currency"));
        p.add("Color", v.get("Color"));
        p.add("Size", v.get("Size"));
        p.add("ScanCode", v.get("ScanCode"));
        List<String> images = images(g, s(v, "Color"));
        p.addProperty("ImageURL", images.get(0));
        p.add("AdditionalImageURL", BackendServer.j(images.subList(1, images.size())));
        p.addProperty("ProductURL", srv.baseUrl() + "p/" + productId);
        p.addProperty("InStock", stock(productId) > 0);
        List<String> colors = new ArrayList<>();
        List<String> swatches = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (JsonObject other : objects(arr(g, "variants"))) {
            if (!colors.contains(s(other, "Color"))) {
                colors.add(s(other, "Color"));
                swatches.add(images(g, s(other, "Color")).get(0));
                ids.add(s(other, "ProductID"));
            }
        }
        p.add("VariantColors", BackendServer.j(colors));
        p.add("VariantSwatchURLs", BackendServer.j(swatches));
        p.add("VariantImageURLs", BackendServer.j(swatches));
        p.add("VariantProductIDs", BackendServer.j(ids));
        p.add("VariantMinPrice", BackendServer.j(price(productId)));
        p.add("VariantMaxPrice", BackendServer.j(price(productId)));
        return p;
    }

    private List<String> images(JsonObject g, String color) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(obj(g, "images"), color)) {
            out.add(img(e.getAsString()));
        }
        if (out.isEmpty()) {
            out.add(img(s(g, "VariantGroupID").toLowerCase(Locale.US) + ".png"));
        }
        return out;
    }

    /** A product id, or a variant group id standing for its first variant in stock. */
    JsonObject productOrGroup(String id) {
        if (variants.containsKey(id)) {
            return product(id);
        }
        JsonObject g = groups.get(id);
        if (g == null) {
            return null;
        }
        String first = null;
        for (JsonObject v : objects(arr(g, "variants"))) {
            if (first == null || (stock(first) == 0 && stock(s(v, "ProductID")) > 0)) {
                first = s(v, "ProductID");
            }
        }
        return product(first);
    }

    JsonObject productDetails(String id) {
        JsonObject p = productOrGroup(id);
        if (p == null) {
            throw new ApiException(404, "PRODUCT_NOT_FOUND", "No product " + id);
        }
        return p;
    }

    JsonObject scan(String code) {
        for (Map.Entry<String, JsonObject> v : variants.entrySet()) {
            if (code.equals(s(v.getValue(), "ScanCode"))) {
                return product(v.getKey());
            }
        }
        throw new ApiException(404, "PRODUCT_NOT_FOUND", "No product with scan code " + code);
    }

    JsonObject productsById(String ids) {
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject p = productOrGroup(id.trim());
            if (p != null) {
                out.add(p);
            }
        }
        return o("products", out);
    }

    JsonObject variantGroup(String gid, String storeId) {
        JsonObject g = groups.get(gid);
        if (g == null) {
            throw new ApiException(404, "PRODUCT_NOT_FOUND", "No variant group " + gid);
        }
        JsonObject store = null;
        for (JsonObject st : objects(arr(data, "stores"))) {
            store = st.get("storeId").getAsString().equals(storeId) ? st : store;
        }
        JsonArray products = new JsonArray();
        Set<String> colors = new LinkedHashSet<>();
        Set<String> sizes = new LinkedHashSet<>();
        JsonArray swatches = new JsonArray();
        for (JsonObject v : objects(arr(g, "variants"))) {
            JsonObject p = product(s(v, "ProductID"));
            if (store != null) {
                p.addProperty("StoreStock", intOf(obj(store, "stock"), s(v, "ProductID"), 0));
            }
            products.add(p);
            if (colors.add(s(v, "Color"))) {
                swatches.add(o("Name", s(v, "Color"), "Url", images(g, s(v, "Color")).get(0)));
            }
            sizes.add(s(v, "Size"));
        }
        JsonArray variantList = new JsonArray();
        variantList.add(o("Name", "Color", "DisplayName", "Colour", "Options", colors, "ColorSwatches", swatches));
        variantList.add(o("Name", "Size", "DisplayName", "Size", "Options", sizes));
        return o("Products", products, "Variants", variantList);
    }

    // ---- search ----

    JsonObject search(Req r) {
        String sortId = r.q("sort") == null ? "" : r.q("sort");
        JsonObject result = runSearch(r.q("productQuery"), r.qAll("filter"), r.q("priceLow"), r.q("priceHigh"), sortId,
                r.intQ("start", 0), r.intQ("limit", 20), "true".equals(r.q("group")));
        String token = r.h("CalvaFen-Search");
        srv.searches.add(o("productQuery", r.q("productQuery"), "start", r.intQ("start", 0), "token", token));
        r.responseHeaders.put("CalvaFen-Search", token != null && !token.isEmpty() ? token : "SEARCH-" + srv.nextId());
        return result;
    }

    JsonObject runSearch(String query, List<String> filterParams, String low, String high, String sort, int start, int limit,
            boolean group) {
        Map<String, List<String>> filters = new LinkedHashMap<>();
        for (String f : filterParams) {
            int colon = f.indexOf(':');
            if (colon <= 0) {
                throw new ApiException(400, "INVALID_FILTER", "Filter must be Key:Value: " + f);
            }
            filters.computeIfAbsent(f.substring(0, colon), k -> new ArrayList<>()).add(f.substring(colon + 1));
        }
        BigDecimal lo = parsePrice(low);
        BigDecimal hi = parsePrice(high);
        if (!sort.isEmpty() && !sort.equals("SALES_PRICE_ASC") && !sort.equals("SALES_PRICE_DESC")) {
            throw new ApiException(400, "INVALID_SORT", "Unknown sort: " + sort);
        }
        String[] tokens = query == null || query.trim().equals("*") ? new String[0]
                : query.trim().toLowerCase(Locale.US).split("\\s+");
        List<String> matched = new ArrayList<>();
        Map<String, Integer> score = new HashMap<>();
        for (String pid : variants.keySet()) {
            JsonObject g = groups.get(groupOf.get(pid));
            String title = s(g, "Title").toLowerCase(Locale.US);
            String hay = (title + " " + s(g, "Brand") + " " + s(g, "Description") + " " + s(variants.get(pid), "Color") + " "
                    + String.join(" ", categories(pid)) + " " + pid + " " + groupOf.get(pid)).toLowerCase(Locale.US);
            int hits = 0;
            boolean all = true;
            for (String t : tokens) {
                if (t.isEmpty()) {
                    continue;
                }
                all &= hay.contains(t);
                hits += title.contains(t) ? 1 : 0;
            }
            if (all) {
                matched.add(pid);
                score.put(pid, hits);
            }
        }
        List<String> filtered = new ArrayList<>();
        for (String pid : matched) {
            BigDecimal p = price(pid);
            if ((lo == null || p.compareTo(lo) >= 0) && (hi == null || p.compareTo(hi) <= 0) && passes(pid, filters)) {
                filtered.add(pid);
            }
        }
        if (group) {
            matched = collapse(matched);
            filtered = collapse(filtered);
        }
        Comparator<String> order = Comparator.comparing(pid -> -score.get(pid));
        if (sort.equals("SALES_PRICE_ASC")) {
            order = Comparator.comparing(this::price);
        } else if (sort.equals("SALES_PRICE_DESC")) {
            order = Comparator.comparing(this::price).reversed();
        }
        filtered.sort(order);
        JsonArray docs = new JsonArray();
        for (int i = Math.max(0, start); i < filtered.size() && i < start + limit; i++) {
            docs.add(product(filtered.get(i)));
        }
        JsonArray meta = new JsonArray();
        meta.add(o("Name", "MerchantCategoryComponents", "FieldType", "HIERARCHY", "Alias", "Category"));
        meta.add(o("Name", "Brand", "FieldType", "STRING", "Alias", "Brand"));
        meta.add(o("Name", "Color", "FieldType", "STRING", "Alias", "Colour"));
        meta.add(o("Name", "Size", "FieldType", "STRING", "Alias", "Size"));
        return o("response", o("numFound", filtered.size(), "start", start, "docs", docs),
                "facet_counts", facets(filtered), "all_facet_counts", facets(matched), "FacetMetadata", meta);
    }

    private static BigDecimal parsePrice(String v) {
        try {
            return v == null || v.isEmpty() ? null : new BigDecimal(v);
        } catch (NumberFormatException e) {
            throw new ApiException(400, "INVALID_PARAMETER", "Not a price: " + v);
        }
    }

    private List<String> collapse(List<String> pids) {
        Map<String, String> byGroup = new LinkedHashMap<>();
        for (String pid : pids) {
            byGroup.putIfAbsent(groupOf.get(pid), pid);
        }
        return new ArrayList<>(byGroup.values());
    }

    private boolean passes(String pid, Map<String, List<String>> filters) {
        for (Map.Entry<String, List<String>> f : filters.entrySet()) {
            boolean any = false;
            for (String want : f.getValue()) {
                for (String have : fieldValues(pid, f.getKey())) {
                    any |= have.equalsIgnoreCase(want);
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** Values of a searchable field; MerchantCategoryComponents gives every level of each path. */
    private List<String> fieldValues(String pid, String field) {
        List<String> out = new ArrayList<>();
        if (field.equals("MerchantCategoryComponents")) {
            for (String path : categories(pid)) {
                String[] parts = path.split(" > ");
                for (int i = 1; i <= parts.length; i++) {
                    out.add(String.join(" > ", Arrays.copyOf(parts, i)));
                }
            }
        } else {
            JsonObject p = product(pid);
            if (s(p, field) != null) {
                out.add(s(p, field));
            }
        }
        return out;
    }

    private JsonObject facets(List<String> pids) {
        JsonObject fields = new JsonObject();
        for (String field : FACETS) {
            Map<String, Integer> counts = new TreeMap<>();
            for (String pid : pids) {
                for (String v : new LinkedHashSet<>(fieldValues(pid, field))) {
                    counts.merge(v, 1, Integer::sum);
                }
            }
            JsonArray a = new JsonArray();
            counts.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).forEach(e -> {
                a.add(e.getKey());
                a.add(e.getValue());
            });
            fields.add(field, a);
        }
        int top = 0;
        for (String pid : pids) {
            top = Math.max(top, price(pid).intValue() / 25);
        }
        JsonArray ranges = new JsonArray();
        for (int b = 0; !pids.isEmpty() && b <= top; b++) {
            int count = 0;
            for (String pid : pids) {
                count += price(pid).intValue() / 25 == b ? 1 : 0;
            }
            ranges.add(Integer.toString(b * 25));
            ranges.add(count);
        }
        return o("facet_fields", fields, "facet_ranges", o("ListPrice", o("counts", ranges)));
    }

    // ---- categories, reviews, recommendations, media, locales ----

    JsonObject categories(JsonObject req) {
        boolean counts = !Boolean.FALSE.equals(bool(req, "includeCounts"));
        boolean byCount = Boolean.TRUE.equals(bool(req, "sortByCount"));
        String root = s(req, "rootCategory") == null ? "" : s(req, "rootCategory");
        Map<String, Set<String>> members = new TreeMap<>();
        for (String pid : variants.keySet()) {
            for (String level : fieldValues(pid, "MerchantCategoryComponents")) {
                members.computeIfAbsent(level, k -> new LinkedHashSet<>()).add(groupOf.get(pid));
            }
        }
        if (!root.isEmpty() && !members.containsKey(root)) {
            throw new ApiException(404, "CATEGORY_NOT_FOUND", "No category " + root);
        }
        return o("categories", children(root, members, counts, byCount));
    }

    private JsonArray children(String parent, Map<String, Set<String>> members, boolean counts, boolean byCount) {
        List<String> kids = new ArrayList<>();
        for (String path : members.keySet()) {
            String rest = parent.isEmpty() ? path : path.startsWith(parent + " > ") ? path.substring(parent.length() + 3) : null;
            if (rest != null && !rest.contains(" > ")) {
                kids.add(path);
            }
        }
        if (byCount) {
            kids.sort((a, b) -> members.get(b).size() - members.get(a).size());
        }
        JsonArray out = new JsonArray();
        for (String path : kids) {
            out.add(o("display-name", path.substring(path.lastIndexOf(" > ") < 0 ? 0 : path.lastIndexOf(" > ") + 3),
                    "category-path", path, "item-count", counts ? members.get(path).size() : 0,
                    "sub-categories", children(path, members, counts, byCount)));
        }
        return out;
    }

    private static Boolean bool(JsonObject o, String k) {
        String v = s(o, k);
        return v == null ? null : Boolean.valueOf(v);
    }

    JsonObject reviews(String ratingsId, boolean summary) {
        List<JsonObject> list = objects(arr(obj(data, "reviews"), ratingsId));
        int[] dist = new int[6];
        int total = 0;
        for (JsonObject rv : list) {
            int rating = intOf(rv, "rating", 0);
            dist[Math.max(1, Math.min(5, rating))]++;
            total += rating;
        }
        JsonObject out = o("numReviews", list.size(), "reviews", BackendServer.j(list));
        if (summary) {
            out.addProperty("avgRating", list.isEmpty() ? 0.0 : Math.round(total * 10.0 / list.size()) / 10.0);
            out.add("ratings", o("oneStarCount", dist[1], "twoStarCount", dist[2], "threeStarCount", dist[3],
                    "fourStarCount", dist[4], "fiveStarCount", dist[5]));
        }
        return out;
    }

    JsonObject recommendations(JsonObject req) {
        String gid = s(req, "variantGroupId");
        if ((gid == null || gid.isEmpty()) && s(req, "productId") != null) {
            gid = groupOf.get(s(req, "productId"));
        }
        Set<String> tops = new LinkedHashSet<>();
        List<String> cats = new ArrayList<>();
        for (JsonElement e : arr(req, "categories")) {
            cats.add(e.getAsString());
        }
        if (cats.isEmpty() && gid != null && groups.containsKey(gid)) {
            for (JsonElement e : arr(groups.get(gid), "MerchantCategory")) {
                cats.add(e.getAsString());
            }
        }
        for (String c : cats) {
            tops.add(c.split(" > ")[0]);
        }
        JsonArray out = new JsonArray();
        for (String other : groups.keySet()) {
            boolean related = false;
            for (JsonElement e : arr(groups.get(other), "MerchantCategory")) {
                related |= tops.contains(e.getAsString().split(" > ")[0]);
            }
            if (!other.equals(gid) && (related || tops.isEmpty()) && out.size() < 4) {
                out.add(productOrGroup(other));
            }
        }
        return o("products", out);
    }

    JsonObject instagram(int start, int limit) {
        JsonArray out = new JsonArray();
        List<JsonObject> media = objects(arr(data, "instagram"));
        for (int i = Math.max(0, start); i < media.size() && i < start + limit; i++) {
            JsonObject m = media.get(i).deepCopy();
            for (String k : new String[] {"imageLink", "thumbnailImageLink", "createUserImageLink"}) {
                m.addProperty(k, img(s(m, k)));
            }
            out.add(m);
        }
        return o("socialMedia", out);
    }

    JsonArray regions() {
        JsonArray out = new JsonArray();
        for (JsonObject r : objects(arr(data, "regions"))) {
            JsonObject c = r.deepCopy();
            c.addProperty("imageUrl", img(s(r, "imageUrl")));
            out.add(c);
        }
        return out;
    }

    // ---- promotions and events ----

    JsonObject promotionData(String id) {
        for (JsonObject p : objects(arr(data, "promotions"))) {
            if (id.equals(s(p, "PromotionID"))) {
                return p;
            }
        }
        return null;
    }

    boolean active(JsonObject promo) {
        long now = System.currentTimeMillis();
        return Long.parseLong(s(promo, "DistributionStartDate")) <= now && now < Long.parseLong(s(promo, "DistributionEndDate"));
    }

    /** The app-facing JSON: data keys starting in lower case are the backend's own rules. */
    static JsonObject published(JsonObject item) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (Character.isUpperCase(e.getKey().charAt(0))) {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    JsonObject promotion(String id) {
        JsonObject p = promotionData(id);
        if (p == null) {
            throw new ApiException(404, "PROMOTION_NOT_FOUND", "No promotion " + id);
        }
        if (!active(p)) {
            throw new ApiException(410, "PROMOTION_EXPIRED", "Promotion " + id + " is no longer available");
        }
        return published(p);
    }

    JsonObject oneTimeCode(String promotionId) {
        JsonObject p = promotionData(promotionId);
        if (p == null || !active(p) || intOf(p, "HasOneTimeCodes", 0) == 0) {
            throw new ApiException(400, "NO_ONE_TIME_CODES", "Promotion " + promotionId + " has no one-time codes");
        }
        String code = promotionId + "-" + srv.nextId();
        oneTimeCodes.put(code, o("promotionId", promotionId, "used", false, "issued", System.currentTimeMillis()));
        return o("promotionCode", code, "codeType", s(p, "InStoreCodeType") == null ? "Code 128" : s(p, "InStoreCodeType"),
                "storePromotionCode", code);
    }

    JsonObject event(String id) {
        for (JsonObject e : objects(arr(data, "events"))) {
            if (id.equals(s(e, "EventID"))) {
                return published(e);
            }
        }
        throw new ApiException(404, "EVENT_NOT_FOUND", "No event " + id);
    }

    // ---- layouts, mobile config, update check ----

    JsonObject layoutData(String id) {
        for (JsonObject l : objects(arr(data, "layouts"))) {
            if (id.equals(s(l, "LayoutID"))) {
                return l;
            }
        }
        return null;
    }

    JsonObject layout(String id, boolean group) {
        JsonObject l = layoutData(id);
        if (l == null) {
            throw new ApiException(404, "LAYOUT_NOT_FOUND", "No layout " + id);
        }
        JsonArray rows = arr(l, "rows").deepCopy();
        JsonArray entities = new JsonArray();
        for (JsonObject row : objects(rows)) {
            collectEntities(obj(row, "child"), entities, group);
        }
        return o("LayoutID", id, "LastUpdateDate", l.get("LastUpdateDate"), "HasCellText", s(l, "HasCellText"),
                "LayoutOptions", GSON.toJson(obj(l, "LayoutOptions")), "LayoutJSON", GSON.toJson(rows), "EntityGroup", entities);
    }

    private void collectEntities(JsonObject cell, JsonArray out, boolean group) {
        if (cell == null) {
            return;
        }
        String type = String.valueOf(s(cell, "type")).toUpperCase(Locale.US);
        String entityType = String.valueOf(s(cell, "entityType")).toUpperCase(Locale.US);
        String id = s(cell, "entityId");
        if (type.equals("ENTITY")) {
            JsonObject details = entityType.equals("PRODUCT") ? productOrGroup(id)
                    : entityType.equals("PROMOTION") && promotionData(id) != null ? published(promotionData(id))
                    : entityType.equals("EVENT") ? eventOrNull(id) : null;
            if (entityType.equals("IMAGE") && s(cell, "fullImageUrl") == null) {
                cell.addProperty("fullImageUrl", img(s(cell, "imageURL")));
            }
            if (details != null) {
                out.add(o("EntityType", entityType, "Cardinality", 1, "EntityID", id, "EntityDetails", details));
            }
        } else if (type.equals("ENTITY_LIST")) {
            JsonArray details = new JsonArray();
            JsonObject entity = o("EntityType", entityType);
            if (entityType.equals("PROMOTION")) {
                for (JsonObject p : objects(arr(data, "promotions"))) {
                    if (active(p)) {
                        details.add(published(p));
                    }
                }
            } else if (entityType.equals("EVENT")) {
                for (JsonObject e : objects(arr(data, "events"))) {
                    if (Long.parseLong(s(e, "EventStartTime")) > System.currentTimeMillis()) {
                        details.add(published(e));
                    }
                }
            } else if (entityType.equals("PRODUCT")) {
                JsonObject q = obj(obj(data, "searchQueries"), s(cell, "searchQueryId"));
                if (q == null) {
                    return;
                }
                List<String> filters = new ArrayList<>();
                for (JsonElement f : arr(q, "filter")) {
                    filters.add(f.getAsString());
                }
                details = runSearch(s(q, "productQuery"), filters, null, null, s(q, "sort"), 0, intOf(q, "limit", 10), group)
                        .getAsJsonObject("response").getAsJsonArray("docs");
                entity.addProperty("SearchQueryID", s(cell, "searchQueryId"));
            }
            entity.addProperty("Cardinality", details.size());
            entity.add("EntityDetails", details);
            out.add(entity);
        } else {
            collectEntities(obj(cell, "firstChild"), out, group);
            collectEntities(obj(cell, "secondChild"), out, group);
        }
    }

    private JsonObject eventOrNull(String id) {
        try {
            return event(id);
        } catch (ApiException e) {
            return null;
        }
    }

    JsonObject mobileConfig(Req r) {
        String os = r.need("deviceOS");
        if (!os.equals("ANDROID") && !os.equals("ANDROID_TABLET")) {
            throw new ApiException(400, "INVALID_DEVICE_OS", "Unknown deviceOS " + os);
        }
        JsonObject config = obj(data, "mobileConfig").deepCopy();
        String token = r.q("mobileConfigToken");
        if (token != null) {
            JsonObject override = obj(obj(data, "mobileConfigTokens"), token);
            if (override == null) {
                throw new ApiException(404, "INVALID_CONFIG_TOKEN", "No mobile config for token " + token);
            }
            for (Map.Entry<String, JsonElement> e : override.deepCopy().entrySet()) {
                config.add(e.getKey(), e.getValue());
            }
        }
        JsonObject settings = obj(config, "MobileConfigJSON");
        JsonObject tablet = obj(config, "tabletSettings");
        config.remove("tabletSettings");
        if (os.equals("ANDROID_TABLET")) {
            for (Map.Entry<String, JsonElement> e : tablet.entrySet()) {
                settings.add(e.getKey(), e.getValue());
            }
        }
        if ("true".equals(r.q("storeAssociate"))) {
            settings.addProperty("StoreAssociate", "true");
        }
        config.addProperty("MobileConfigJSON", GSON.toJson(settings));
        for (JsonObject tab : objects(arr(config, "MobileConfigLayout"))) {
            String id = s(tab, "LayoutID");
            tab.add("LayoutDetails", layoutData(id) != null ? layout(id, true)
                    : o("LayoutID", id, "LastUpdateDate", 0, "LayoutJSON", "[]"));
        }
        for (Map.Entry<String, JsonElement> action : obj(config, "SpecialActions").entrySet()) {
            stringify(action.getValue().getAsJsonObject(), "LayoutJSON", "ClosetLayout");
        }
        stringify(obj(config, "CategoryLayout"), "LayoutJSON");
        return config;
    }

    private static void stringify(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o != null && o.has(k) && !o.get(k).isJsonPrimitive()) {
                o.addProperty(k, GSON.toJson(o.get(k)));
            }
        }
    }

    JsonObject checkUpdates(JsonObject req) {
        JsonObject app = obj(data, "appInfo");
        String current = s(app, "currentVersion");
        JsonObject info = o("Version", current, "Platform", "ANDROID");
        String version = s(obj(req, "AppInfo"), "Version");
        if (version != null && compare(version, current) < 0) {
            int[] a = version(version);
            int[] c = version(current);
            info.addProperty("UpdateType", compare(version, s(app, "minimumVersion")) < 0 ? "FORCED"
                    : a[0] != c[0] || a[1] != c[1] ? "MAJOR" : "MINOR");
        }
        JsonArray layouts = new JsonArray();
        for (JsonObject known : objects(arr(req, "Layouts"))) {
            JsonObject l = layoutData(String.valueOf(s(known, "LayoutID")));
            if (l != null && l.get("LastUpdateDate").getAsLong() > intOrZero(known)) {
                layouts.add(layout(s(l, "LayoutID"), true));
            }
        }
        return o("AppInfo", info, "Layouts", layouts);
    }

    private static long intOrZero(JsonObject known) {
        BigDecimal v = num(known, "LastUpdateDate");
        return v == null ? 0 : v.longValue();
    }

    private static int[] version(String v) {
        int[] out = new int[3];
        String[] parts = v.split("\\.");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            String digits = parts[i].replaceAll("\\D.*$", "");
            out[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
        return out;
    }

    static int compare(String a, String b) {
        int[] x = version(a);
        int[] y = version(b);
        for (int i = 0; i < 3; i++) {
            if (x[i] != y[i]) {
                return Integer.compare(x[i], y[i]);
            }
        }
        return 0;
    }

    // ---- stores, places, geofences, addresses ----

    JsonObject store(String id) {
        for (JsonObject st : objects(arr(data, "stores"))) {
            if (id.equals(s(st, "storeId"))) {
                return st;
            }
        }
        throw new ApiException(404, "STORE_NOT_FOUND", "No store " + id);
    }

    JsonObject storeModel(JsonObject st, Double distanceKm) {
        JsonObject m = published(st);
        for (String k : new String[] {"storeId", "name", "addressLine1", "addressLine2", "city", "state", "postalCode",
                "countryCode", "phone", "homePage", "latitude", "longitude"}) {
            if (st.has(k)) {
                m.add(k, st.get(k));
            }
        }
        if (distanceKm != null) {
            m.addProperty("distance", Math.round(distanceKm * 100) / 100.0);
        }
        JsonArray hours = new JsonArray();
        int day = 1;
        for (JsonElement h : arr(st, "hours")) {
            String[] span = h.getAsString().split("-");
            hours.add(o("day", Integer.toString(day++), "open", span[0], "close", span[1]));
        }
        m.add("hours", hours);
        return m;
    }

    JsonObject stores(Req r) {
        double lat;
        double lng;
        if (r.q("lat") != null) {
            lat = r.dblQ("lat");
            lng = r.dblQ("long");
        } else {
            double[] where = locate(r.need("location"));
            lat = where[0];
            lng = where[1];
        }
        String productId = r.q("productId");
        if (productId != null && productOrGroup(productId) == null) {
            throw new ApiException(404, "PRODUCT_NOT_FOUND", "No product " + productId);
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject st : objects(arr(data, "stores"))) {
            double d = distanceKm(lat, lng, st.get("latitude").getAsDouble(), st.get("longitude").getAsDouble());
            if (d <= data.get("storeSearchRadiusKm").getAsDouble()) {
                JsonObject entry = o("store", storeModel(st, d));
                if (productId != null) {
                    int n = 0;
                    for (String pid : variants.containsKey(productId) ? List.of(productId) : variantIds(productId)) {
                        n += intOf(obj(st, "stock"), pid, 0);
                    }
                    entry.addProperty("inventoryCode", n >= 5 ? "IN_STOCK" : n > 0 ? "LIMITED_STOCK" : "OUT_OF_STOCK");
                    entry.addProperty("inventoryText", n >= 5 ? "In stock" : n > 0 ? "Only " + n + " left" : "Out of stock");
                }
                near.add(entry);
            }
        }
        near.sort(Comparator.comparingDouble(e -> e.getAsJsonObject("store").get("distance").getAsDouble()));
        return o("queryLocation", o("latitude", lat, "longitude", lng), "productId", productId, "stores", BackendServer.j(near));
    }

    List<String> variantIds(String gid) {
        List<String> out = new ArrayList<>();
        for (JsonObject v : objects(arr(groups.get(gid), "variants"))) {
            out.add(s(v, "ProductID"));
        }
        return out;
    }

    /** Coordinates of "lat,long" text, a place name or city, or a postal code. */
    private double[] locate(String text) {
        String t = text.trim().toLowerCase(Locale.US);
        String[] ll = t.split(",");
        try {
            if (ll.length == 2) {
                return new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
            }
        } catch (NumberFormatException e) {
            // not coordinates: look the text up as a place
        }
        JsonObject p = place(t);
        if (p == null) {
            throw new ApiException(404, "LOCATION_NOT_FOUND", "Could not find " + text);
        }
        return new double[] {p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()};
    }

    private JsonObject place(String t) {
        for (JsonObject p : objects(arr(data, "places"))) {
            boolean postal = false;
            for (JsonElement c : arr(p, "postalCodes")) {
                postal |= c.getAsString().equals(t);
            }
            if (postal || s(p, "name").toLowerCase(Locale.US).startsWith(t) || s(p, "city").equalsIgnoreCase(t)) {
                return p;
            }
        }
        return null;
    }

    JsonObject cities(String prefix, String limitText) {
        int limit = limitText == null ? 10 : Integer.parseInt(limitText);
        List<String> out = new ArrayList<>();
        for (JsonObject p : objects(arr(data, "places"))) {
            if (s(p, "name").toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US)) && out.size() < limit) {
                out.add(s(p, "name"));
            }
        }
        return o("Cities", out);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private double[] geofenceCenter(JsonObject gf) {
        JsonObject st = gf.has("storeId") ? store(s(gf, "storeId")) : gf;
        return new double[] {st.get("latitude").getAsDouble(), st.get("longitude").getAsDouble()};
    }

    JsonObject geofences(double lat, double lng, int count) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject gf : objects(arr(data, "geofences"))) {
            double[] c = geofenceCenter(gf);
            list.add(o("id", s(gf, "id"), "latitude", c[0], "longitude", c[1], "radiusInMeters", gf.get("radiusInMeters"),
                    "distanceInKilometers", Math.round(distanceKm(lat, lng, c[0], c[1]) * 1000) / 1000.0));
        }
        list.sort(Comparator.comparingDouble(g -> g.get("distanceInKilometers").getAsDouble()));
        return o("geofences", BackendServer.j(list.subList(0, Math.min(Math.max(count, 0), list.size()))));
    }

    JsonObject geofenceAction(String id, String installationId) {
        JsonObject gf = null;
        for (JsonObject g : objects(arr(data, "geofences"))) {
            gf = id.equals(s(g, "id")) ? g : gf;
        }
        if (gf == null) {
            throw new ApiException(404, "GEOFENCE_NOT_FOUND", "No geofence " + id);
        }
        JsonObject inst = srv.installations.get(installationId);
        JsonObject action = obj(gf, "action").deepCopy();
        if (inst != null && "false".equalsIgnoreCase(s(inst, "NearbyNotifications"))) {
            action = o("actionType", "NONE");
        }
        JsonObject n = obj(action, "notification");
        if (n != null && n.has("largeImageUrl")) {
            n.addProperty("largeImageUrl", img(s(n, "largeImageUrl")));
        }
        srv.geofenceVisits.add(o("geofenceId", id, "installationId", installationId, "actionType", s(action, "actionType"),
                "time", System.currentTimeMillis()));
        return action;
    }

    JsonObject verifyAddress(JsonObject req) {
        JsonObject a = obj(req, "address");
        if (a == null || blank(a, "addressLine1") || blank(a, "city") || blank(a, "state") || blank(a, "postalCode")) {
            return o("status", "INVALID", "correctedAddressList", new JsonArray());
        }
        JsonObject p = place(s(a, "postalCode").trim());
        boolean postalMatch = false;
        for (JsonElement c : p == null ? new JsonArray() : arr(p, "postalCodes")) {
            postalMatch |= c.getAsString().equals(s(a, "postalCode").trim());
        }
        String country = s(a, "countryCode");
        if (!postalMatch || (country != null && !country.isEmpty() && !country.equalsIgnoreCase(s(p, "countryCode")))) {
            return o("status", "INVALID", "correctedAddressList", new JsonArray());
        }
        if (s(p, "city").equals(s(a, "city").trim()) && s(p, "state").equals(s(a, "state").trim())) {
            return o("status", "VERIFIED", "correctedAddressList", new JsonArray());
        }
        JsonObject corrected = a.deepCopy();
        corrected.addProperty("city", s(p, "city"));
        corrected.addProperty("state", s(p, "state"));
        corrected.addProperty("countryCode", s(p, "countryCode"));
        JsonArray list = new JsonArray();
        list.add(corrected);
        return o("status", "CORRECTED", "correctedAddressList", list);
    }

    static boolean blank(JsonObject o, String k) {
        return s(o, k) == null || s(o, k).trim().isEmpty();
    }

    // ---- images and the web product page ----

    /** A small solid PNG whose colour follows the file name. */
    Reply image(String name) {
        if (name == null) {
            throw new ApiException(404, "NOT_FOUND", "No image");
        }
        int rgb = name.hashCode() & 0xFFFFFF;
        int w = 64;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < w; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return new Reply(200, "image/png", png.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(new byte[] {(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    Reply productPage(String id) {
        JsonObject p = id == null ? null : productOrGroup(id);
        if (p == null) {
            throw new ApiException(404, "PRODUCT_NOT_FOUND", "No product " + id);
        }
        return Reply.html("<html><body><h1>" + s(p, "Title") + "</h1><img src=\"" + s(p, "ImageURL") + "\"><p>"
                + s(p, "Description") + "</p><p>" + price(s(p, "ProductID")) + " " + s(data, "currency") + "</p></body></html>");
    }
}
