// Stand-in for the merchant backend: carts (guest, customer, hybrid/web), totals with coupons,
// one-time codes, rewards, gift cards, shipping and tax, order preview and submit into orders.
package com.calvafen.stubs.backend;

import static com.calvafen.stubs.backend.BackendServer.arr;
import static com.calvafen.stubs.backend.BackendServer.intOf;
import static com.calvafen.stubs.backend.BackendServer.money;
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Carts {
    static final String CART_COOKIE = "CalvaFenCart";

    static final class Line {
        String productId;
        int quantity;
        String orderItemId;
    }

    static final class Cart {
        String id;
        String session = UUID.randomUUID().toString();
        String customerId;
        String email;
        String storeId;
        String giftMessage;
        boolean gift;
        List<Line> lines = new ArrayList<>();
        List<String> coupons = new ArrayList<>();
        List<String> oneTimeCodes = new ArrayList<>();
        List<JsonObject> giftCards = new ArrayList<>();
        List<JsonObject> rewards = new ArrayList<>();
        JsonObject shippingAddress;
        JsonObject billingAddress;
    }

    /** Totals of a cart for one shipping method; money values are positive amounts. */
    static final class Totals {
        BigDecimal subTotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        BigDecimal reward = BigDecimal.ZERO;
        BigDecimal merchandise;
        BigDecimal giftOnMerchandise;
        boolean taxDone;
        List<JsonObject> methods = new ArrayList<>();
    }

    private final BackendServer srv;
    final Map<String, Cart> carts = new LinkedHashMap<>();
    private final Map<String, BigDecimal> giftBalances = new HashMap<>();
    private final Map<String, String> orderOfCart = new HashMap<>();

    Carts(BackendServer srv) {
        this.srv = srv;
        for (JsonObject g : objects(arr(srv.data, "giftCards"))) {
            giftBalances.put(s(g, "cardNum"), num(g, "balance"));
        }
    }

    int giftBalanceCents(String cardNum) {
        BigDecimal b = giftBalances.get(cardNum);
        return b == null ? -1 : b.movePointRight(2).intValue();
    }

    static JsonObject cookie(String key, String value) {
        return o("key", key, "value", value, "domain", "127.0.0.1", "path", "/");
    }

    // ---- routing ----

    Object route(Req r, JsonObject customer) {
        String customerId = customer == null ? null : s(customer, "customerId");
        if (r.is("hybridcart")) {
            return hybrid(r.post().json(), r);
        } else if (r.is("cart")) {
            return webCart(r.post().json());
        }
        int base = customer == null ? 3 : 4;
        if (customer == null && !"cart".equals(r.seg(2))) {
            throw BackendServer.notFound(r);
        }
        JsonObject body = r.post().json();
        String a = r.seg(base);
        String b = r.seg(base + 1);
        if (a == null) {
            Cart c = cartFor(s(body, "cartId"), customerId);
            apply(c, body, false);
            return toJson(c, null);
        } else if (a.equals("product") && "update".equals(b) && r.seg(base + 2) == null) {
            return addProduct(cartFor(s(body, "cartId"), customerId), body);
        } else if (("preview".equals(b) || "submit".equals(b)) && r.seg(base + 2) == null) {
            Cart c = carts.get(a);
            if (c == null) {
                throw new ApiException(404, "CART_NOT_FOUND", "No cart " + a);
            } else if (c.customerId != null && !c.customerId.equals(customerId)) {
                throw new ApiException(403, "FORBIDDEN", "Cart " + a + " belongs to another customer");
            }
            try {
                apply(c, body, false);
            } catch (ApiException e) {
                if (b.equals("submit") && e.code.equals("PRODUCT_UNAVAILABLE")) {
                    // The cart changed under the order: the app goes back to the cart it is sent.
                    ApiException back = new ApiException(409, "GO_TO_CART", e.getMessage());
                    back.extra.add("cartItemList", e.extra.get("cartItemList"));
                    throw back;
                }
                throw e;
            }
            if (b.equals("preview")) {
                totals(c, s(body, "shippingMethodId"));
                return toJson(c, null);
            }
            return submit(c, body, customer, r.h("CalvaFen-InstallationID"));
        }
        throw BackendServer.notFound(r);
    }

    private Cart cartFor(String cartId, String customerId) {
        Cart c = cartId == null ? null : carts.get(cartId);
        if (c != null && c.customerId != null && !c.customerId.equals(customerId)) {
            throw new ApiException(403, "FORBIDDEN", "Cart " + cartId + " belongs to another customer");
        }
        if (c == null) {
            c = new Cart();
            c.id = "CART" + srv.nextId();
            carts.put(c.id, c);
        }
        if (customerId != null) {
            c.customerId = customerId;
        }
        return c;
    }

    JsonArray savedCartItems(String customerId) {
        Cart latest = null;
        for (Cart c : carts.values()) {
            latest = customerId.equals(c.customerId) && !c.lines.isEmpty() ? c : latest;
        }
        return latest == null ? new JsonArray() : items(latest.lines);
    }

    // ---- applying a request to a cart ----

    /** Applies the items, codes, gift cards, rewards and addresses a cart request carries. */
    private void apply(Cart c, JsonObject body, boolean onlyNonEmpty) {
        JsonArray items = arr(body, "cartItemList").size() > 0 ? arr(body, "cartItemList") : arr(body, "productList");
        if ((body.has("cartItemList") || body.has("productList")) && !(onlyNonEmpty && items.size() == 0)) {
            List<Line> lines = new ArrayList<>();
            for (JsonObject item : objects(items)) {
                String pid = s(item, "productId") != null ? s(item, "productId") : s(item, "ProductID");
                int qty = intOf(item, "quantity", 1);
                Line old = line(c, pid);
                if (qty > 0) {
                    lines.add(newLine(pid, qty, old == null ? null : old.orderItemId));
                }
            }
            setLines(c, lines);
        }
        if (!(onlyNonEmpty && arr(body, "promotionCodes").size() == 0) && body.has("promotionCodes")) {
            List<String> codes = strings(arr(body, "promotionCodes"));
            for (String code : codes) {
                if (couponPromotion(code) == null) {
                    throw new ApiException(400, "INVALID_COUPON", "Coupon code " + code + " is not valid");
                }
            }
            c.coupons = codes;
        }
        if (!(onlyNonEmpty && arr(body, "oneTimePromotionCodes").size() == 0) && body.has("oneTimePromotionCodes")) {
            List<String> codes = strings(arr(body, "oneTimePromotionCodes"));
            for (String code : codes) {
                JsonObject issued = srv.catalog.oneTimeCodes.get(code);
                if (issued == null || issued.get("used").getAsBoolean()) {
                    throw new ApiException(400, "INVALID_COUPON", "Code " + code + " is not valid or was already used");
                }
            }
            c.oneTimeCodes = codes;
        }
        if (!(onlyNonEmpty && arr(body, "giftCardList").size() == 0) && body.has("giftCardList")) {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject card : objects(arr(body, "giftCardList"))) {
                JsonObject known = Accounts.find(arr(srv.data, "giftCards"), "cardNum", s(card, "cardNum"));
                if (known == null || !s(known, "cardPin").equals(s(card, "cardPin"))) {
                    throw new ApiException(400, "INVALID_GIFT_CARD", "Gift card " + s(card, "cardNum") + " could not be applied");
                }
                cards.add(o("cardNum", s(card, "cardNum"), "cardPin", s(card, "cardPin")));
            }
            c.giftCards = cards;
        }
        if (body.has("rewardList") && !(onlyNonEmpty && arr(body, "rewardList").size() == 0)) {
            List<JsonObject> rewards = new ArrayList<>();
            for (JsonObject rw : objects(arr(body, "rewardList"))) {
                JsonObject known = reward(c, s(rw, "rewardId"));
                if (known == null) {
                    throw new ApiException(400, "INVALID_REWARD", "Reward " + s(rw, "rewardId") + " cannot be used");
                }
                rewards.add(o("rewardId", s(known, "code"), "value", known.get("amount"), "name", s(known, "labelText"),
                        "description", s(known, "description"), "rewardType", "DOLLAR_VALUE",
                        "issueDate", s(known, "issueDate"), "expiryDate", s(known, "expiryDate")));
            }
            c.rewards = rewards;
        }
        if (obj(body, "shippingAddress") != null) {
            c.shippingAddress = obj(body, "shippingAddress");
        }
        if (obj(body, "billingAddress") != null) {
            c.billingAddress = obj(body, "billingAddress");
        }
        String storeId = s(body, "storeId");
        if (storeId != null && !storeId.isEmpty()) {
            srv.catalog.store(storeId);
            c.storeId = storeId;
        }
        if (s(body, "customerEmail") != null) {
            c.email = s(body, "customerEmail");
        }
        if (body.has("isGift")) {
            c.gift = body.get("isGift").getAsBoolean();
            c.giftMessage = s(body, "giftMessage");
        }
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (!e.isJsonNull() && !out.contains(e.getAsString().trim())) {
                out.add(e.getAsString().trim());
            }
        }
        return out;
    }

    private Line newLine(String pid, int qty, String orderItemId) {
        Line l = new Line();
        l.productId = pid;
        l.quantity = qty;
        l.orderItemId = orderItemId != null ? orderItemId : "OI" + srv.nextId();
        return l;
    }

    private static Line line(Cart c, String pid) {
        for (Line l : c.lines) {
            if (l.productId.equals(pid)) {
                return l;
            }
        }
        return null;
    }

    /** Takes the lines if all are sold online in those quantities; else keeps what is available and refuses. */
    private void setLines(Cart c, List<Line> lines) {
        List<Line> available = new ArrayList<>();
        List<String> problems = new ArrayList<>();
        for (Line l : lines) {
            int stock = srv.catalog.variants.containsKey(l.productId) ? srv.catalog.stock(l.productId) : 0;
            if (l.quantity > stock) {
                problems.add(srv.catalog.variants.containsKey(l.productId) && stock > 0
                        ? "Only " + stock + " of " + l.productId + " left" : l.productId + " is not available");
                l.quantity = stock;
            }
            if (l.quantity > 0) {
                available.add(l);
            }
        }
        c.lines = available;
        if (!problems.isEmpty()) {
            JsonArray errors = new JsonArray();
            for (Line l : lines) {
                errors.add(o("key", l.productId, "value", l.quantity == 0 ? "Not available" : "Only " + l.quantity + " left"));
            }
            throw new ApiException(400, "PRODUCT_UNAVAILABLE", String.join("; ", problems))
                    .with("cartItemList", items(available)).with("errors", errors);
        }
    }

    private JsonObject addProduct(Cart c, JsonObject body) {
        apply(c, body, true);
        String pid = s(body, "productId");
        if (pid == null || !srv.catalog.variants.containsKey(pid)) {
            throw new ApiException(400, "PRODUCT_UNAVAILABLE", "Product " + pid + " is not available");
        }
        int qty = intOf(body, "newQuantity", 1);
        List<Line> lines = new ArrayList<>();
        boolean seen = false;
        for (Line l : c.lines) {
            if (l.productId.equals(pid)) {
                seen = true;
                l.quantity = qty;
            }
            if (l.quantity > 0) {
                lines.add(l);
            }
        }
        if (!seen && qty > 0) {
            lines.add(newLine(pid, qty, null));
        }
        setLines(c, lines);
        return toJson(c, null);
    }

    // ---- prices ----

    private JsonObject couponPromotion(String code) {
        for (JsonObject p : objects(arr(srv.data, "promotions"))) {
            if (code.equalsIgnoreCase(s(p, "OnlineCode")) && srv.catalog.active(p)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject reward(Cart c, String code) {
        JsonObject customer = c.customerId == null ? null : srv.accounts.customers.get(c.customerId);
        JsonObject rw = customer == null ? null : Accounts.find(arr(customer, "rewards"), "code", code);
        return rw == null || rw.get("used").getAsBoolean() || rw.get("expiryDate").getAsLong() < System.currentTimeMillis() ? null : rw;
    }

    private BigDecimal lineTotal(Line l) {
        return srv.catalog.price(l.productId).multiply(BigDecimal.valueOf(l.quantity));
    }

    private BigDecimal discountFor(JsonObject promo, Cart c, BigDecimal subTotal) {
        BigDecimal eligible = BigDecimal.ZERO;
        for (Line l : c.lines) {
            String category = s(promo, "category");
            boolean inCategory = category == null;
            for (String path : srv.catalog.categories(l.productId)) {
                inCategory |= path.equals(category) || path.startsWith(category + " > ");
            }
            eligible = inCategory ? eligible.add(lineTotal(l)) : eligible;
        }
        if (num(promo, "minimum") != null && subTotal.compareTo(num(promo, "minimum")) < 0) {
            return BigDecimal.ZERO;
        } else if (num(promo, "percentOff") != null) {
            return money(eligible.multiply(num(promo, "percentOff")).divide(BigDecimal.valueOf(100)));
        }
        return num(promo, "amountOff") == null ? BigDecimal.ZERO : num(promo, "amountOff").min(eligible);
    }

    private BigDecimal taxRate(Cart c) {
        String state = c.storeId != null ? s(srv.catalog.store(c.storeId), "state") : s(c.shippingAddress, "state");
        JsonObject rates = obj(srv.data, "taxRates");
        return state != null && rates.has(state.trim().toUpperCase(Locale.US))
                ? num(rates, state.trim().toUpperCase(Locale.US)) : num(rates, "*");
    }

    private BigDecimal giftTotal(Cart c) {
        BigDecimal g = BigDecimal.ZERO;
        for (JsonObject card : c.giftCards) {
            g = g.add(giftBalances.get(s(card, "cardNum")));
        }
        return g;
    }

    Totals totals(Cart c, String shippingMethodId) {
        Totals t = new Totals();
        for (Line l : c.lines) {
            t.subTotal = t.subTotal.add(lineTotal(l));
        }
        for (String code : c.coupons) {
            t.discount = t.discount.add(discountFor(couponPromotion(code), c, t.subTotal));
        }
        for (String code : c.oneTimeCodes) {
            String promotionId = s(srv.catalog.oneTimeCodes.get(code), "promotionId");
            t.discount = t.discount.add(discountFor(srv.catalog.promotionData(promotionId), c, t.subTotal));
        }
        t.discount = t.discount.min(t.subTotal);
        for (JsonObject rw : c.rewards) {
            t.reward = t.reward.add(num(rw, "value"));
        }
        t.reward = t.reward.min(t.subTotal.subtract(t.discount));
        t.merchandise = t.subTotal.subtract(t.discount).subtract(t.reward);
        BigDecimal gifts = giftTotal(c);
        t.giftOnMerchandise = gifts.min(t.merchandise);
        t.taxDone = c.storeId != null || (c.shippingAddress != null && s(c.shippingAddress, "state") != null);
        BigDecimal rate = taxRate(c);
        // The app quotes a store pickup with the store's address and names the store only in the
        // preview and submit, so the methods are those of the destination address either way.
        List<JsonObject> methods = objects(arr(srv.data, "shippingMethods"));
        for (JsonObject m : methods) {
            BigDecimal price = num(m, "freeOver") != null && t.merchandise.compareTo(num(m, "freeOver")) >= 0
                    ? BigDecimal.ZERO : num(m, "price");
            BigDecimal tax = money(t.merchandise.add(price).multiply(rate));
            BigDecimal giftOnShipping = gifts.subtract(t.giftOnMerchandise).min(price.add(tax));
            t.methods.add(o("shippingMethodId", s(m, "shippingMethodId"), "name", s(m, "name"), "price", money(price), "tax", tax,
                    "taxCalculationDone", t.taxDone, "giftCardAppliedTotal", money(giftOnShipping.negate()),
                    "currencyCode", s(srv.data, "currency")));
        }
        if (shippingMethodId != null && method(t, shippingMethodId) == null) {
            throw new ApiException(400, "INVALID_SHIPPING_METHOD", "Unknown shipping method " + shippingMethodId);
        }
        return t;
    }

    private static JsonObject method(Totals t, String id) {
        for (JsonObject m : t.methods) {
            if (m.get("shippingMethodId").getAsString().equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Cart lines as the app's Product reads them (Gson fields and product keys). */
    JsonArray items(List<Line> lines) {
        JsonArray out = new JsonArray();
        for (Line l : lines) {
            JsonObject p = srv.catalog.product(l.productId);
            p.addProperty("productId", l.productId);
            p.addProperty("variantGroupId", s(p, "VariantGroupID"));
            p.addProperty("name", s(p, "Title"));
            p.add("price", BackendServer.j(srv.catalog.price(l.productId)));
            p.addProperty("sku", l.productId);
            p.addProperty("quantity", l.quantity);
            p.addProperty("orderItemId", l.orderItemId);
            out.add(p);
        }
        return out;
    }

    /** The CartResponse the app reads. */
    JsonObject toJson(Cart c, String shippingMethodId) {
        Totals t = totals(c, shippingMethodId);
        JsonArray gifts = new JsonArray();
        for (JsonObject card : c.giftCards) {
            gifts.add(o("cardNum", s(card, "cardNum"), "balance", giftBalances.get(s(card, "cardNum"))));
        }
        return o("cartId", c.id, "session", c.session, "cartItemList", items(c.lines), "subTotal", money(t.subTotal),
                "discount", money(t.discount.negate()), "rewardTotal", money(t.reward.negate()), "rewardList", c.rewards,
                "shippingMethodList", t.methods, "taxCalculationDone", t.taxDone, "giftCardList", gifts,
                "giftCardAppliedTotal", money(t.giftOnMerchandise.negate()), "errors", new JsonArray(),
                "productPriceAdjustments", new JsonArray(), "currencyCode", s(srv.data, "currency"));
    }

    // ---- submit ----

    private JsonObject submit(Cart c, JsonObject body, JsonObject customer, String installationHeader) {
        if (c.lines.isEmpty()) {
            throw new ApiException(400, "EMPTY_CART", "The cart is empty");
        }
        String methodId = s(body, "shippingMethodId");
        if (methodId == null) {
            throw new ApiException(400, "INVALID_SHIPPING_METHOD", "Choose a shipping method");
        }
        if (c.storeId == null && c.shippingAddress == null) {
            throw new ApiException(400, "INVALID_ADDRESS", "A shipping address is required");
        }
        Totals t = totals(c, methodId);
        JsonObject payment = obj(body, "paymentData");
        String type = s(payment, "paymentType");
        JsonObject card = null;
        BigDecimal total = total(t, methodId);
        BigDecimal due = total.subtract(giftTotal(c).min(total));
        if (due.signum() > 0) {
            if ("StoredCard".equals(type)) {
                String paymentId = s(obj(payment, "paymentCard"), "paymentId");
                card = customer == null ? null : Accounts.find(arr(customer, "cards"), "paymentId", paymentId);
                if (card == null) {
                    throw new ApiException(400, "INVALID_PAYMENT", "Unknown saved card " + paymentId);
                }
            } else if ("CreditCard".equals(type)) {
                card = obj(payment, "paymentCard");
                if (cardProblem(card) != null) {
                    throw new ApiException(400, "INVALID_CARD", cardProblem(card));
                }
            } else if ("AndroidPay".equals(type) || "PayPal".equals(type)) {
                if (s(payment, "referenceTransactionId") == null || s(payment, "referenceTransactionId").isEmpty()) {
                    throw new ApiException(400, "INVALID_PAYMENT", "Missing payment token");
                }
            } else if (!"Coinbase".equals(type)) {
                throw new ApiException(400, "INVALID_PAYMENT", "A payment method is required");
            }
        }
        if (c.email == null && customer != null) {
            c.email = s(customer, "email");
        }
        JsonObject order = createOrder(null, c, t, methodId, type, card, System.currentTimeMillis(),
                s(body, "installationId") != null ? s(body, "installationId") : installationHeader);
        order.addProperty("clientGrandTotal", s(body, "grandTotal"));
        for (Line l : c.lines) {
            srv.catalog.changeStock(l.productId, -l.quantity);
        }
        BigDecimal left = total;
        for (JsonObject gc : c.giftCards) {
            BigDecimal balance = giftBalances.get(s(gc, "cardNum"));
            BigDecimal used = balance.min(left);
            giftBalances.put(s(gc, "cardNum"), balance.subtract(used));
            left = left.subtract(used);
        }
        for (String code : c.oneTimeCodes) {
            srv.catalog.oneTimeCodes.get(code).addProperty("used", true);
        }
        for (JsonObject rw : c.rewards) {
            reward(c, s(rw, "rewardId")).addProperty("used", true);
        }
        carts.remove(c.id);
        return o("orderId", s(order, "orderId"), "bitcoinAddress", s(order, "bitcoinAddress"),
                "order", o("order_no", s(order, "orderId")));
    }

    private static BigDecimal total(Totals t, String methodId) {
        JsonObject m = method(t, methodId);
        return t.merchandise.add(num(m, "price")).add(num(m, "tax"));
    }

    private JsonObject createOrder(String orderId, Cart c, Totals t, String methodId, String paymentType, JsonObject card,
            long when, String installationId) {
        JsonObject m = method(t, methodId);
        BigDecimal total = total(t, methodId);
        String id = orderId != null ? orderId : "O" + srv.nextId();
        JsonObject order = o("orderId", id, "orderStatus", "Coinbase".equals(paymentType) ? "AWAITING_PAYMENT" : "SUBMITTED",
                "creationDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(when)), "createdMillis", when,
                "currencyCode", s(srv.data, "currency"), "productSubTotal", money(t.subTotal),
                "discountTotal", money(t.discount.negate()), "rewardTotal", money(t.reward.negate()),
                "shippingSubTotal", m.get("price"), "taxSubTotal", m.get("tax"),
                "giftCardTotal", money(giftTotal(c).min(total).negate()), "totalAmount", money(total),
                "paymentType", paymentType, "paymentCard", card == null ? null : masked(card),
                "shippingAddress", c.storeId != null ? srv.catalog.storeModel(srv.catalog.store(c.storeId), null) : c.shippingAddress,
                "billingAddress", c.billingAddress, "productList", items(c.lines), "email", c.email, "customerId", c.customerId,
                "installationId", installationId, "storeId", c.storeId, "shippingMethodId", methodId, "cartId", c.id,
                "promotionCodes", c.coupons, "oneTimePromotionCodes", c.oneTimeCodes, "giftMessage", c.gift ? c.giftMessage : null,
                "bitcoinAddress", "Coinbase".equals(paymentType) ? "1CALVAFEN" + id : null);
        srv.accounts.orders.add(order);
        orderOfCart.put(c.id, id);
        JsonObject customer = c.customerId == null ? null : srv.accounts.customers.get(c.customerId);
        // An order paid with bitcoin earns its points when Coinbase marks it paid.
        if (customer != null && !"Coinbase".equals(paymentType)) {
            srv.accounts.earn(customer, id, when, t.merchandise.intValue());
        }
        return order;
    }

    /** The past orders that data.json lists, priced like new ones. */
    void seedOrders() {
        for (JsonObject seed : objects(arr(srv.data, "orders"))) {
            JsonObject customer = srv.accounts.customers.get(s(seed, "customerId"));
            Cart c = new Cart();
            c.id = "CART-" + s(seed, "orderId");
            c.customerId = s(seed, "customerId");
            c.email = s(customer, "email");
            c.shippingAddress = Accounts.find(arr(customer, "addresses"), "addressId", s(seed, "addressId"));
            c.billingAddress = c.shippingAddress;
            for (JsonObject l : objects(arr(seed, "lines"))) {
                c.lines.add(newLine(s(l, "productId"), intOf(l, "quantity", 1), null));
            }
            JsonObject card = Accounts.find(arr(customer, "cards"), "paymentId", s(seed, "paymentId"));
            JsonObject order = createOrder(s(seed, "orderId"), c, totals(c, s(seed, "shippingMethodId")),
                    s(seed, "shippingMethodId"), s(seed, "paymentType"), card,
                    System.currentTimeMillis() - intOf(seed, "daysAgo", 0) * 86400000L, null);
            order.addProperty("orderStatus", s(seed, "orderStatus"));
        }
    }

    // ---- cards ----

    static String cardProblem(JsonObject card) {
        String number = card == null || s(card, "cardNumber") == null ? "" : s(card, "cardNumber").replaceAll("[\\s-]", "");
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            return "The card number is not valid";
        }
        int month = intOf(card, "cardExpirationMonth", 0);
        int year = intOf(card, "cardExpirationYear", 0);
        year = year < 100 ? year + 2000 : year;
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return "The card has expired";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    static String cardType(String number) {
        return number.startsWith("4") ? "Visa" : number.matches("^5[1-5].*") ? "MasterCard"
                : number.matches("^3[47].*") ? "Amex" : number.startsWith("6") ? "Discover" : "Card";
    }

    static JsonObject masked(JsonObject card) {
        JsonObject m = card.deepCopy();
        String number = String.valueOf(s(card, "cardNumber")).replaceAll("\\D", "");
        m.addProperty("cardNumber", "*".repeat(Math.max(0, number.length() - 4)) + number.substring(Math.max(0, number.length() - 4)));
        m.addProperty("cardType", cardType(number));
        m.remove("cardCvc");
        return m;
    }

    // ---- hybrid and web checkout ----

    private JsonObject hybrid(JsonObject body, Req r) {
        String token = s(body, "sessionId") != null ? s(body, "sessionId") : r.h(BackendServer.AUTH_HEADER);
        Cart c = cartFor(s(body, "cartId"), srv.accounts.sessionCustomer(token));
        apply(c, body, false);
        JsonObject out = toJson(c, null);
        JsonArray cookies = new JsonArray();
        cookies.add(cookie(CART_COOKIE, c.id));
        if (c.customerId != null) {
            cookies.add(cookie("CalvaFenSession", token));
        }
        out.addProperty("hybridCheckoutUrl", srv.baseUrl() + "checkout?cart=" + c.id);
        out.add("cookieList", cookies);
        return out;
    }

    private JsonObject webCart(JsonObject body) {
        String cartId = null;
        for (String list : new String[] {"cookieList", "webViewCookieList"}) {
            for (JsonObject ck : objects(arr(body, list))) {
                cartId = CART_COOKIE.equals(s(ck, "key")) ? s(ck, "value") : cartId;
            }
        }
        Cart c = cartId == null ? null : carts.get(cartId);
        if (c == null && orderOfCart.containsKey(cartId)) {
            return o("cartState", "RETRIEVED", "productList", new JsonArray(), "subTotal", BigDecimal.ZERO, "discount", BigDecimal.ZERO);
        } else if (c == null) {
            return o("cartState", "UNDETERMINED");
        }
        Totals t = totals(c, null);
        return o("cartState", "RETRIEVED", "productList", items(c.lines), "subTotal", money(t.subTotal),
                "discount", money(t.discount.negate()));
    }

    /** The web checkout page the hybrid checkout opens: GET shows the cart, POST places the order. */
    Reply webCheckout(Req r) {
        String cartId = r.q("cart");
        Cart c = cartId == null ? null : carts.get(cartId);
        if (c == null) {
            String done = orderOfCart.get(cartId);
            return Reply.html(done != null ? "<html><body><h1>Thank you</h1><p id=\"order\">Order " + done + "</p></body></html>"
                    : "<html><body><p>Your bag is empty.</p></body></html>");
        }
        if (r.method.equals("POST")) {
            for (String pair : r.body.split("&")) {
                if (pair.startsWith("email=")) {
                    c.email = java.net.URLDecoder.decode(pair.substring(6), java.nio.charset.StandardCharsets.UTF_8);
                }
            }
            String method = objects(arr(srv.data, "shippingMethods")).get(0).get("shippingMethodId").getAsString();
            JsonObject order = createOrder(null, c, totals(c, method), method, "Web", null, System.currentTimeMillis(), null);
            for (Line l : c.lines) {
                srv.catalog.changeStock(l.productId, -l.quantity);
            }
            carts.remove(c.id);
            return Reply.html("<html><body><h1>Thank you</h1><p id=\"order\">Order " + s(order, "orderId") + "</p></body></html>");
        }
        StringBuilder html = new StringBuilder("<html><body><h1>Checkout</h1><ul>");
        for (Line l : c.lines) {
            html.append("<li>").append(l.quantity).append(" x ").append(s(srv.catalog.product(l.productId), "Title"))
                    .append(" ").append(money(lineTotal(l))).append("</li>");
        }
        Totals t = totals(c, null);
        html.append("</ul><p>Subtotal ").append(money(t.subTotal)).append("</p><form method=\"post\" action=\"checkout?cart=")
                .append(c.id).append("\"><input name=\"email\" type=\"email\"><button type=\"submit\">Place order</button></form></body></html>");
        return Reply.html(html.toString());
    }
}
