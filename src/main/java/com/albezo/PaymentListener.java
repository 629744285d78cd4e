/*
 * PaymentDialog calls this when the buy button is pressed, and PaymentSender implements it to send
 * the payment.
 */
package com.albezo;

import android.content.Context;

public interface PaymentListener {
	public void sendPayment(Context context, String item, double amount);
}
