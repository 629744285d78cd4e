/*
 * Shows a dialog with an item and its price, and hands the payment off when the buy button is
 * pressed. onCreate inflates the layout, reads the currency from TokenStore and wires up the
 * views. The click handler replaces the details with a progress view, blocks cancelling and calls
 * the PaymentListener. The listener's owner later calls showSuccess or showError to swap the
 * progress view for a result message. The view fields are set only in onCreate, so these show
 * methods need the dialog to have been created first.
 */
package com.albezo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albezo.ResourceIds.Layout;
import com.albezo.ResourceIds.ViewIds;
import com.albezo.api.TokenStore;

import java.util.Currency;

public class PaymentDialog extends Dialog {

	private String item;
	private double price;
	/**
	 * Must be set before the buy button is clicked, because onClick calls it directly.
	 */
	private PaymentListener listener = null;
	private String currency;
	private TextView itemText;
	private TextView priceText;
	private Button buyButton;
	private ProgressBar progressBar;
	private TextView processingText;
	private TextView resultText;
	private Context context;
	
	public PaymentDialog(Context context, String item, double price) {
		super(context);
		this.item = item;
		this.price = price;
		this.context = context;
		
	}

	public void setPaymentListener(PaymentListener listener) {
		this.listener = listener; 
	}

    /**
     * "BTC" is returned unchanged instead of going through Currency.getInstance, which throws
     * IllegalArgumentException for codes it does not know. For other codes the symbol depends on
     * the default locale: "USD" in a US locale gives "$".
     */
    private String getCurrencySymbol (String code) {
        return "BTC".equals (code) ? "BTC" : Currency.getInstance(code).getSymbol();
    }

	private void showProcessing() {
		itemText.setVisibility(View.GONE);

		priceText.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
		((TextView) findViewById(ViewIds.wallet)).setVisibility(View.GONE);
		
		progressBar.setVisibility(View.VISIBLE);
		processingText.setVisibility(View.VISIBLE);
	}
	
	public void showSuccess() {
		progressBar.setVisibility(View.GONE);
		processingText.setVisibility(View.GONE);
		resultText.setVisibility(View.VISIBLE);
		resultText.setText("Payment successful");
	}
	
	public void showError() {
		progressBar.setVisibility(View.GONE);
		processingText.setVisibility(View.GONE);
		resultText.setVisibility(View.VISIBLE);
		resultText.setText("Error in processing the Payment");
		resultText.setTextColor(Color.RED);
	}
	
	View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(buyButton)) {
				showProcessing();				
				// Stops the dialog being dismissed by the back key while the payment thread runs;
				// PaymentSender dismisses it itself once the result has shown.
				PaymentDialog.this.setCancelable(false);
				listener.sendPayment(context, item, price);
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise it throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(Layout.dialog_payment_layout);
        // Stretches the dialog to the full screen width and lets its height follow the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
         
        currency  = TokenStore.getInstance().getCurrency();
        itemText = (TextView) findViewById(ViewIds.item);
        itemText.setText(item);
        priceText = (TextView) findViewById(ViewIds.price);
	    // With currency "USD" in a US locale and price 2.5, this shows "$ 2.5". String.valueOf
	    // uses scientific notation for very small values, so 0.0001 shows as "1.0E-4".
	    priceText.setText(getCurrencySymbol (currency) + " "+ String.valueOf(price));
        buyButton = (Button) findViewById(ViewIds.buyButton);
        buyButton.setOnClickListener(buyClickListener);
        progressBar = (ProgressBar) findViewById(ViewIds.transactionProgressBar);
        processingText = (TextView) findViewById(ViewIds.processingTransaction);
        resultText = (TextView) findViewById(ViewIds.transactionResult);
    }

}
