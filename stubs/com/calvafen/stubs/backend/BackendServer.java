// Stand-in for the merchant backend the app calls (and, under /coinbase/, for the Coinbase API the
// com.albezo SDK calls). Local HTTP server over data.json; holds users, sessions, carts, orders...
// in memory. Tests start it, point the app's custom backend URL at baseUrl(), and read its state.
package com.calvafen.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    /** Header that carries the session token of a signed-in customer. */
    public static final String AUTH_HEADER = "CalvaFen-SessionID";

    final JsonObject data;
    final Catalog catalog;
    final Accounts accounts;
    final Carts carts;
    final Coinbase coinbase;
    private final HttpServer http;
    private int counter = 1000;

    // What the backend has received from the app (read by tests through the getters below).
    final Map<String, JsonObject> installations = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> acknowledgements = new ArrayList<>();
    final List<JsonObject> geofenceVisits = new ArrayList<>();
    final List<JsonObject> passwordResets = new ArrayList<>();
    final List<JsonObject> socialConnects = new ArrayList<>();
    final List<JsonObject> configRequests = new ArrayList<>();
    final List<JsonObject> searches = new ArrayList<>();

    public static BackendServer start() {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("data.json is not on the class path");
            }
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new BackendServer(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private BackendServer(JsonObject data) throws IOException {
        this.data = data;
        catalog = new Catalog(this);
        accounts = new Accounts(this);
        carts = new Carts(this);
        coinbase = new Coinbase(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        carts.seedOrders();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Base URL to give the app; ends with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- read access for tests ----

    public synchronized List<JsonObject> orders() { return copies(accounts.orders); }
    public synchronized List<JsonObject> feedback() { return copies(feedback); }
    public synchronized List<JsonObject> installations() { return copies(installations.values()); }
    public synchronized List<JsonObject> acknowledgements() { return copies(acknowledgements); }
    public synchronized List<JsonObject> geofenceVisits() { return copies(geofenceVisits); }
    public synchronized List<JsonObject> passwordResets() { return copies(passwordResets); }
    public synchronized List<JsonObject> socialConnects() { return copies(socialConnects); }
    /** Locale, region and config token of each mobile config request, oldest first. */
    public synchronized List<JsonObject> configRequests() { return copies(configRequests); }
    /** Search requests received: productQuery, start and the CalvaFen-Search token sent, if any. */
    public synchronized List<JsonObject> searches() { return copies(searches); }
    public synchronized List<JsonObject> coinbasePayments() { return copies(coinbase.payments); }
    public synchronized JsonObject customer(String email) { JsonObject c = accounts.byEmail(email); return c == null ? null : c.deepCopy(); }
    public synchronized JsonObject cart(String cartId) { Carts.Cart c = carts.carts.get(cartId); return c == null ? null : carts.toJson(c, null); }
    public synchronized int stock(String productId) { return catalog.stock(productId); }
    public synchronized int giftCardBalanceCents(String cardNum) { return carts.giftBalanceCents(cardNum); }

    // ---- settings for tests ----

    /** The Coinbase stand-in refuses every send_money until a test sets it to pay. */
    public synchronized void setCoinbasePaying(boolean paying) { coinbase.paying = paying; }
    public synchronized void setSessionLifetimeSeconds(long seconds) { data.addProperty("sessionLifetimeSeconds", seconds); }
    public synchronized void expireSessions() { accounts.expireAll(); }
    /** How rewards are redeemed: DOLLAR_VALUE (applied at checkout, the default) or another type shown as a coupon. */
    public synchronized void setLoyaltyRedemptionType(String type) { obj(data, "loyalty").addProperty("redemptionType", type); }
    /** Adds a main-screen tab that shows the screen of a deep link (wishlist, loyalty, instagram, search). */
    public synchronized void addTab(String label, String deepLink) {
        JsonArray tabs = arr(obj(data, "mobileConfig"), "MobileConfigLayout");
        tabs.add(o("LayoutID", label.toUpperCase(), "LayoutLabel", label, "Position", tabs.size(), "Visibility", "always", "DeepLink", deepLink));
    }
    /** Removes the main-screen tab of this layout id. */
    public synchronized void removeTab(String layoutId) {
        JsonArray tabs = arr(obj(data, "mobileConfig"), "MobileConfigLayout");
        for (int i = tabs.size() - 1; i >= 0; i--) {
            if (layoutId.equals(tabs.get(i).getAsJsonObject().get("LayoutID").getAsString())) {
                tabs.remove(i);
            }
        }
    }
    /** Serves the mobile config without its hamburger menu, so the app builds its default drawer. */
    public synchronized void removeHamburgerMenu() { obj(obj(data, "mobileConfig"), "SpecialActions").remove("HamburgerMenu"); }
    public synchronized void setAppVersions(String current, String minimum) {
        data.getAsJsonObject("appInfo").addProperty("currentVersion", current);
        data.getAsJsonObject("appInfo").addProperty("minimumVersion", minimum);
    }

    private static List<JsonObject> copies(Iterable<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Req req;
        Reply reply;
        try {
            req = new Req(ex);
            Object out;
            synchronized (this) {
                out = route(req);
            }
            reply = out instanceof Reply ? (Reply) out : Reply.json(200, (JsonElement) out);
            reply.headers.putAll(req.responseHeaders);
        } catch (ApiException e) {
            reply = Reply.json(e.status, e.body());
        } catch (RuntimeException e) {
            reply = Reply.json(500, error("INTERNAL_ERROR", String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Object route(Req r) {
        String first = r.seg(0) == null ? "" : r.seg(0);
        switch (first) {
            case "coinbase":
                return coinbase.handle(r);
            case "images":
                return catalog.image(r.seg(1));
            case "checkout":
                return carts.webCheckout(r);
            case "p":
                return catalog.productPage(r.seg(1));
            default:
                break;
        }
        checkMerchant(r);
        switch (first) {
            case "":
            case "search":
                return catalog.search(r.get());
            case "activemobileconfig":
                configRequests.add(o("locale", r.h("CalvaFen-Locale"), "region", r.h("CalvaFen-Region"),
                        "token", r.q("mobileConfigToken")));
                return catalog.mobileConfig(r.get());
            case "layout":
                return catalog.layout(r.get().need("layoutID"), "true".equals(r.q("group")));
            case "productdetails":
                return catalog.productDetails(r.get().need("productID"));
            case "promotion":
                return catalog.promotion(r.get().need("promotionID"));
            case "event":
                return catalog.event(r.get().need("eventID"));
            case "checkupdates":
                return catalog.checkUpdates(r.post().json());
            case "cityautocomplete":
                return catalog.cities(r.get().need("prefix"), r.q("limit"));
            case "device":
                return registerDevice(r.post());
            case "appsettings":
                return appSettings(r.post().json());
            case "opennotification":
                acknowledgements.add(o("kind", "opennotification", "installationId", s(r.post().json(), "InstallationID"),
                        "variantId", s(r.json(), "VariantID"), "time", System.currentTimeMillis()));
                return new JsonObject();
            case "customer":
                return accounts.socialConnect(r.post().json());
            case "v1":
                return v1(r);
            case "v2":
                if (r.is("merchant", "category")) {
                    return catalog.categories(r.post().json());
                }
                if (r.is("socialmedia", "instagram", "media")) {
                    return catalog.instagram(r.get().intQ("start", 0), r.intQ("limit", 20));
                }
                break;
            default:
                break;
        }
        throw notFound(r);
    }

    private Object v1(Req r) {
        String second = r.seg(1) == null ? "" : r.seg(1);
        switch (second) {
            case "product":
                return catalog.scan(r.get().need("scanCode"));
            case "productsbyid":
                // A customer with no purchases asks with an empty list and gets an empty one.
                return catalog.productsById(java.util.Objects.toString(r.get().q("productIDs"), ""));
            case "variantgroup":
                return catalog.variantGroup(r.get().needSeg(2), r.q("storeId"));
            case "review":
                return catalog.reviews(r.get().needSeg(2), "true".equals(r.q("includeRatingSummary")));
            case "recommendations":
                return catalog.recommendations(r.post().json());
            case "store":
                return catalog.stores(r.get());
            case "promotion":
                if (r.is("promotion", null, "code")) {
                    return catalog.oneTimeCode(r.get().seg(2));
                }
                break;
            case "merchant":
                if (r.is("merchant", "locales")) {
                    r.get();
                    return o("regions", catalog.regions());
                }
                break;
            case "feedback": {
                JsonObject body = r.post().json();
                if (s(body, "feedback") == null || s(body, "feedback").trim().isEmpty()) {
                    throw new ApiException(400, "INVALID_FEEDBACK", "Feedback text is empty");
                }
                JsonObject entry = body.deepCopy();
                entry.addProperty("installationHeader", r.h("CalvaFen-InstallationID"));
                entry.addProperty("time", System.currentTimeMillis());
                feedback.add(entry);
                return o("feedbackStored", true, "email", s(body, "email"));
            }
            case "geofence":
                if (r.seg(2) == null) {
                    r.get();
                    return catalog.geofences(r.dblQ("latitude"), r.dblQ("longitude"), r.intQ("count", 20));
                }
                if (r.is("geofence", null, "action")) {
                    return catalog.geofenceAction(r.get().seg(2), r.need("installationId"));
                }
                break;
            case "campaign":
                if (r.is("campaign", null, "notification", null, "open")) {
                    JsonObject body = r.post().json();
                    acknowledgements.add(o("kind", "campaign", "campaignId", r.seg(2), "notificationId", r.seg(4),
                            "installationId", s(body, "installationId"), "time", System.currentTimeMillis()));
                    return new JsonObject();
                }
                break;
            case "address":
                if (r.is("address", "verify")) {
                    return catalog.verifyAddress(r.post().json());
                }
                break;
            case "customer":
            case "loyalty":
                return accounts.route(r);
            case "guest":
            case "hybridcart":
            case "cart":
                return carts.route(r, null);
            default:
                break;
        }
        throw notFound(r);
    }

    private void checkMerchant(Req r) {
        String key = r.h("CalvaFen-API-Key");
        if (key == null || key.trim().isEmpty()) {
            throw new ApiException(401, "INVALID_API_KEY", "Missing CalvaFen-API-Key header");
        }
        String merchant = s(data, "merchantId");
        String header = r.h("CalvaFen-MerchantId");
        String param = r.q("merchantID");
        if (!merchant.equals(header) || (param != null && !merchant.equals(param))) {
            throw new ApiException(403, "UNKNOWN_MERCHANT", "Unknown merchant: " + (header == null ? param : header));
        }
    }

    private JsonObject registerDevice(Req r) {
        JsonObject body = r.json();
        String id = s(body, "InstallationID");
        if (id == null || !installations.containsKey(id)) {
            id = "INST-" + nextId();
        }
        JsonObject inst = installations.containsKey(id) ? installations.get(id) : new JsonObject();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            inst.add(e.getKey(), e.getValue());
        }
        inst.addProperty("InstallationID", id);
        inst.addProperty("registered", System.currentTimeMillis());
        installations.put(id, inst);
        return o("InstallationID", id);
    }

    private JsonObject appSettings(JsonObject body) {
        JsonObject inst = installations.get(s(body, "InstallationID"));
        if (inst == null) {
            throw new ApiException(404, "INSTALLATION_NOT_FOUND", "Unknown installation: " + s(body, "InstallationID"));
        }
        for (String k : new String[] {"NewNotifications", "NearbyNotifications", "ExpiringNotifications"}) {
            if (body.has(k)) {
                inst.add(k, body.get(k));
            }
        }
        return o("InstallationID", s(inst, "InstallationID"), "Updated", true);
    }

    synchronized String nextId() {
        return Integer.toString(++counter);
    }

    static ApiException notFound(Req r) {
        return new ApiException(404, "NOT_FOUND", "No such resource: " + r.method + " /" + r.path);
    }

    // ---- JSON helpers ----

    static final Gson GSON = new Gson();

    /** Builds an object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], j(kv[i + 1]));
            }
        }
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) {
                a.add(j(x));
            }
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static BigDecimal num(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return v == null || v.isEmpty() ? null : new BigDecimal(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int intOf(JsonObject o, String k, int def) {
        BigDecimal v = num(o, k);
        return v == null ? def : v.intValue();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static JsonObject error(String code, String message) {
        return o("ErrorCode", code, "ErrorMessage", message);
    }

    /** An error answer in the shape the app's ApiError reads (ErrorCode, ErrorMessage, ...). */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        final JsonObject extra = new JsonObject();

        ApiException(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        ApiException with(String key, JsonElement value) {
            extra.add(key, value);
            return this;
        }

        JsonObject body() {
            JsonObject b = error(code, getMessage());
            for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
                b.add(e.getKey(), e.getValue());
            }
            return b;
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: method, path segments, query parameters, headers and body. */
    static final class Req {
        final String method;
        final String path;
        final List<String> segs = new ArrayList<>();
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final String body;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();
        private final HttpExchange ex;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            // The app sends some paths with a doubled slash ("//v1/customer/..."), which the URI
            // parser reads as an authority: it is the first path part.
            String raw = ex.getRequestURI().getRawAuthority() == null ? ex.getRequestURI().getRawPath()
                    : ex.getRequestURI().getRawAuthority() + "/" + ex.getRequestURI().getRawPath();
            for (String p : raw.split("/")) {
                if (!p.isEmpty()) {
                    segs.add(decode(p.replace("+", "%2B")));
                }
            }
            path = String.join("/", segs);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : null;
        }

        String needSeg(int i) {
            if (seg(i) == null) {
                throw new ApiException(400, "INVALID_REQUEST", "Missing path part " + i + " in /" + path);
            }
            return seg(i);
        }

        /** True when the segments after the first equal the given ones (null matches any one). */
        boolean is(String... parts) {
            if (segs.size() != parts.length + 1) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null && !parts[i].equals(segs.get(i + 1))) {
                    return false;
                }
            }
            return true;
        }

        String q(String k) {
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qAll(String k) {
            List<String> v = query.get(k);
            return v == null ? new ArrayList<>() : v;
        }

        String need(String k) {
            String v = q(k);
            if (v == null || v.isEmpty()) {
                throw new ApiException(400, "MISSING_PARAMETER", "Missing parameter " + k);
            }
            return v;
        }

        int intQ(String k, int def) {
            try {
                return q(k) == null ? def : Integer.parseInt(q(k));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "INVALID_PARAMETER", "Not a number: " + k);
            }
        }

        double dblQ(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "INVALID_PARAMETER", "Not a number: " + k);
            }
        }

        String h(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        Req get() {
            return method("GET");
        }

        Req post() {
            return method("POST");
        }

        Req method(String m) {
            if (!m.equals(method)) {
                throw new ApiException(405, "METHOD_NOT_ALLOWED", method + " is not allowed on /" + path);
            }
            return this;
        }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw new ApiException(400, "INVALID_JSON", "Body is not JSON");
                }
            }
            return json;
        }
    }
}
