/*
 * Delivers loaded order details to the caller as one OrderDetailsItem.
 */
package com.calvafen.mobile.consumer.account.callback;

import com.calvafen.mobile.consumer.model.OrderDetailsItem;

public interface ProfileCallback {
    void onProfileLoaded(OrderDetailsItem orderData);
}
