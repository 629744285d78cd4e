package com.calvafen.mobile.consumer.predictspringapi.client;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

/**
 * Carries an {@link ApiError} as the cause of a VolleyError, which is how requests hand API errors
 * to {@link ErrorResponseListener}.
 */
public class ApiErrorException extends Exception {

    private final ApiError apiError;

    public ApiErrorException(ApiError apiError) {
        super(String.valueOf(apiError));
        this.apiError = apiError;
    }

    public ApiError getApiError() {
        return apiError;
    }

    /**
     * Turns an error response whose body is an API error into a VolleyError caused by an
     * ApiErrorException; any other error is returned as it is.
     */
    static VolleyError fromNetworkError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null || response.data == null) {
            return error;
        }
        try {
            ApiError apiError = parse(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            return apiError == null ? error : new VolleyError(new ApiErrorException(apiError));
        } catch (UnsupportedEncodingException e) {
            return error;
        }
    }

    /**
     * @return the API error the JSON holds, or null when it holds none
     */
    static ApiError parse(String json) {
        try {
            ApiError apiError = new Gson().fromJson(json, ApiError.class);
            return apiError != null && apiError.hasError() ? apiError : null;
        } catch (JsonParseException e) {
            // Not shaped like an API error, e.g. an HTML error page.
            return null;
        }
    }
}
