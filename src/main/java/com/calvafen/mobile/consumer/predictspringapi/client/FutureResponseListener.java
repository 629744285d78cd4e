package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

/**
 * Hands every error to a RequestFuture, so a thread blocked on the future gets it as an
 * ExecutionException; API errors come as a VolleyError caused by an {@link ApiErrorException}.
 */
public class FutureResponseListener extends ApiErrorListener2 {

    private final RequestFuture<?> future;

    public FutureResponseListener(RequestFuture<?> future) {
        this.future = future;
    }

    @Override
    protected void onApiError(ApiError error) {
        future.onErrorResponse(new VolleyError(new ApiErrorException(error)));
    }

    @Override
    protected void onNetworkError(VolleyError error) {
        future.onErrorResponse(error);
    }
}
