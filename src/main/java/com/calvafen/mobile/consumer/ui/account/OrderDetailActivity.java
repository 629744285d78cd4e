/*
 * Shows one order's details for the signed-in user. The order id arrives as the "orderID" intent
 * extra, OrderService.fetchOrder loads it, and bindOrder fills the header, address, payment, price
 * summary and product rows. pendingRequest is set only while the fetch is in flight, since every
 * callback clears it. onPause uses that to cancel the fetch and set reloadOnResume, and onResume
 * fetches again when the flag is set.
 */
package com.calvafen.mobile.consumer.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvafen.mobile.consumer.account.OrderService;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.ProfileCallback;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.model.OrderDetailsItem;
import com.calvafen.mobile.consumer.product.Product;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

import java.util.Currency;

public class OrderDetailActivity extends AbstractStyledActivity {

    private static final CalvaFenLogger logger = new CalvaFenLogger(OrderDetailActivity.class);
    /**
     * Non-null only between starting fetchOrder and any of its callbacks.
     */
    private String pendingRequest = null;
    /**
     * Set in onPause when a fetch was cut off, and cleared again by onResume before it refetches.
     */
    private boolean reloadOnResume = false;

    @Override protected String getScreenName() {
        return "ORDER_DETAILS";
    }

    public static Intent createIntent(Activity activity, String orderId) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("orderID", orderId);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing session only shows a message and finishes; no sign-in screen is opened here.
        if (!SessionManager.isLoggedIn()) {
            ToastUtils.showMessageRes(R.string.ui_login_must_login_err);
            finish();
        } else {
            // Without the extra there is nothing to load, so the error is logged, a generic
            // message is shown through the application context, and the activity is finished.
            if (!getIntent().hasExtra("orderID")) {
                logger.error("Activity launched without OrderID");

                ToastUtils.showGenericErrorIn(getApplicationContext());

                finish();
            } else {
                setContentView(R.layout.activity_account_order_details);

                String orderID = getIntent().getStringExtra("orderID");
                loadOrderDetails(orderID);
            }
        }
    }

    /**
     * Does nothing without a session token, leaving the screen empty with no progress view.
     */
    private void loadOrderDetails(String orderID) {
        if (LoginChecker.getSessionToken(this) == null) {
            return;
        }

        showProgressRes(R.string.ui_account_order_details_getting_details_msg);

        pendingRequest = OrderService.fetchOrder(
                orderID,
                new ProfileCallback() {
                    @Override
                    public void onProfileLoaded(OrderDetailsItem order) {
                        // Clearing the handle marks the fetch as done, so a later onPause does not
                        // schedule a reload.
                        pendingRequest = null;
                        hideProgressView();
                        bindOrder(order);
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
     * Header fields are set only when their value is non-null, and the total only when the
     * currency is also known; otherwise the layout's own text stays. The address view and product
     * rows are appended to their containers, not replaced, and a reload happens only when no
     * callback has run, so this binds once per successful fetch.
     */
    private void bindOrder(OrderDetailsItem order) {
        if (order.getCreationDate() != null) {
            ((TextView) findViewById(R.id.date)).setText(order.getCreationDate());
        }

        // toUpperCase() here uses the device's default locale, e.g. "shipped" becomes "SHIPPED".
        if (order.getStatus() != null) {
            ((TextView) findViewById(R.id.status)).setText(order.getStatus().toUpperCase());
        }

        // The id is shown with a leading "#", e.g. an id of 1234 becomes "#1234".
        if (order.getId() != null) {
            ((TextView) findViewById(R.id.order_number)).setText("#" + order.getId());
        }

        if (order.getTotalAmount() != null && order.getOrderDetails().getCurrencyCode() != null) {
            ((TextView) findViewById(R.id.total)).setText(PriceFormatter.formatCurrency(order.getTotalAmount(), order.getOrderDetails().getCurrencyCode()));
        }

        if (order.getShippingAddress() != null) {
            ((ViewGroup) findViewById(R.id.shipping_info)).addView(order.getShippingAddress().createView(this));
        }

        // When isPresent() is false the payment row is hidden with GONE rather than left blank.
        if (order.getPaymentCard().isPresent()) {
            ((TextView) findViewById(R.id.payment_info)).setText(getResources().getString(R.string.ui_account_order_details_payment_card_label, order.getPaymentCard().get().getLastFour()));
        } else {
            findViewById(R.id.payment_info).setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.items_total)).setText(PriceFormatter.formatCurrency(order.getProductSubTotal(), order.getOrderDetails().getCurrencyCode()));
        ((TextView)findViewById(R.id.shipping_total)).setText(PriceFormatter.formatCurrency(order.getShippingSubTotal(), order.getOrderDetails().getCurrencyCode()));
        ((TextView)findViewById(R.id.tax_total)).setText(PriceFormatter.formatCurrency(order.getTaxSubTotal(), order.getOrderDetails().getCurrencyCode()));
        ((TextView)findViewById(R.id.order_total)).setText(PriceFormatter.formatCurrency(order.getTotalAmount(), order.getOrderDetails().getCurrencyCode()));

        ViewGroup productsList = (ViewGroup)findViewById(R.id.products_list);

        // A null or empty product list adds no rows.
        if (order.getProductList() != null && !order.getProductList().isEmpty()) {
            for (Product product : order.getProductList()) {
                productsList.addView(createProductView(product, order.getOrderDetails().getCurrencyCode()));
            }
        }
    }

    /**
     * Inflates one ordered-product row with no parent and fills in the title, the quantity label
     * and the list price formatted in the given currency.
     */
    public View createProductView(Product product, Currency currency) {
        View row =  (View) getLayoutInflater().inflate(R.layout.list_item_product_ordered, null);
        ((TextView)row.findViewById(R.id.title)).setText(product.getTitle());
        ((TextView)row.findViewById(R.id.quantity)).setText(getResources().getString(R.string.view_product_quantity_label, product.getQuantity()));

        ((TextView)row.findViewById(R.id.price)).setText(PriceFormatter.formatCurrency(product.getListPriceDecimal(), currency));
        return row;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This cancels the detail fetch when leaving. An unfinished fetch is requested again on
        // resume.
        ApiClient.cancelRequests(pendingRequest);
        // A handle that is still set means no callback has run, so the fetch is flagged for reload
        // and the handle dropped.
        if (pendingRequest != null) {
            reloadOnResume = true;
            pendingRequest = null;
        }

        hideProgressView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so each interrupted fetch is retried once; the id
        // is read again from the launch intent.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadOrderDetails(getIntent().getStringExtra("orderID"));
        }
    }
}
