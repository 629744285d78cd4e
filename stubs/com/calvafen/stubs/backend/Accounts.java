// Stand-in for the merchant backend: customer side (sign-up, sign-in sessions, addresses, cards,
// wishlist, loyalty points and rewards, order history, closet of past purchases).
package com.calvafen.stubs.backend;

import static com.calvafen.stubs.backend.BackendServer.arr;
import static com.calvafen.stubs.backend.BackendServer.intOf;
import static com.calvafen.stubs.backend.BackendServer.o;
import static com.calvafen.stubs.backend.BackendServer.obj;
import static com.calvafen.stubs.backend.BackendServer.objects;
import static com.calvafen.stubs.backend.BackendServer.s;
import static com.calvafen.stubs.backend.Catalog.blank;

import com.calvafen.stubs.backend.BackendServer.ApiException;
import com.calvafen.stubs.backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Accounts {
    private final BackendServer srv;
    final Map<String, JsonObject> customers = new LinkedHashMap<>();
    /** Session token -> {customerId, expires}. */
    private final Map<String, JsonObject> sessions = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>();

    Accounts(BackendServer srv) {
        this.srv = srv;
        for (JsonObject c : objects(arr(srv.data, "customers"))) {
            JsonObject copy = c.deepCopy();
            for (String k : new String[] {"addresses", "cards", "wishlist", "rewards", "activity"}) {
                if (!copy.has(k)) {
                    copy.add(k, new JsonArray());
                }
            }
            customers.put(s(c, "customerId"), copy);
        }
    }

    JsonObject byEmail(String email) {
        for (JsonObject c : customers.values()) {
            if (email != null && email.trim().equalsIgnoreCase(s(c, "email"))) {
                return c;
            }
        }
        return null;
    }

    void expireAll() {
        for (JsonObject session : sessions.values()) {
            session.addProperty("expires", 0);
        }
    }

    /** The signed-in customer with this id, from the session token header. */
    JsonObject auth(Req r, String customerId) {
        JsonObject session = sessions.get(String.valueOf(r.h(BackendServer.AUTH_HEADER)));
        if (session == null || session.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw new ApiException(401, "SESSION_EXPIRED", "Your session has expired. Please sign in again.");
        }
        if (!s(session, "customerId").equals(customerId)) {
            throw new ApiException(403, "FORBIDDEN", "This session does not belong to customer " + customerId);
        }
        return customers.get(customerId);
    }

    /** Customer id of a live session token, or null. */
    String sessionCustomer(String token) {
        JsonObject session = token == null ? null : sessions.get(token);
        return session == null || session.get("expires").getAsLong() < System.currentTimeMillis() ? null : s(session, "customerId");
    }

    Object route(Req r) {
        if ("loyalty".equals(r.seg(1))) {
            if (!"customer".equals(r.seg(2))) {
                throw BackendServer.notFound(r);
            }
            JsonObject c = auth(r, r.needSeg(3));
            r.get();
            if (r.seg(4) == null) {
                return o("loyaltyProfile", loyaltyProfile(c));
            } else if (r.is("loyalty", "customer", null, "txnactivity")) {
                return o("transactions", transactions(c, r.intQ("startMonth", 0)));
            } else if (r.is("loyalty", "customer", null, "redeem")) {
                return o("loyaltyProfile", redeem(c));
            }
            throw BackendServer.notFound(r);
        }
        if (r.seg(2) == null) {
            return signUp(r.post().json());
        } else if (r.is("customer", "login")) {
            return login(r.post().json());
        } else if (r.is("customer", "forgot")) {
            return forgot(r.post().json());
        }
        String id = r.seg(2);
        JsonObject c = auth(r, id);
        String area = r.seg(3) == null ? "" : r.seg(3);
        String item = r.seg(4);
        switch (area) {
            case "address":
                if (item == null) {
                    // A posted address is always a new one: the app edits by adding, then deleting the old id.
                    if (obj(r.post().json(), "address") != null) {
                        obj(r.json(), "address").remove("addressId");
                    }
                    addAddress(c, obj(r.json(), "address"));
                } else {
                    remove(r.method("DELETE"), c, "addresses", "addressId", item, "ADDRESS_NOT_FOUND");
                }
                return o("addressList", arr(c, "addresses"));
            case "card":
                if (item == null) {
                    addCard(c, r.post().json());
                    return o("cardList", cards(c), "addressList", arr(c, "addresses"));
                }
                remove(r.method("DELETE"), c, "cards", "paymentId", item, "CARD_NOT_FOUND");
                return o("cardList", cards(c));
            case "order":
                r.get();
                return item == null ? o("orderList", orderList(id)) : o("order", order(id, item));
            case "mycloset":
                r.get();
                return o("response", closet(id));
            case "wishlist":
                if (item != null) {
                    r.method("DELETE");
                    arr(c, "wishlist").remove(new com.google.gson.JsonPrimitive(item));
                } else if (r.method.equals("POST")) {
                    addToWishlist(c, s(r.json(), "productId"));
                } else {
                    r.get();
                }
                return o("products", wishlist(c));
            case "cart":
                return srv.carts.route(r, c);
            default:
                throw BackendServer.notFound(r);
        }
    }

    // ---- sign-up, sign-in ----

    private JsonObject login(JsonObject body) {
        JsonObject cred = obj(body, "credentials") == null ? body : obj(body, "credentials");
        String user = s(cred, "userId") != null ? s(cred, "userId") : s(cred, "email");
        JsonObject c = byEmail(user);
        if (c == null || s(cred, "password") == null || !s(cred, "password").equals(s(c, "password"))) {
            throw new ApiException(401, "INVALID_LOGIN", "Invalid email or password");
        }
        return session(c, !"false".equals(s(body, "includeCart")));
    }

    private JsonObject session(JsonObject c, boolean includeCart) {
        String token = UUID.randomUUID().toString();
        long lifetime = srv.data.get("sessionLifetimeSeconds").getAsLong();
        sessions.put(token, o("customerId", s(c, "customerId"), "expires", System.currentTimeMillis() + lifetime * 1000));
        JsonArray cookies = new JsonArray();
        cookies.add(Carts.cookie("CalvaFenSession", token));
        JsonObject out = o("sessionId", token, "sessionLifetime", lifetime, "profile", profile(c), "loyaltyProfile", loyaltyProfile(c),
                "addressList", arr(c, "addresses"), "cardList", cards(c), "cookieList", cookies,
                "customerGroups", List.of("LOYALTY_" + tier(c).toUpperCase()));
        JsonArray saved = srv.carts.savedCartItems(s(c, "customerId"));
        if (includeCart && saved.size() > 0) {
            out.add("cartProductList", saved);
        }
        return out;
    }

    private JsonObject signUp(JsonObject body) {
        JsonObject cred = obj(body, "credentials") == null ? body : obj(body, "credentials");
        JsonObject prof = obj(body, "profile") == null ? body : obj(body, "profile");
        String email = s(prof, "email") != null ? s(prof, "email")
                : "EMAIL".equalsIgnoreCase(s(cred, "userIdType")) ? s(cred, "userId") : null;
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiException(400, "INVALID_EMAIL", "Please enter a valid e-mail address");
        }
        String password = s(cred, "password");
        if (password == null) {
            return o("accountFound", byEmail(email) != null);
        } else if (byEmail(email) != null) {
            throw new ApiException(409, "ACCOUNT_EXISTS", "An account with this e-mail already exists");
        } else if (password.length() < 6) {
            throw new ApiException(400, "INVALID_PASSWORD", "The password needs at least 6 characters");
        } else if (blank(prof, "firstName") || blank(prof, "lastName")) {
            throw new ApiException(400, "INVALID_PROFILE", "First and last name are required");
        }
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : prof.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("password")) {
                c.add(e.getKey(), e.getValue());
            }
        }
        c.addProperty("customerId", "C" + srv.nextId());
        c.addProperty("email", email.trim());
        c.addProperty("password", password);
        if (obj(body, "consents") != null) {
            c.add("consents", obj(body, "consents"));
        }
        for (String k : new String[] {"addresses", "cards", "wishlist", "rewards", "activity"}) {
            c.add(k, new JsonArray());
        }
        customers.put(s(c, "customerId"), c);
        return session(c, false);
    }

    private JsonObject forgot(JsonObject body) {
        String email = s(body, "Email");
        if (email == null || email.trim().isEmpty()) {
            throw new ApiException(400, "MISSING_EMAIL", "Please enter your e-mail address");
        }
        srv.passwordResets.add(o("email", email, "known", byEmail(email) != null, "time", System.currentTimeMillis()));
        return o("Sent", true);
    }

    /** POST customer: a social (Facebook) profile connected to the merchant account. */
    JsonObject socialConnect(JsonObject body) {
        JsonObject entry = body.deepCopy();
        entry.addProperty("time", System.currentTimeMillis());
        srv.socialConnects.add(entry);
        String email = s(body, "Email");
        JsonObject c = byEmail(email);
        if (c == null && email != null && !email.isEmpty()) {
            String name = s(body, "Name") == null ? "" : s(body, "Name").trim();
            c = o("customerId", "C" + srv.nextId(), "email", email, "firstName", name.replaceAll("\\s.*", ""),
                    "lastName", name.contains(" ") ? name.substring(name.lastIndexOf(' ') + 1) : "",
                    "addresses", new JsonArray(), "cards", new JsonArray(), "wishlist", new JsonArray(),
                    "rewards", new JsonArray(), "activity", new JsonArray());
            customers.put(s(c, "customerId"), c);
        }
        if (c != null && s(body, "FacebookID") != null) {
            c.addProperty("facebookId", s(body, "FacebookID"));
        }
        return o("Connected", true, "CustomerID", c == null ? null : s(c, "customerId"));
    }

    private static JsonObject profile(JsonObject c) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !Set.of("password", "points", "lifetimePoints").contains(e.getKey())) {
                p.add(e.getKey(), e.getValue());
            }
        }
        return p;
    }

    // ---- addresses, cards ----

    JsonObject addAddress(JsonObject c, JsonObject a) {
        for (String k : new String[] {"firstName", "lastName", "addressLine1", "city", "postalCode", "countryCode"}) {
            if (blank(a, k)) {
                throw new ApiException(400, "INVALID_ADDRESS", "Missing " + k);
            }
        }
        JsonObject stored = a.deepCopy();
        JsonArray list = arr(c, "addresses");
        for (int i = 0; i < list.size(); i++) {
            if (!blank(a, "addressId") && s(a, "addressId").equals(s(list.get(i).getAsJsonObject(), "addressId"))) {
                list.set(i, stored);
                return stored;
            }
        }
        stored.addProperty("addressId", "A" + srv.nextId());
        list.add(stored);
        return stored;
    }

    private void addCard(JsonObject c, JsonObject body) {
        JsonObject card = obj(body, "card");
        String error = Carts.cardProblem(card);
        if (error != null) {
            throw new ApiException(400, "INVALID_CARD", error);
        }
        String billingId = s(card, "billingAddressId");
        JsonObject billing = obj(body, "billingAddress");
        if (billing != null) {
            billingId = addAddress(c, billing).get("addressId").getAsString();
        } else if (find(arr(c, "addresses"), "addressId", billingId) == null) {
            throw new ApiException(400, "INVALID_ADDRESS", "A billing address is required");
        }
        String number = s(card, "cardNumber").replaceAll("\\D", "");
        arr(c, "cards").add(o("paymentId", "CARD" + srv.nextId(), "cardOwner", s(card, "cardOwner"), "cardType", Carts.cardType(number),
                "cardNumber", number, "cardExpirationMonth", intOf(card, "cardExpirationMonth", 0),
                "cardExpirationYear", intOf(card, "cardExpirationYear", 0), "billingAddressId", billingId));
    }

    /** Saved cards as the app gets them: number masked, no CVC. */
    static JsonArray cards(JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonObject card : objects(arr(c, "cards"))) {
            out.add(Carts.masked(card));
        }
        return out;
    }

    private static void remove(Req r, JsonObject c, String list, String key, String id, String code) {
        JsonObject found = find(arr(c, list), key, id);
        if (found == null) {
            throw new ApiException(404, code, "Nothing to delete with id " + id);
        }
        arr(c, list).remove(found);
    }

    static JsonObject find(JsonArray list, String key, String id) {
        for (JsonObject o : objects(list)) {
            if (id != null && id.equals(s(o, key))) {
                return o;
            }
        }
        return null;
    }

    // ---- wishlist, orders, closet ----

    private void addToWishlist(JsonObject c, String id) {
        if (id == null || wishItem(id) == null) {
            throw new ApiException(404, "ITEM_NOT_FOUND", "Nothing to save with id " + id);
        }
        if (!arr(c, "wishlist").contains(new com.google.gson.JsonPrimitive(id))) {
            arr(c, "wishlist").add(id);
        }
    }

    private JsonObject wishItem(String id) {
        JsonObject p = srv.catalog.productOrGroup(id);
        if (p != null) {
            return p;
        }
        JsonObject promo = srv.catalog.promotionData(id);
        if (promo != null) {
            return o("ProductID", id, "Title", s(promo, "Title"), "ImageURL", srv.catalog.img(s(promo, "ImageURL1")), "PromotionID", id);
        }
        for (JsonObject e : objects(arr(srv.data, "events"))) {
            if (id.equals(s(e, "EventID"))) {
                return o("ProductID", id, "Title", s(e, "EventName"), "ImageURL", srv.catalog.img(s(e, "ImageURL")), "EventID", id);
            }
        }
        return null;
    }

    private JsonArray wishlist(JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonElement id : arr(c, "wishlist")) {
            JsonObject item = wishItem(id.getAsString());
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }

    private JsonArray orderList(String customerId) {
        JsonArray out = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i);
            if (customerId.equals(s(order, "customerId"))) {
                JsonObject sum = new JsonObject();
                for (String k : new String[] {"orderId", "orderStatus", "creationDate", "totalAmount", "productSubTotal",
                        "shippingSubTotal", "taxSubTotal", "currencyCode"}) {
                    sum.add(k, order.get(k));
                }
                out.add(sum);
            }
        }
        return out;
    }

    private JsonObject order(String customerId, String orderId) {
        for (JsonObject order : orders) {
            if (orderId.equals(s(order, "orderId")) && customerId.equals(s(order, "customerId"))) {
                return order;
            }
        }
        throw new ApiException(404, "ORDER_NOT_FOUND", "No order " + orderId);
    }

    private JsonArray closet(String customerId) {
        Set<String> ids = new LinkedHashSet<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (customerId.equals(s(orders.get(i), "customerId"))) {
                for (JsonObject p : objects(arr(orders.get(i), "productList"))) {
                    ids.add(s(p, "ProductID"));
                }
            }
        }
        JsonArray out = new JsonArray();
        for (String id : ids) {
            out.add(o("ProductID", id));
        }
        return out;
    }

    // ---- loyalty ----

    private String tier(JsonObject c) {
        String label = "";
        for (JsonObject t : objects(arr(obj(srv.data, "loyalty"), "tiers"))) {
            if (intOf(c, "lifetimePoints", 0) >= intOf(t, "min", 0)) {
                label = s(t, "label");
            }
        }
        return label;
    }

    JsonObject loyaltyProfile(JsonObject c) {
        JsonObject cfg = obj(srv.data, "loyalty");
        JsonArray rewards = new JsonArray();
        for (JsonObject rw : objects(arr(c, "rewards"))) {
            if (!rw.get("used").getAsBoolean() && rw.get("expiryDate").getAsLong() > System.currentTimeMillis()) {
                JsonObject shown = rw.deepCopy();
                shown.remove("used");
                rewards.add(shown);
            }
        }
        int points = intOf(c, "points", 0);
        String loyaltyId = "L" + s(c, "customerId");
        return o("firstName", s(c, "firstName"), "lastName", s(c, "lastName"), "accountNumber", loyaltyId, "loyaltyId", loyaltyId,
                "currentPoints", points, "lifetimePoints", intOf(c, "lifetimePoints", 0),
                "nextRewardPoints", Math.max(0, intOf(cfg, "rewardPoints", 0) - points), "rewards", rewards,
                "tierLevelLabel", "Tier", "tierLevelValue", tier(c), "transactions", transactions(c, 0),
                "LoyaltyIdBarCodeType", "Code 128", "redemptionType", cfg.has("redemptionType") ? s(cfg, "redemptionType") : "DOLLAR_VALUE");
    }

    /** Activity of the three months that start startMonth months back; nextStartMonth pages on. */
    private JsonObject transactions(JsonObject c, int startMonth) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        long end = now.minusMonths(startMonth).toInstant().toEpochMilli();
        long start = now.minusMonths(startMonth + 3L).toInstant().toEpochMilli();
        List<JsonObject> window = new ArrayList<>();
        boolean older = false;
        for (JsonObject a : objects(arr(c, "activity"))) {
            long date = a.get("date").getAsLong();
            older |= date <= start;
            if (date > start && date <= end) {
                window.add(a);
            }
        }
        window.sort((x, y) -> Long.compare(y.get("date").getAsLong(), x.get("date").getAsLong()));
        return o("nextStartMonth", older ? startMonth + 3 : startMonth, "activity", BackendServer.j(window));
    }

    private JsonObject redeem(JsonObject c) {
        JsonObject cfg = obj(srv.data, "loyalty");
        int cost = intOf(cfg, "rewardPoints", 0);
        if (intOf(c, "points", 0) < cost) {
            throw new ApiException(400, "INSUFFICIENT_POINTS", "You need " + cost + " points to redeem a reward");
        }
        long now = System.currentTimeMillis();
        int value = intOf(cfg, "rewardValue", 0);
        c.addProperty("points", intOf(c, "points", 0) - cost);
        String code = "RW" + srv.nextId();
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, intOf(cfg, "rewardDays", 30));
        arr(c, "rewards").add(o("code", code, "issueDate", now, "expiryDate", expiry.getTimeInMillis(), "labelText", "$" + value + " reward",
                "amount", value, "codeType", "Code 128", "description", "$" + value + " off your next purchase",
                "pin", code.substring(code.length() - 4), "disclaimerText", "One reward per order.", "used", false));
        arr(c, "activity").add(o("date", now, "description", "Redeemed $" + value + " reward", "points", -cost));
        return loyaltyProfile(c);
    }

    void earn(JsonObject c, String orderId, long when, int amount) {
        int points = amount * intOf(obj(srv.data, "loyalty"), "pointsPerDollar", 1);
        c.addProperty("points", intOf(c, "points", 0) + points);
        c.addProperty("lifetimePoints", intOf(c, "lifetimePoints", 0) + points);
        arr(c, "activity").add(o("date", when, "description", "Order " + orderId, "points", points));
    }
}
