/*
 * Fixed integer resource identifiers for the layouts and views that the payment dialog and the
 * authorization activity inflate and look up. They must match the ids generated for the app's
 * resources. Otherwise setContentView throws a resource-not-found error and findViewById returns
 * null.
 */
package com.albezo;

final public class ResourceIds {
	public static final class Layout {
		public static final int dialog_payment_layout = 2130903134;
		public static final int webview_coinbase_webview = 2130903258;		
	}
	
	public static final class ViewIds {
		public static final int wallet = 2131689900;
		public static final int item = 2131689899;
		public static final int price = 2131689818;
		public static final int buyButton = 2131689535;
		public static final int coinbseWebview = 2131690177;
		public static final int powered = 2131689901;
		public static final int processingTransaction = 2131689903;
		public static final int transactionProgressBar = 2131689902;
		public static final int loadingText = 2131690179;
		public static final int spinnerWebView = 2131690178;
		public static final int transactionResult = 2131689904;
		public static final int action_settings = 2131690181;
	}
}
