package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import org.json.JSONObject;

/**
 * Logs each JSON response under the request tag before passing it on. With an error listener, a
 * response that holds an API error goes to its onApiError instead of the delegate.
 */
public class JsonResponseListener implements Response.Listener<JSONObject> {

    private static final CalvaFenLogger log = new CalvaFenLogger(JsonResponseListener.class);

    private final String tag;
    private final Response.Listener<JSONObject> delegate;
    private final ApiErrorListener2 errorListener;

    public JsonResponseListener(String tag, Response.Listener<JSONObject> delegate) {
        this(tag, delegate, null);
    }

    public JsonResponseListener(String tag, Response.Listener<JSONObject> delegate,
            ApiErrorListener2 errorListener) {
        this.tag = tag;
        this.delegate = delegate;
        this.errorListener = errorListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        log.debug("[" + tag + "] Response returned");

        if (errorListener != null) {
            ApiError apiError = ApiErrorException.parse(response.toString());
            if (apiError != null) {
                log.error(String.format("[%s] Got error response: %s", tag, apiError));
                errorListener.onApiError(apiError);
                return;
            }
        }

        if (delegate != null) {
            delegate.onResponse(response);
        }
    }
}
