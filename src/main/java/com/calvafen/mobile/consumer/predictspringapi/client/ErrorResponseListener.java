/*
 * Sorts Volley failures by the error's cause into API errors and network errors, logs each with
 * the request tag, and forwards it to an optional ApiErrorListener2. ApiClient's request-building
 * methods attach one of these to the requests they queue.
 */
package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

/**
 * Volley error listener that logs the errors of a tagged request and passes API errors and
 * network errors on to an {@link ApiErrorListener2}.
 */
public class ErrorResponseListener implements Response.ErrorListener {

    private static final CalvaFenLogger log =
            new CalvaFenLogger(ErrorResponseListener.class);
    private final ApiErrorListener2 errorListener;
    private final String tag;

    public ErrorResponseListener(String tag, ApiErrorListener2 errorListener) {
        this.errorListener = errorListener;
        this.tag = tag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only an ApiErrorException cause carries a parsed ApiError; every other failure, such as
        // a timeout, takes the network-error branch.
        if (error.getCause() instanceof ApiErrorException) {
            ApiError apiError = ((ApiErrorException) error.getCause()).getApiError();

            // The null check must come first because isRetryable calls equals on the error code.
            // Codes that a retry will not fix, such as INVALID_LOGIN, are not logged but still
            // reach the callback.
            if (apiError.getErrorCode() != null && apiError.isRetryable()) {
                log.error(String
                        .format("[%s] Got error response (%s): %s", tag, apiError.getErrorCode(),
                                apiError.getErrorMessage()));
            }

            // With a null callback an API error is only logged, or, for codes that are not
            // retryable, goes nowhere.
            if (errorListener != null) {
                errorListener.onApiError(apiError);
            }
        } else {
            log.warn(String.format("[%s] Got network error: %s", tag, error.getMessage()));

            if (errorListener != null) {
                errorListener.onNetworkError(error);
            }
        }
    }
}
