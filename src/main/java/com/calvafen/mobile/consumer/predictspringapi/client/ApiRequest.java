package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * An API request with a JSON body whose response is parsed into the response class with Gson.
 * With auth it carries the CalvaFen headers, and with a session token also the session header.
 * Error responses holding an API error reach the error listener as an {@link ApiErrorException}
 * cause.
 */
public class ApiRequest<T> extends Request<T> {

    private static final String CHARSET = "utf-8";

    private final String body;
    private final Response.Listener<T> listener;
    private final Class<T> responseClass;
    private final boolean auth;
    private final Optional<String> authToken;

    /**
     * The body object, when present, is sent as its Gson JSON.
     */
    public ApiRequest(int method, String url, Optional<Object> body,
            Response.Listener<T> listener, Response.ErrorListener errorListener,
            Class<T> responseClass, boolean auth, Optional<String> authToken, boolean isCacheable) {
        this(method, url, body.isPresent() ? new Gson().toJson(body.get()) : null, listener,
                errorListener, responseClass, auth, authToken, isCacheable);
    }

    /**
     * The body string, when not null, is sent as it is.
     */
    public ApiRequest(int method, String url, String body, Response.Listener<T> listener,
            Response.ErrorListener errorListener, Class<T> responseClass, boolean auth,
            Optional<String> authToken, boolean isCacheable) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
        this.responseClass = responseClass;
        this.auth = auth;
        // Guest callers pass null for "no session".
        this.authToken = authToken == null ? Optional.<String>absent() : authToken;
        setShouldCache(isCacheable);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (auth) {
            ApiClient.addHeaders(headers);
        }
        if (authToken.isPresent()) {
            headers.put("CalvaFen-SessionID", authToken.get());
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            return body == null ? null : body.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // utf-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, CHARSET));
            return Response.success(new Gson().fromJson(json, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        return ApiErrorException.fromNetworkError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
