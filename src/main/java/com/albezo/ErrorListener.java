/*
 * PaymentSender casts the calling context to this to report payment outcomes and precondition
 * failures.
 */
package com.albezo;

public interface ErrorListener {
	public void onError(String message);
	public void onErrors(String[] messages);
}
