package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link JsonApiRequest} to the search service. The search token of the previous page
 * ({@link #setSearchToken}) goes out in the CalvaFen-Search header, and the response headers are
 * added to the response object under "_RESPONSE_HEADERS", where the caller reads the next token.
 * Header names are case-insensitive in HTTP, so they are looked up there without regard to case.
 */
public class ApiRequest2 extends JsonApiRequest {

    private String searchToken;

    public ApiRequest2(String url, JSONObject body, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(url, body, listener, errorListener);
    }

    public void setSearchToken(String searchToken) {
        this.searchToken = searchToken;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        if (searchToken != null) {
            headers.put("CalvaFen-Search", searchToken);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed = super.parseNetworkResponse(response);
        if (parsed.isSuccess()) {
            try {
                parsed.result.put("_RESPONSE_HEADERS", new HeadersObject(response.headers));
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            }
        }
        return parsed;
    }

    /** The response headers as a JSON object whose names are read without regard to case. */
    private static class HeadersObject extends JSONObject {
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        HeadersObject(Map<String, String> headers) {
            super(headers);
            this.headers.putAll(headers);
        }

        @Override
        public Object opt(String name) {
            return name == null ? null : headers.get(name);
        }
    }
}
