/*
 * Shows the receipt for a completed order. createIntent is the way to start this screen: it stores
 * the shipping address as Gson JSON, plus the payment label and the order ID, under keys built by
 * qualify. On creation, showOrderDetails reads those extras back and fills the address, payment
 * and order-number views. Each view is filled only when its extra is present. The continue button
 * returns to MainActivity and finishes this activity.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.CustomerAddressModel;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.views.AddressView;
import com.woodcraft.android.R;

public class OrderConfirmationActivity extends AbstractStyledActivity {

	private static final CalvaFenLogger logger
			= new CalvaFenLogger(OrderConfirmationActivity.class);


	private static final String shippingAddressKey = qualify("shippingAddress");
	private static final String paymentKey = qualify("payment");
	private static final String orderIdKey = qualify("orderId");
	/**
	 * A single shared Gson handles both directions, so the JSON written by createIntent matches
	 * what showOrderDetails parses.
	 */
	private static Gson gson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkout_order_confirmation);

		showOrderDetails();

		findViewById(R.id.continue_shopping_button).setOnClickListener(new View
				.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OrderConfirmationActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing keeps the receipt out of the back stack after the user leaves.
				finish();
			}
		});

	}

	private void showOrderDetails() {
		String jsonAddress = getIntent().getExtras().getString(shippingAddressKey);
		// A missing extra leaves the view as the layout defines it, rather than failing.
		if (jsonAddress != null) {
			CustomerAddressModel address = gson.fromJson(jsonAddress, CustomerAddressModel.class);
			((AddressView) findViewById(R.id.shipping_address)).setAddress(address);
		}

		String payment = getIntent().getStringExtra(paymentKey);
		if (payment != null) {
			((TextView) findViewById(R.id.payment)).setText(payment);
		}

		// Read with the same qualified key that createIntent writes; any other key would always
		// yield null.
		String orderId = getIntent().getExtras().getString(orderIdKey);
		if (orderId != null) {
			((TextView) findViewById(R.id.order_number))
					.setText(getResources().getString(R.string.view_order_id_label, orderId));
		}
	}

	@Override
	protected String getScreenName() {
		return "ORDER_RECEIPT";
	}

	public static Intent createIntent(Context context, CustomerAddressModel address,
	                                  String creditCardName, String orderId) {
		Intent intent = new Intent(context, OrderConfirmationActivity.class);
		// The address travels as a JSON string because the extra is stored as text and parsed back
		// with the same class.
		intent.putExtra(shippingAddressKey, gson.toJson(address, CustomerAddressModel.class));
		// The credit card name is shown as is in the payment field of the receipt.
		intent.putExtra(paymentKey, creditCardName);
		intent.putExtra(orderIdKey, orderId);
		return intent;
	}
}
