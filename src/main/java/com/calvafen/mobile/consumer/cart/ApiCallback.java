/*
 * Turns the two-method error listener into success and failure callbacks. A Volley transport error
 * calls onFailure with no details, and an ApiError result is passed to onSuccess.
 */
package com.calvafen.mobile.consumer.cart;

import com.android.volley.VolleyError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;

public abstract class ApiCallback extends ApiErrorListener2 {
  @Override
  public final void onError(VolleyError error) {
    onFailure();
  }

  @Override
  public final void onResult(ApiError response) {
    onSuccess(response);
  }

  public abstract void onSuccess(ApiError response);

  public abstract void onFailure();

}
