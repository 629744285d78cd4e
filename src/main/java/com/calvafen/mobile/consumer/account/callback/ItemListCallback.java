/*
 * Delivers a loaded list of order summaries to the caller.
 */
package com.calvafen.mobile.consumer.account.callback;

import com.calvafen.mobile.consumer.model.OrderSummaryItem;

import java.util.List;

public interface ItemListCallback {
    void onItemsLoaded(List<OrderSummaryItem> orders);
}
