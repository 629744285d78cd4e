/*
 * Robolectric tests that drive the payment paths of checkout screen by screen against the test
 * backend and check what the app shows and what reaches the backend. The helpers build on each
 * other: cartWith fills the cart, guestCheckout passes the sign-in screen, and
 * enterShippingAddress, pickFirstShippingMethod and enterCard fill in the guest screen. Each
 * started screen is started from its recorded intent, and its result is handed back to the starter
 * with deliver. Config variants picked with useConfigToken switch between native, web, wallet and
 * bitcoin checkout. Static state is cleared after each test so the tests do not depend on their
 * order.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.albezo.ResourceIds;
import com.albezo.api.CoinbaseUrls;
import com.albezo.api.TokenStore;
import com.albezo.coinbase.CoinbaseWebView;
import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.account.AddressActivity;
import com.calvafen.mobile.consumer.ui.account.PaymentCardActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Payments;
import com.google.gson.JsonObject;
import com.woodcraft.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PaymentJobsTest extends AppTestBase {

    /**
     * Cart contents, the wallet readiness flag, the bitcoin service URL and the token store are
     * all static, so without this reset a later test would start with this test's cart, sign-in or
     * URL.
     */
    @After
    public void reset() throws Exception {
        CartManager.clearCart();
        Payments.setReadyToPay(false);
        // The default URL is used unless the system property is set; payWithBitcoin points it at
        // the test backend instead.
        CoinbaseUrls.setBaseUrl(System.getProperty("albezo.coinbase.url", "https://coinbase.com"));
        TokenStore.getInstance().setAuthenticated(false);
        TokenStore.getInstance().setAccessToken(null);
        // The next test starts like a new process, without this test's config variant loaded.
        Field instance = MobileConfigManager.class.getDeclaredField("instance");
        // getDeclaredField with setAccessible lets the static field be written whatever its
        // visibility; writing null forces the manager to be built again on next use.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Adds a product on its detail page and opens the cart. */
    private static CartActivity cartWith(String productId) {
        // The app is launched before the product page so the cart screen can be opened on top of
        // it.
        launch();
        Activity pdp = productPage(productId);
        pdp.findViewById(R.id.website_button).performClick();
        // The add happens asynchronously, so opening the cart before this wait could show an empty
        // cart.
        await("product in cart", () -> !CartManager.getCartItems().isEmpty());
        return open("com.calvafen://cart");
    }

    /** The next started screen of the given kind (the sign-in's customer-group refresh also opens the main screen). */
    private static Intent nextStarted(Activity from, Class<? extends Activity> kind) {
        // Started intents of other screens are read and dropped until one for the wanted class
        // appears, so extra screens started in between do not break the flow.
        Intent next = nextStarted(from);
        while (!kind.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(from);
        }
        return next;
    }

    /** Returns the result a finished screen set to the screen that started it. */
    private static void deliver(Activity to, Activity finished, Intent request) {
        // Waiting for the finish means the result code and intent are final before they are handed
        // on.
        await(finished.getClass().getSimpleName() + " finished", finished::isFinishing);
        // The original request intent is passed so the starter's result handling can match the
        // result to the request it made.
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Every field except city and postal code is fixed, because those two are what address
     * verification varies across tests.
     */
    private static void fillAddress(Activity screen, String city, String postalCode) {
        type(screen, R.id.first_name, "Grace");
        type(screen, R.id.last_name, "Hopper");
        type(screen, R.id.street_address, "1 Market St");
        type(screen, R.id.city, city);
        type(screen, R.id.state, "CA");
        type(screen, R.id.zip_code, postalCode);
        type(screen, R.id.country, "US");
        type(screen, R.id.phone, "4155550100");
    }

    /** Waits for the cart's shipping methods and picks the first one in the selector's dialog. */
    private static void pickFirstShippingMethod(Activity screen) {
        View selector = screen.findViewById(R.id.shipping_methods_selector);
        TextView text = selector.findViewById(R.id.shipping_methods_text_view);
        // The selector shows this prompt only once methods have been loaded, so clicking earlier
        // could open an empty list.
        await("shipping methods", () -> "Select Shipping Method".contentEquals(text.getText()));
        selector.performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0).performClick();
    }

    /** Cart → checkout → sign-in screen → "continue as guest". */
    private static GuestCheckoutActivity guestCheckout(CartActivity cart) {
        // Checkout first starts the sign-in screen, whose result must come back before the guest
        // screen is started.
        cart.findViewById(R.id.checkout_button).performClick();
        Intent signInRequest = nextStarted(cart);
        MerchantSignInActivity signIn = start(signInRequest);
        signIn.findViewById(R.id.guest_checkout).performClick();
        deliver(cart, signIn, signInRequest);
        // The guest screen is the next screen the cart starts after the sign-in result arrives.
        return start(nextStarted(cart));
    }

    /** Opens the shipping address form of guest checkout, fills it in and saves it. */
    private static AddressActivity enterShippingAddress(GuestCheckoutActivity guest, String city, String postalCode,
            Intent[] request) {
        // The request is written into the one-element array so the caller can deliver the form's
        // result later, or leave the form open when verification rejects it.
        guest.findViewById(R.id.shipping_address_clickable_area).performClick();
        request[0] = nextStarted(guest);
        AddressActivity address = start(request[0]);
        fillAddress(address, city, postalCode);
        type(address, R.id.email, "grace@example.com");
        address.findViewById(R.id.select_button).performClick();
        // The form is returned without waiting for it to finish, because a rejected address keeps
        // it open.
        return address;
    }

    /** Guest checkout of P101 with a San Francisco address and the first shipping method chosen. */
    private static GuestCheckoutActivity guestWithAddressAndShippingMethod() {
        GuestCheckoutActivity guest = guestCheckout(cartWith("P101"));
        Intent[] addressRequest = new Intent[1];
        AddressActivity address = enterShippingAddress(guest, "San Francisco", "94103", addressRequest);
        // The address result reaches the guest screen before shipping methods can be loaded for
        // it.
        deliver(guest, address, addressRequest[0]);
        pickFirstShippingMethod(guest);
        return guest;
    }

    /**
     * The security code and expiry spinners are fixed; only the card number differs between tests.
     */
    private static void enterCard(GuestCheckoutActivity guest, String number) {
        guest.findViewById(R.id.payment_method_clickable_area).performClick();
        Intent cardRequest = nextStarted(guest);
        PaymentCardActivity card = start(cardRequest);
        type(card, R.id.card_number, number);
        type(card, R.id.card_code, "123");
        ((Spinner) card.findViewById(R.id.expiration_month)).setSelection(11);
        ((Spinner) card.findViewById(R.id.expiration_year)).setSelection(13);
        card.findViewById(R.id.select_button).performClick();
        // The card screen's result goes back to the guest screen, which then shows the card.
        deliver(guest, card, cardRequest);
    }

    @Test
    public void guestCheckoutPlacesOrder() {
        GuestCheckoutActivity guest = guestWithAddressAndShippingMethod();
        enterCard(guest, "4111111111111111");
        // What was entered is shown in each section: the shipping address, the card, and the
        // shipping address again as the billing address.
        assertTrue(screenText(guest.findViewById(R.id.shipping_address)).contains("1 Market St"));
        assertTrue(screenText(guest.findViewById(R.id.payment_method)).contains("1111"));
        assertTrue(screenText(guest.findViewById(R.id.billing_address)).contains("1 Market St"));

        // Counting orders first means the test checks for exactly one new order whatever earlier
        // tests left in the backend.
        int before = backend.orders().size();
        guest.findViewById(R.id.confirm_button).performClick();
        OrderConfirmationActivity done = start(nextStarted(guest));
        List<JsonObject> orders = backend.orders();
        assertEquals(before + 1, orders.size());
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("grace@example.com", order.get("email").getAsString());
        assertEquals("CreditCard", order.get("paymentType").getAsString());
        // Only the last four digits reach the backend; the rest are masked.
        assertEquals("************1111", order.getAsJsonObject("paymentCard").get("cardNumber").getAsString());
        // The confirmation screen must show the id the backend assigned to the order.
        assertTrue(screenText(done.getWindow().getDecorView()).contains(order.get("orderId").getAsString()));
    }

    @Test
    public void guestAddressIsVerified() {
        GuestCheckoutActivity guest = guestCheckout(cartWith("P101"));
        // Confirming before any address is entered is refused with a toast, and no screen is
        // started.
        guest.findViewById(R.id.confirm_button).performClick();
        assertEquals(guest.getString(R.string.ui_checkout_no_shipping_address_err), ShadowToast.getTextOfLatestToast());

        // A postal code the verification does not know: the form stays open.
        Intent[] request = new Intent[1];
        AddressActivity invalid = enterShippingAddress(guest, "San Francisco", "99999", request);
        await("verification answer", () -> "Please enter a valid address".equals(ShadowToast.getTextOfLatestToast()));
        // Not finishing shows the form rejected the address instead of returning it.
        assertFalse(invalid.isFinishing());

        // A wrong city for the postal code: the corrected address is offered and returned.
        type(invalid, R.id.city, "Oakland");
        // With a known postal code but the wrong city, verification offers a corrected address
        // instead of refusing.
        type(invalid, R.id.zip_code, "94103");
        invalid.findViewById(R.id.select_button).performClick();
        // The latest dialog may be null before any dialog was shown, so the wait checks both.
        await("suggestions", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog suggestions = ShadowDialog.getLatestDialog();
        assertTrue(screenText(suggestions.getWindow().getDecorView()).contains("San Francisco"));
        suggestions.findViewById(R.id.confirm_button).performClick();
        // The returned address carries the corrected city, not the one that was typed.
        assertEquals("San Francisco", AddressActivity.getAddressFromIntent(shadowOf(invalid).getResultIntent())
                .getAddress().getCity());
    }

    @Test
    public void guestCheckoutWithRefusedCard() {
        GuestCheckoutActivity guest = guestWithAddressAndShippingMethod();
        // Long enough for the app, but not a card number the payment backend accepts.
        enterCard(guest, "4111111111111112");
        int before = backend.orders().size();
        guest.findViewById(R.id.confirm_button).performClick();
        await("refusal", () -> "The card number is not valid".equals(ShadowToast.getTextOfLatestToast()));
        // An unchanged count shows a refused card creates no order, and the guest screen stays
        // open for another try.
        assertEquals(before, backend.orders().size());
        assertFalse(guest.isFinishing());
    }

    @Test
    public void hybridBackendCheckoutOpensWebCheckoutWithCartCookie() {
        launch();
        // The config variant is chosen after launch, so the checkout button follows the hybrid
        // backend flow.
        useConfigToken("hybridbackend");
        CartActivity cart = cartWith("P103");
        cart.findViewById(R.id.checkout_button).performClick();
        // Other screens may be started before the web page, so the started intents are searched by
        // class.
        WebViewActivity page = start(nextStarted(cart, WebViewActivity.class));
        WebView view = (WebView) page.findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The backend cart id is read from the URL's cart parameter and used to look up the stored
        // cart.
        String cartId = Uri.parse(url).getQueryParameter("cart");
        assertTrue(url, url.startsWith(backend.baseUrl() + "checkout"));
        assertEquals("P103", backend.cart(cartId).getAsJsonArray("cartItemList").get(0).getAsJsonObject()
                .get("productId").getAsString());
        String cookies = CookieManager.getInstance().getCookie(Uri.parse(url).getHost());
        // The web checkout reads the same cart id from a cookie set for the checkout host.
        assertTrue(cookies, cookies.contains(cartId));
    }

    @Test
    public void hybridClientCheckoutSendsCartInUrl() {
        launch();
        useConfigToken("hybridclient");
        CartActivity cart = cartWith("P103");
        cart.findViewById(R.id.checkout_button).performClick();
        WebViewActivity page = start(nextStarted(cart, WebViewActivity.class));
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://shop.example/checkout"));
        // In this variant the cart is not stored on the backend; its items are encoded in the pcs
        // parameter of the checkout URL.
        assertEquals("P103~1|", Uri.parse(url).getQueryParameter("pcs"));
    }

    @Test
    public void nativeLoginHybridOffersGuestWebCheckout() {
        launch();
        useConfigToken("nativeloginhybrid");
        CartActivity cart = cartWith("P103");
        cart.findViewById(R.id.checkout_button).performClick();
        // This variant asks first with a dialog; its neutral button picks guest checkout on the
        // web instead of native sign-in.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        WebViewActivity page = start(nextStarted(cart, WebViewActivity.class));
        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "checkout"));
    }

    @Test
    public void androidPayNotReadyHidesButtonAndWalletStaysUnpaid() {
        launch();
        useConfigToken("androidpay");
        CartActivity cart = cartWith("P101");
        // While the wallet is not ready the wallet fragment is removed, which can happen after the
        // cart is shown, hence the wait.
        await("wallet area removed", () -> cart.getSupportFragmentManager().findFragmentById(R.id.wallet_instant_buy_area) == null);
        View hidden = cart.findViewById(R.id.android_pay_button_frame);
        // The button frame may be missing from the layout or just hidden; either passes.
        assertTrue("the Android Pay button is still shown", hidden == null || !hidden.isShown());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.checkout_button).getVisibility());

        Payments.setReadyToPay(true);
        // The cart is opened again after the flag changes, because readiness is checked when the
        // cart screen is built.
        CartActivity ready = open("com.calvafen://cart");
        View buy = ready.findViewById(R.id.android_pay_button_frame);
        assertNotNull(ready.getSupportFragmentManager().findFragmentById(R.id.wallet_instant_buy_area));
        // The buy button is added into the frame asynchronously, so the click waits for a child to
        // appear.
        await("buy button", () -> ((ViewGroup) buy).getChildCount() > 0);
        ((ViewGroup) buy).getChildAt(0).performClick();
        Intent walletRequest = nextStarted(ready);
        // The wallet app answers with the buyer's masked wallet.
        UserAddress home = new UserAddress("Grace Hopper", "1 Market St", "", "San Francisco", "CA", "94103", "US",
                "4155550100", "");
        Intent answer = new Intent().putExtra("com.google.android.gms.wallet.EXTRA_MASKED_WALLET",
                new MaskedWallet("GTX-1", "grace@example.com", home, home));
        // The masked wallet is passed under the wallet's extra key, the key the cart reads its
        // answer from.
        shadowOf(ready).receiveResult(walletRequest, Activity.RESULT_OK, answer);
        WalletConfirmationActivity confirm = start(nextStarted(ready));
        pickFirstShippingMethod(confirm);
        int before = backend.orders().size();
        confirm.findViewById(R.id.confirm_button).performClick();
        // Idling the main looper runs the tasks posted by the confirm click before the order count
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No full wallet is issued by the stand-in: nothing is paid or ordered.
        assertEquals(before, backend.orders().size());
        assertFalse(confirm.isFinishing());
    }

    /** Plays the browser of the Coinbase sign-in: follows the authorize page to the app's redirect. */
    private static void authorizeCoinbase(Activity from) throws Exception {
        // The sign-in page is loaded from the backend URL set in payWithBitcoin.
        CoinbaseWebView web = start(nextStarted(from));
        WebView view = (WebView) web.findViewById(ResourceIds.ViewIds.coinbseWebview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header of the authorize page is readable.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // The redirect is fed to the web view client as if the web view had navigated there, which
        // is what signs the wallet in.
        shadowOf(view).getWebViewClient().onPageStarted(view, redirect, null);
        await("wallet connected", () -> TokenStore.getInstance().isAuthenticated());
    }

    /**
     * Kept in a field so the paid test can recreate the same confirmation screen after
     * payWithBitcoin returns.
     */
    private ActivityController<BitcoinConfirmationActivity> confirmation;

    /** Signed-in checkout paying with bitcoin, up to the payment dialog's result. */
    private Dialog payWithBitcoin() throws Exception {
        // All bitcoin service calls go to the test backend from here on.
        CoinbaseUrls.setBaseUrl(backend.baseUrl() + "coinbase");
        CartActivity cart = cartWith("P101");
        cart.findViewById(R.id.checkout_button).performClick();
        Intent signInRequest = nextStarted(cart);
        MerchantSignInActivity signIn = start(signInRequest);
        type(signIn, R.id.email, "ada@example.com");
        type(signIn, R.id.password, "secret12");
        signIn.findViewById(R.id.sign_in).performClick();
        // Signing in instead of using guest checkout leads to the signed-in order screen.
        deliver(cart, signIn, signInRequest);
        PlaceOrderActivity place = start(nextStarted(cart));
        pickFirstShippingMethod(place);
        // A preview with the chosen method may bring the taxed methods, to be chosen again.
        await("preview", () -> !place.getProgressShowing());
        // If the preview cleared the chosen method, the first of the new methods is picked so
        // checkout can proceed.
        if (!((com.calvafen.mobile.consumer.views.ShippingMethodSelectorView) place.findViewById(R.id.shipping_methods_selector))
                .getSelectedShippingMethod().isPresent()) {
            pickFirstShippingMethod(place);
        }
        place.findViewById(R.id.payment_options_selector).performClick();
        View bitcoin = ShadowDialog.getLatestDialog().findViewById(R.id.bitcoin_text);
        // The click listener may sit on an ancestor of the text view, so parents are walked up to
        // the clickable row.
        while (!bitcoin.hasOnClickListeners()) {
            bitcoin = (View) bitcoin.getParent();
        }
        bitcoin.performClick();
        // Checkout needs a connected wallet, so the sign-in runs before the checkout button is
        // pressed.
        authorizeCoinbase(place);
        place.findViewById(R.id.checkout_button).performClick();
        // Built through a controller instead of start so the screen can be recreated later.
        confirmation = Robolectric.buildActivity(BitcoinConfirmationActivity.class,
                nextStarted(place, BitcoinConfirmationActivity.class)).setup();
        // Recreated before paying (e.g. turned), the screen asks for the payment again.
        confirmation.recreate();
        Dialog payment = ShadowDialog.getLatestDialog();
        // The screen's text is the failure message, which shows what was on screen when no dialog
        // appeared.
        assertTrue(screenText(confirmation.get().getWindow().getDecorView()), payment.isShowing());
        payment.findViewById(ResourceIds.ViewIds.buyButton).performClick();
        TextView result = payment.findViewById(ResourceIds.ViewIds.transactionResult);
        // The result text becomes visible only once the payment attempt has an answer.
        await("payment result", () -> result.getVisibility() == View.VISIBLE);
        return payment;
    }

    @Test
    public void bitcoinPaymentRefusedByDefault() throws Exception {
        Dialog payment = payWithBitcoin();
        assertEquals("Error in processing the Payment",
                ((TextView) payment.findViewById(ResourceIds.ViewIds.transactionResult)).getText().toString());
        // The backend refuses payment by default, so the toast reports a decline and no payment is
        // recorded.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Payment declined"));
        assertTrue(backend.coinbasePayments().isEmpty());
        JsonObject order = backend.orders().get(backend.orders().size() - 1);
        // The order still exists but stays unpaid.
        assertEquals("AWAITING_PAYMENT", order.get("orderStatus").getAsString());
        // An unpaid order earns no loyalty points.
        assertEquals(104, backend.customer("ada@example.com").get("points").getAsInt());
    }

    @Test
    public void bitcoinPaymentGoesThroughWhenCoinbasePays() throws Exception {
        // With paying turned on the backend accepts the payment and marks the order paid.
        backend.setCoinbasePaying(true);
        Dialog payment = payWithBitcoin();
        assertEquals("Payment successful",
                ((TextView) payment.findViewById(ResourceIds.ViewIds.transactionResult)).getText().toString());
        JsonObject order = backend.orders().get(backend.orders().size() - 1);
        assertEquals("PAID", order.get("orderStatus").getAsString());
        // The payment was sent to the bitcoin address the backend gave the order.
        assertEquals(order.get("bitcoinAddress").getAsString(), backend.coinbasePayments().get(0).get("to").getAsString());
        // Paid, the $39.50 shirt earns its 39 points.
        assertEquals(104 + 39, backend.customer("ada@example.com").get("points").getAsInt());
        // Recreated once paid, the screen keeps its thanks and asks for no second payment.
        confirmation.recreate();
        // The latest dialog is still the first payment dialog, so recreating showed no new one.
        assertEquals(payment, ShadowDialog.getLatestDialog());
        assertEquals("Thank you!", ((TextView) confirmation.get().findViewById(R.id.thanks_text)).getText().toString());
    }
}
