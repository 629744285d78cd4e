/*
 * Fetches a single order or the order list for the logged-in customer through ApiRequestFactory
 * and turns the response models into item objects for the caller's callback. Both methods send a
 * request only when a session is logged in and a customer ID is present. Otherwise they return
 * null and call neither the callback nor the error listener. Request failures go to the supplied
 * error listener.
 */
package com.calvafen.mobile.consumer.account;

import com.android.volley.Response;
import com.google.common.collect.Lists;
import com.calvafen.mobile.consumer.account.callback.ItemListCallback;
import com.calvafen.mobile.consumer.account.callback.ProfileCallback;
import com.calvafen.mobile.consumer.model.OrderDetailsItem;
import com.calvafen.mobile.consumer.model.OrderSummaryItem;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetOrderResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderListResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.OrderSummaryModel;

import java.util.List;

public class OrderService {

    public static String fetchOrder(final String orderId,
                                    final ProfileCallback callback,
                                    final ApiErrorListener2 errorListener) {

        String result = null;

        // The customer ID's get() is reached only after isPresent confirms it, so an absent ID
        // skips the request instead of throwing.
        if (SessionManager.isLoggedIn() && AccountApi.getCustomerId().isPresent()) {
            result = ApiRequestFactory.getOrder(
                    SessionManager.getToken().get(),
                    AccountApi.getCustomerId().get(),
                    orderId,
                    new Response.Listener<GetOrderResponse>() {
                        @Override
                        public void onResponse(GetOrderResponse response) {
                            // An order that fails isValid goes to the error listener as an
                            // invalid-model error, so onProfileLoaded only ever receives a
                            // validated order.
                            if (response.getOrder().isValid()) {
                                callback.onProfileLoaded(new OrderDetailsItem(response.getOrder()));
                            } else {
                                errorListener.onResult(ApiError.invalidModel(response.getOrder()));
                            }
                        }
                    },
                    errorListener);
        }

        // Null means no request was sent; otherwise this is whatever getOrder returned for the new
        // request.
        return result;
    }

    public static String fetchOrderList(final ItemListCallback callback, final ApiErrorListener2 errorListener) {

        String result = null;

        if (SessionManager.isLoggedIn() && AccountApi.getCustomerId().isPresent()) {
            result = ApiRequestFactory.getOrderList(
                    SessionManager.getToken().get(),
                    AccountApi.getCustomerId().get(),
                    new Response.Listener<OrderListResponse>() {
                        @Override
                        public void onResponse(OrderListResponse response) {

                            List<OrderSummaryItem> items = Lists.newArrayList();
                            // A null or empty order list still reaches the callback as an empty
                            // list, so zero orders gives onItemsLoaded with no items. Summaries
                            // are wrapped without any validity check.
                            if (response.getOrderList() != null && !response.getOrderList().isEmpty()) {
                                for (OrderSummaryModel model : response.getOrderList()) {
                                    items.add(new OrderSummaryItem(model));
                                }
                            }

                            callback.onItemsLoaded(items);
                        }
                    },
                    errorListener);
        }

        return result;
    }
}
