package com.calvafen.mobile.consumer.predictspringapi.client;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.product.Product;

import java.util.List;

/**
 * Holds API response error information. Any of the fields may be null.
 */
public final class ApiError {

    /**
     * The field initializers below run before this body, so the passed code and message are kept.
     */
    public ApiError(String errorCode, String errorMessage) {
        super();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @SerializedName("ErrorCode")
    private String errorCode = null;

    @SerializedName("ErrorMessage")
    private String errorMessage = null;

    /**
     * Cart items returned along with the error.
     */
    @SerializedName("cartItemList")
    private List<Product> cartItems;


    @SerializedName("errors")
    private List<CartError> errors;

    public List<Product> getCartItems() {
        return cartItems;
    }

    public static ApiError invalidModelJson(String jsonContent) {
        return new ApiError("CLIENT_INVALID_MODEL", "Model json is invalid: " + jsonContent);
    }

    public static ApiError invalidModel(ApiModel model) {
        return new ApiError("CLIENT_INVALID_MODEL", "Model is invalid: " + model);
    }

    /**
     * @return true if the API error contains a non-null code or message
     */
    public boolean hasError() {
        // Cart items and the errors list are not considered.
        return errorCode != null || errorMessage != null;
    }

    /**
     * @return API error-code, or null
     * @see #getErrorMessage()
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * @return API error-message, or null
     * @see #getErrorCode()
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public List<CartError> getErrors() {
        return errors;
    }

    /**
     * @return false for error codes that a retry will not fix, such as an invalid login or an
     * expired session
     */
    public boolean isRetryable() {
        // Calls equals on the code, so callers check getErrorCode for null first, as
        // ErrorResponseListener does.
        return !getErrorCode().equals("INVALID_LOGIN")
                && !getErrorCode().equals("SESSION_EXPIRED")
                && !getErrorCode().equals("PRODUCT_UNAVAILABLE")
                && !getErrorCode().equals("INVALID_COUPON");
    }

    @Override
    public String toString() {
        // A null part prints as "null", e.g. "(INVALID_COUPON) null".
        return String.format("(%s) %s", getErrorCode(), getErrorMessage());
    }
}
