package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request with an optional JSON object body whose response is a JSON object. Requests to the
 * API carry the CalvaFen headers, and error responses holding an API error reach the error
 * listener as an {@link ApiErrorException} cause.
 */
public class JsonApiRequest extends JsonRequest<JSONObject> {

    /**
     * GET without a body, POST with one.
     */
    public JsonApiRequest(String url, JSONObject body, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        this(body == null ? Method.GET : Method.POST, url, body, listener, errorListener);
    }

    public JsonApiRequest(int method, String url, JSONObject body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body == null ? null : body.toString(), listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (ApiClient.isApiUrl(getUrl())) {
            ApiClient.addHeaders(headers);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        return ApiErrorException.fromNetworkError(error);
    }
}
