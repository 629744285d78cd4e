package com.calvafen.mobile.consumer.predictspringapi.client;

import android.content.Context;

import com.android.volley.VolleyError;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;

/**
 * Receives the errors of an API request, in two groups: an error the API returned, and any other
 * failure. Callers override one method of each group, under whichever name suits them:
 * <ul>
 * <li>API error: onApiError, onError(ApiError), handleApiError, onProductLookupFailed, onResult;</li>
 * <li>other failure: onNetworkError, onVolleyError, onError(VolleyError), onErrorResponse,
 * onLookupError, and without the error onFailure, onGenericError, onUnknownError,
 * onRequestFailed, onNetworkFailure, handleFailure, handleGenericError, onFinish.</li>
 * </ul>
 * Whichever name of a group is called, it reaches the first overridden method of that group in
 * the order above. When no method of the group is overridden (or the override calls super), the
 * error is logged, and for a listener made with a context also shown as a toast.
 */
public class ApiErrorListener2 {

    private final CalvaFenLogger defaultLog;
    private final Context toastContext;
    private final String operationName;

    private boolean apiDispatching;
    private boolean apiDefaultReached;
    private boolean failureDispatching;
    private boolean failureDefaultReached;

    public ApiErrorListener2() {
        this(new CalvaFenLogger(ApiErrorListener2.class), null, null);
    }

    /**
     * Logs unhandled errors to the given logger.
     */
    public ApiErrorListener2(CalvaFenLogger log) {
        this(log, null, null);
    }

    /**
     * Logs unhandled errors of the named operation and shows them as a toast in the context.
     */
    public ApiErrorListener2(Context context, String operation) {
        this(new CalvaFenLogger(ApiErrorListener2.class), context, operation);
    }

    private ApiErrorListener2(CalvaFenLogger log, Context context, String operation) {
        this.defaultLog = log;
        this.toastContext = context;
        this.operationName = operation;
    }

    protected void onApiError(ApiError error) {
        dispatchApiError(0, error);
    }

    protected void onError(ApiError error) {
        dispatchApiError(1, error);
    }

    protected void handleApiError(ApiError error) {
        dispatchApiError(2, error);
    }

    protected void onProductLookupFailed(ApiError error) {
        dispatchApiError(3, error);
    }

    public void onResult(ApiError error) {
        dispatchApiError(4, error);
    }

    protected void onNetworkError(VolleyError error) {
        dispatchFailure(0, error);
    }

    public void onVolleyError(VolleyError error) {
        dispatchFailure(1, error);
    }

    public void onError(VolleyError error) {
        dispatchFailure(2, error);
    }

    protected void onErrorResponse(VolleyError error) {
        dispatchFailure(3, error);
    }

    protected void onLookupError(VolleyError error) {
        dispatchFailure(4, error);
    }

    protected void onFailure() {
        dispatchFailure(5, null);
    }

    protected void onGenericError() {
        dispatchFailure(6, null);
    }

    protected void onUnknownError() {
        dispatchFailure(7, null);
    }

    protected void onRequestFailed() {
        dispatchFailure(8, null);
    }

    protected void onNetworkFailure() {
        dispatchFailure(9, null);
    }

    protected void handleFailure() {
        dispatchFailure(10, null);
    }

    protected void handleGenericError() {
        dispatchFailure(11, null);
    }

    protected void onFinish() {
        dispatchFailure(12, null);
    }

    /**
     * Reached by every API-error method that is not overridden. Inside a dispatch it only records
     * that; otherwise it calls the other names in turn until one turns out to be overridden. The
     * calling name is skipped, as its override (if any) is already running.
     */
    private void dispatchApiError(int caller, ApiError error) {
        if (apiDispatching) {
            apiDefaultReached = true;
            return;
        }
        apiDispatching = true;
        try {
            for (int i = 0; i <= 4; i++) {
                apiDefaultReached = false;
                if (i != caller) {
                    callApiError(i, error);
                    if (!apiDefaultReached) {
                        return;
                    }
                }
            }
        } finally {
            apiDispatching = false;
        }
        defaultLog.error(operationPrefix() + "API error " + error);
        if (toastContext != null) {
            ToastUtils.showToast(toastContext, error.getErrorMessage());
        }
    }

    private void callApiError(int index, ApiError error) {
        switch (index) {
            case 0: onApiError(error); break;
            case 1: onError(error); break;
            case 2: handleApiError(error); break;
            case 3: onProductLookupFailed(error); break;
            default: onResult(error); break;
        }
    }

    /**
     * The same as dispatchApiError for the other failures. The methods without an error pass
     * null on to the ones with one.
     */
    private void dispatchFailure(int caller, VolleyError error) {
        if (failureDispatching) {
            failureDefaultReached = true;
            return;
        }
        failureDispatching = true;
        try {
            for (int i = 0; i <= 12; i++) {
                failureDefaultReached = false;
                if (i != caller) {
                    callFailure(i, error);
                    if (!failureDefaultReached) {
                        return;
                    }
                }
            }
        } finally {
            failureDispatching = false;
        }
        defaultLog.error(operationPrefix() + "request failed: " + error);
        if (toastContext != null) {
            ToastUtils.showGenericErrorIn(toastContext);
        }
    }

    private void callFailure(int index, VolleyError error) {
        switch (index) {
            case 0: onNetworkError(error); break;
            case 1: onVolleyError(error); break;
            case 2: onError(error); break;
            case 3: onErrorResponse(error); break;
            case 4: onLookupError(error); break;
            case 5: onFailure(); break;
            case 6: onGenericError(); break;
            case 7: onUnknownError(); break;
            case 8: onRequestFailed(); break;
            case 9: onNetworkFailure(); break;
            case 10: handleFailure(); break;
            case 11: handleGenericError(); break;
            default: onFinish(); break;
        }
    }

    private String operationPrefix() {
        return operationName == null ? "" : operationName + ": ";
    }
}
