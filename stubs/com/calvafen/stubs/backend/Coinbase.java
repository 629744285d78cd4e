// Stand-in for the Coinbase API the com.albezo SDK calls (oauth/authorize, oauth/token with a code
// or a refresh token, api/v1/transactions/send_money), served under <base>/coinbase/. A billing
// stand-in: every send_money is refused unless a test sets it to pay (setCoinbasePaying).
package com.calvafen.stubs.backend;

import static com.calvafen.stubs.backend.BackendServer.o;
import static com.calvafen.stubs.backend.BackendServer.obj;
import static com.calvafen.stubs.backend.BackendServer.s;

import com.calvafen.stubs.backend.BackendServer.Reply;
import com.calvafen.stubs.backend.BackendServer.Req;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Coinbase {
    private static final long TOKEN_SECONDS = 7200;
    private final BackendServer srv;
    boolean paying;
    final List<JsonObject> payments = new ArrayList<>();
    /** code -> client id; refresh token -> client id; access token -> expiry millis. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();

    Coinbase(BackendServer srv) {
        this.srv = srv;
    }

    Object handle(Req r) {
        String path = r.path.substring("coinbase".length()).replaceFirst("^/", "");
        Map<String, String> p = params(r);
        switch (path) {
            case "oauth/authorize":
                if (!"code".equals(p.get("response_type")) || empty(p.get("client_id")) || empty(p.get("redirect_uri"))) {
                    return oauthError(400, "invalid_request", "response_type=code, client_id and redirect_uri are required");
                }
                String code = UUID.randomUUID().toString().replace("-", "");
                codes.put(code, p.get("client_id"));
                // Redirects at once with a fresh code, with no sign-in or approval page as the
                // real Coinbase authorize step shows, and any state parameter is not passed back
                // on the redirect.
                Reply redirect = new Reply(302, "text/plain", new byte[0]);
                String target = p.get("redirect_uri");
                redirect.headers.put("Location", target + (target.contains("?") ? "&" : "?") + "code=" + code);
                return redirect;
            case "oauth/token":
                // This stub only checks that client_secret is present and accepts any non-empty
                // value, whereas the real service rejects a secret that does not match the client.
                if (empty(p.get("client_secret"))) {
                    return oauthError(401, "invalid_client", "Client authentication failed");
                }
                if ("authorization_code".equals(p.get("grant_type"))) {
                    String client = codes.remove(String.valueOf(p.get("code")));
                    if (client == null || !client.equals(p.get("client_id"))) {
                        return oauthError(401, "invalid_grant", "The authorization code is invalid");
                    }
                    return tokens(client);
                } else if ("refresh_token".equals(p.get("grant_type"))) {
                    String client = refreshTokens.remove(String.valueOf(p.get("refresh_token")));
                    if (client == null || !client.equals(p.get("client_id"))) {
                        return oauthError(401, "invalid_grant", "The refresh token is invalid");
                    }
                    return tokens(client);
                }
                return oauthError(400, "unsupported_grant_type", "Unknown grant_type " + p.get("grant_type"));
            case "api/v1/transactions/send_money":
                return sendMoney(r, p.get("access_token"));
            default:
                throw BackendServer.notFound(r);
        }
    }

    private JsonObject tokens(String client) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        refreshTokens.put(refresh, client);
        return o("access_token", access, "refresh_token", refresh, "expires_in", TOKEN_SECONDS, "token_type", "bearer", "scope", "send");
    }

    private Object sendMoney(Req r, String accessToken) {
        Long expires = accessToken == null ? null : accessTokens.get(accessToken);
        if (expires == null || expires < System.currentTimeMillis()) {
            return Reply.json(401, o("success", false, "errors", List.of("Invalid or expired access token")));
        }
        JsonObject tx = obj(r.json(), "transaction");
        BigDecimal amount = BackendServer.num(tx, "amount_string");
        List<String> errors = new ArrayList<>();
        if (tx == null || empty(s(tx, "to"))) {
            errors.add("A receiving address is required");
        }
        if (amount == null || amount.signum() <= 0) {
            errors.add("The amount must be positive");
        }
        if (errors.isEmpty() && !paying) {
            errors.add("Payment declined");
        }
        if (!errors.isEmpty()) {
            return o("success", false, "errors", errors);
        }
        String hash = UUID.randomUUID().toString().replace("-", "");
        payments.add(o("to", s(tx, "to"), "amount", amount, "currency", s(tx, "amount_currency_iso"), "notes", s(tx, "notes"),
                "hash", hash, "time", System.currentTimeMillis()));
        // Unlike the real service, a successful send here also sets each AWAITING_PAYMENT order in
        // this backend whose bitcoinAddress equals the receiving address to PAID, and calls earn
        // for that order's customer.
        for (JsonObject order : srv.accounts.orders) {
            if (s(tx, "to").equals(s(order, "bitcoinAddress")) && "AWAITING_PAYMENT".equals(s(order, "orderStatus"))) {
                order.addProperty("orderStatus", "PAID");
                JsonObject customer = s(order, "customerId") == null ? null : srv.accounts.customers.get(s(order, "customerId"));
                if (customer != null) {
                    BigDecimal merchandise = BackendServer.num(order, "productSubTotal")
                            .add(BackendServer.num(order, "discountTotal")).add(BackendServer.num(order, "rewardTotal"));
                    srv.accounts.earn(customer, s(order, "orderId"), System.currentTimeMillis(), merchandise.intValue());
                }
            }
        }
        return o("success", true, "hash", hash, "transaction", o("id", hash, "hash", hash, "to", s(tx, "to"),
                "amount", o("amount", amount.toPlainString(), "currency", s(tx, "amount_currency_iso"))));
    }

    private static Reply oauthError(int status, String error, String description) {
        return Reply.json(status, o("error", error, "error_description", description));
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** Query parameters, plus form parameters of a form-encoded body. */
    private static Map<String, String> params(Req r) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, List<String>> e : r.query.entrySet()) {
            p.put(e.getKey(), e.getValue().get(0));
        }
        if (!r.body.trim().startsWith("{")) {
            for (String pair : r.body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }
}
