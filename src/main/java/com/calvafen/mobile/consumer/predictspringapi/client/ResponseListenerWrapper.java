/*
 * Logs each successful response with its request tag and then hands it on unchanged to the wrapped
 * listener; a null delegate means the response is only logged. ApiClient's enqueue and enqueueRaw
 * wrap caller listeners in it.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

public class ResponseListenerWrapper<T> implements Response.Listener<T> {

    private static final CalvaFenLogger log = new CalvaFenLogger("GsonListenerWrapper");

    private final Response.Listener<T> delegate;
    private final String tag;

    public ResponseListenerWrapper(String tag, Response.Listener<T> delegate) {
        this.delegate = delegate;
        this.tag = tag;
    }

    @Override
    public void onResponse(T response) {
        log.debug("[" + tag + "] Response returned");

        if (delegate != null) {
            delegate.onResponse(response);
        }
    }

}
