/*
 * Holds the library's app-wide settings in static fields and serves as its public entry point.
 * initialize stores the context and OAuth credentials and sets the flag that PaymentSender checks
 * before a payment, and the URL builders read the credentials back through the getters. The other
 * methods forward to the TokenStore and PaymentSender singletons. Unless the token store already
 * holds an access token, connectWallet has to complete before pay passes its authentication check.
 */
package com.albezo;

import android.content.Context;

import com.albezo.api.TokenStore;
import com.albezo.coinbase.PaymentSender;

public class AlbezoConfig {
	private static String clientId = null;
	private static String clientSecret = null;
	private static String redirectUri = null;
	/**
	 * Only initialize sets this, to true, and nothing resets it, so it stays true even if null
	 * credentials were passed.
	 */
	private static boolean initialized = false;
	private static Context appContext = null;
	
	public static void initialize(Context appContext, String clientId, String clientSecret, String redirectUri) {
		AlbezoConfig.clientId = clientId;
		AlbezoConfig.clientSecret = clientSecret;
		AlbezoConfig.redirectUri = redirectUri;
		AlbezoConfig.appContext = appContext;
		
		initialized = true;
	}
	
	public static boolean isInitialized() { return initialized; }
	
	public static String getClientId() { return clientId; }
	
	public static String getClientSecret() { return clientSecret; }
	
	public static String getRedirectUri() { return redirectUri; }
	
	public static Context getAppContext() { return appContext; }
	
	public static void setReceivingAddress(String address) {
		TokenStore.getInstance().setReceivingAddress(address);
	}
	
	public static void setCurrency(String currency) {
		TokenStore.getInstance().setCurrency(currency);
	}
	
	public static void logError(String s) {
		TokenStore.getInstance().logError(s);
	}
	
	public static void logInfo(String s) {
		TokenStore.getInstance().logInfo(s);
	}
	
	public static void pay(Context context, String item, double price) {
		PaymentSender.getInstance().requestPayment(context, item, price);
	}
	
	public static void connectWallet(Context context) {
		PaymentSender.getInstance().startAuthorization(context);
	}
    	
}
