/*
 * Shows the bitcoin payment screen for an order and starts the payment. onCreate reads the
 * address, amount and order ID from the launching intent, fills the instruction and order-number
 * texts, and passes the payment to AlbezoConfig.pay with this activity as its ErrorListener. A
 * call to onError switches the texts to the after-payment wording and sets the paid flag.
 * onSaveInstanceState keeps that flag, so a recreated screen restores the same texts instead of
 * calling pay again. onErrors only shows a toast, and the continue button returns to MainActivity.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albezo.AlbezoConfig;
import com.albezo.ErrorListener;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.PriceFormatter;
import com.woodcraft.android.R;

import java.math.BigDecimal;
import java.util.Currency;

public class BitcoinConfirmationActivity extends AbstractStyledActivity implements ErrorListener {

	public static final CalvaFenLogger logger
		= new CalvaFenLogger(BitcoinConfirmationActivity.class);

	/**
	 * True once Coinbase has taken the payment; kept across recreation.
	 */
	private boolean paid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkout_bitcoin_confirmation);

		String bitcoinAddress = getIntent().getStringExtra("address");
		// A missing extra gives an amount of 0.0, which is both displayed and passed to pay.
		double amountPending = getIntent().getDoubleExtra("amount", 0.0);
		String orderID = getIntent().getStringExtra("order");

		// A BigDecimal built from a double carries the double's exact binary value, which is then
		// handed to the formatter.
		BigDecimal amount = new BigDecimal(amountPending);
		Currency currency = Currency.getInstance("USD");

		String amountFormatted = PriceFormatter.formatCurrency(amount, currency);

		((TextView) findViewById(R.id.bitcoin_text))
				.setText(getResources()
						.getString(R.string.ui_checkout_bitcoin_confirmation_before_payment_instructions_label,
								amountFormatted, bitcoinAddress));

		((TextView) findViewById(R.id.order_number))
				.setText(getResources().getString(R.string.view_order_id_label, orderID));

		findViewById(R.id.continue_shopping_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BitcoinConfirmationActivity.this, MainActivity.class);
				// CLEAR_TOP removes the activities above an existing MainActivity, so checkout
				// screens are not left on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});

		// The receiving address and currency are set here so they are in place before pay is
		// called below.
		AlbezoConfig.setReceivingAddress(bitcoinAddress);
		AlbezoConfig.setCurrency("USD");
		// A payment made before the screen was recreated keeps its after-payment text and is not
		// asked for again.
		paid = savedInstanceState != null && savedInstanceState.getBoolean("paid");
		if (paid) {
			// onError is reused only to redraw the after-payment texts; it ignores its argument,
			// so null is harmless.
			onError(null);
		} else {
			AlbezoConfig.pay(this, //Activity
					getResources().getString(R.string.view_order_id_label, orderID), //Order name
					amountPending); //Amount
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("paid", paid);
	}

	@Override
	protected String getScreenName() {
		return "ORDER_RECEIPT";
	}

	// Shows the after-payment header and instructions
	@Override
	public void onError(String error) {
		paid = true;
		((TextView) findViewById(R.id.bitcoin_text))
				.setText(R.string.ui_checkout_bitcoin_confirmation_after_payment_instructions_label);
		((TextView) findViewById(R.id.thanks_text))
				.setText(R.string.ui_checkout_bitcoin_confirmation_after_payment_header);
	}

	@Override
	public void onErrors(String[] errors) {

		// Each message is followed by one space, so {"a", "b"} gives "a b " inside the formatted
		// toast text.
		String errorMessage = "";

		for (int i = 0; i < errors.length; i++) {
			errorMessage += errors[i];
			errorMessage += " ";
		}

		Toast.makeText(getApplicationContext(), getResources().getString(R.string.ui_checkout_bitcoin_confirmation_err, errorMessage), Toast.LENGTH_LONG).show();

	}
}
