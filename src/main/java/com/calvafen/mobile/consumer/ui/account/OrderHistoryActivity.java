/*
 * Shows the signed-in user's orders as a list of rows, one per OrderSummaryItem returned by
 * OrderService.fetchOrderList. Each row records an analytics event and opens OrderDetailActivity
 * for its order id. pendingRequest is set while the list fetch runs and cleared by each callback.
 * onPause turns a still-set handle into reloadOnResume and cancels the fetch, and onResume repeats
 * loadOrderHistory when that flag is set.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvafen.mobile.consumer.account.OrderService;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.ItemListCallback;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.layout.ViewStyler;
import com.calvafen.mobile.consumer.model.OrderSummaryItem;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsEvent;
import com.calvafen.mobile.consumer.analytics.EventType;
import com.calvafen.mobile.consumer.analytics.TrackingEvent;
import com.calvafen.mobile.consumer.ui.base.AbstractTopLevelActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.woodcraft.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OrderHistoryActivity extends AbstractTopLevelActivity {

    @Override protected String getScreenName() {
        return "ORDER_HISTORY";
    }

    // ***** LIFECYCLE *****/

    private String pendingRequest = null;

    private boolean reloadOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the session check, so it exists even on the path that finishes
        // and starts sign-in.
        setContentView(R.layout.activity_account_order_history);

        if (!SessionManager.isLoggedIn()) {
            ToastUtils.showMessageRes(R.string.ui_login_must_login_err);
            startActivity(MerchantSignInActivity.createCheckoutOptsIntent(this, false));
            finish();
        } else {
            loadOrderHistory();
        }
    }

    /**
     * Initialize the order list view
     */
    private void loadOrderHistory() {
        // Without a session token nothing is fetched, no progress is shown and the existing rows
        // remain.
        if (LoginChecker.getSessionToken(this) == null) {
            return;
        }

        showProgressRes(R.string.ui_account_order_history_getting_orders_msg);

        final LinearLayout orderList = (LinearLayout)findViewById(R.id.list);

        // Removing the old rows first lets a reload from onResume rebuild the list without
        // duplicates.
        orderList.removeAllViews();

        pendingRequest = OrderService.fetchOrderList(
                new ItemListCallback() {
                    @Override
                    public void onItemsLoaded(List<OrderSummaryItem> object) {
                        pendingRequest = null;
                        hideProgressView();

                        // Rows are added in the order the service returns them; an empty list
                        // leaves the container empty with no message.
                        for ( OrderSummaryItem orderSummary : object ) {
                            // Captured per row, so each click listener opens its own order.
                            final String orderId = orderSummary.getId();

                            final View orderRow = createOrderView(orderSummary);
                            orderRow.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HashMap<String,Object> eventParams = new HashMap<String,Object>();
                                    // The order id is sent both as the event's value and under the
                                    // "eVar2" property.
                                    eventParams.put("eVar2", orderId);
                                    getActivityTracker().trackWithProperties(new TrackingEvent(EventType.NAVIGATION, AnalyticsEvent.ORDER_DETAIL, orderId), eventParams);

                                    Intent intent = OrderDetailActivity.createIntent(OrderHistoryActivity.this, orderId);
                                    startActivity(intent);
                                }
                            } );
                            orderList.addView(orderRow);
                        }
                    }
                },
                new ApiErrorListener2() {
                    @Override
                    protected void onApiError(ApiError error) {
                        pendingRequest = null;
                        hideProgressView();
                        ToastUtils.showMessage(error.getErrorMessage());
                    }

                    @Override
                    protected void onUnknownError() {
                        pendingRequest = null;
                        hideProgressView();
                        ToastUtils.showGenericError();
                    }
                }
        );
    }

    /**
     * Builds one row: the date, the formatted order number, the total in the order's currency and,
     * when present, the status.
     */
    private View createOrderView(OrderSummaryItem orderSummary) {
        View row =  (View) getLayoutInflater().inflate(R.layout.list_item_order, null);

        ((TextView) row.findViewById(R.id.date)).setText(orderSummary.getCreationDate());
        ((TextView) row.findViewById(R.id.order_number)).setText(getResources().getString(R.string.view_order_id_label, orderSummary.getId()));
        ((TextView) row.findViewById(R.id.total)).setText(PriceFormatter.formatCurrency(orderSummary.getTotalAmount(),orderSummary.getOrderSummary().getCurrencyCode()));
        // Upper-casing with Locale.US keeps the result independent of the device language, e.g.
        // "pending" becomes "PENDING".
        if (orderSummary.getStatus() != null) {
            ((TextView) row.findViewById(R.id.status)).setText(orderSummary.getStatus().toUpperCase(Locale.US));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a 10 dp gap below each row, converted to pixels for this screen.
        params.bottomMargin = ViewStyler.dpToPx(10,this);
        row.setLayoutParams(params);

        return row;
    }
    @Override
    protected void onResume() {
        super.onResume();

        if (reloadOnResume) {
            reloadOnResume = false;
            loadOrderHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A non-null handle means no callback has cleared it, so the fetch is repeated on resume.
        // The handle itself is not cleared here, but the flag is recomputed on every pause.
        reloadOnResume = pendingRequest != null;

        // Cancels the fetch that is still in flight and hides the progress view, so neither
        // outlives the pause.
        ApiClient.cancelRequests(pendingRequest);

        hideProgressView();
    }
}
