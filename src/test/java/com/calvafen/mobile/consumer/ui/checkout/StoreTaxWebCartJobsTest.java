/*
 * Robolectric tests for ship-to-store orders, tax totals by state, and syncing the cart after a
 * web checkout. Signed-in checkout reuses static helpers of CartCheckoutJobsTest.
 * returnFromWebCheckout moves the cart and web screens through their lifecycles by hand,
 * optionally placing the order or stopping the backend, and then resumes the cart so it syncs with
 * the web cart. The after-test reset clears the cart, the static store choice and the config
 * singleton.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SearchView;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.mobile.consumer.ui.store.StoresActivity;
import com.google.gson.JsonObject;
import com.woodcraft.android.R;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StoreTaxWebCartJobsTest extends AppTestBase {

    @After
    public void reset() throws Exception {
        CartManager.clearCart();
        // The chosen store and the pickup flag are static, so a later test would otherwise start
        // with pickup selected.
        CartManager.store = null;
        CartManager.storePickupSelected = false;
        // The next test starts like a new process, without this test's config variant loaded.
        Field instance = MobileConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Adds a product on its page and opens the cart through the cart link. */
    private static CartActivity cartWith(String productId) {
        // Unlike in PaymentJobsTest, nothing is launched here; each test calls launch() first.
        Activity pdp = productPage(productId);
        pdp.findViewById(R.id.website_button).performClick();
        await("product in cart", () -> !CartManager.getCartItems().isEmpty());
        return open("com.calvafen://cart");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shipToStorePlacesTheOrderForTheStore() {
        launch();
        PlaceOrderActivity order = CartCheckoutJobsTest.checkoutSignedIn(cartWith("P101"), "ada@example.com", "secret12");
        // Selecting store pickup drops the shipping address as destination until a store is
        // chosen.
        order.findViewById(R.id.cb_store).performClick();
        // Store pickup without a chosen store has no destination.
        order.findViewById(R.id.checkout_button).performClick();
        assertEquals("Please choose a shipping address.", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.store_clickable_area).performClick();
        Intent picker = nextStarted(order);
        StoresActivity stores = start(picker);
        ((SearchView) stores.getSupportActionBar().getCustomView().findViewById(R.id.search)).setQuery("94103", true);
        // The search answer arrives asynchronously, so rows are waited for before the first is
        // clicked.
        await("stores found", () -> ((ViewGroup) stores.findViewById(R.id.store_list)).getChildCount() > 0);
        ((ViewGroup) stores.findViewById(R.id.store_list)).getChildAt(0).findViewById(R.id.content_view).performClick();
        // The picker's result is handed back by hand, with the same request intent the order
        // screen started it with.
        shadowOf(order).receiveResult(picker, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        // Choosing a store starts a new quote, and totals are only current once its progress ends.
        await("store quoted", () -> !order.getProgressShowing());
        assertTrue(screenText(order.findViewById(R.id.store_clickable_area)).contains("Calvafen Union Square"));
        assertEquals("S1", CartManager.store.getId());
        CartCheckoutJobsTest.chooseFirstShippingMethod(order);
        // ($39.50 + $5.95 shipping) x 7.25%, the rate of the store's state.
        assertEquals("$3.30", text(order, R.id.tax_total));

        int before = backend.orders().size();
        order.findViewById(R.id.checkout_button).performClick();
        await("order placed", order::isFinishing);
        // The first order after the count taken before placing sits at index before.
        JsonObject placed = backend.orders().get(before);
        assertEquals("S1", placed.get("storeId").getAsString());
        // The order ships to the store's own address, not the customer's.
        assertEquals("233 Geary St", placed.getAsJsonObject("shippingAddress").get("addressLine1").getAsString());
        assertEquals("C1001", placed.get("customerId").getAsString());
    }

    @Test
    public void newYorkAddressIsTaxedAtTheNewYorkRate() {
        launch();
        PlaceOrderActivity order = CartCheckoutJobsTest.checkoutSignedIn(cartWith("P201"), "grace@example.com", "secret34");
        CartCheckoutJobsTest.chooseFirstShippingMethod(order);
        // ($69.00 + $5.95 shipping) x 8.875%.
        assertEquals("$6.65", text(order, R.id.tax_total));
    }

    /**
     * With the set-cart config, checks out P103 on the web and comes back to the cart the way the
     * system moves the two screens; placeOrder submits the web page's order form on the way.
     * Returns the cart screen, resumed again.
     */
    private CartActivity returnFromWebCheckout(boolean placeOrder, boolean backendUp) throws Exception {
        launch();
        useConfigToken("webcart");
        cartWith("P103");
        // The cart link goes through the config waiting screen, which then starts the cart once
        // the webcart config is loaded.
        Intent cartLink = new Intent(Intent.ACTION_VIEW, Uri.parse("com.calvafen://cart"))
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class);
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class,
                nextStarted(start(cartLink))).setup();
        cart.get().findViewById(R.id.checkout_button).performClick();
        // The cart may hand on to other screens before the web checkout; the web page is the one followed.
        Intent web = nextStarted(cart.get());
        while (!WebViewActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = nextStarted(cart.get());
        }
        // The cart is paused and stopped as when the web page covers it, so resuming later runs
        // its return handling.
        cart.pause().stop();
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, web).setup();
        WebView view = page.get().findViewById(R.id.web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The web view reports the loaded page; the app then reads the page's cookies.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        if (placeOrder) {
            // The order form is posted straight to the backend with the cart id taken from the web
            // page's URL.
            HttpURLConnection form = (HttpURLConnection) new URL(backend.baseUrl() + "checkout?cart="
                    + Uri.parse(url).getQueryParameter("cart")).openConnection();
            form.setDoOutput(true);
            try (OutputStream out = form.getOutputStream()) {
                out.write("email=ada%40example.com".getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, form.getResponseCode());
        }
        if (!backendUp) {
            // Stopping the backend makes the sync on resume fail.
            backend.stop();
        }
        page.pause().stop().destroy();
        // Resuming the cart is what starts the sync with the web cart.
        cart.restart().resume();
        return cart.get();
    }

    @Test
    public void webCheckoutEmptiesTheCartWhenTheUserComesBack() throws Exception {
        CartActivity cart = returnFromWebCheckout(true, true);
        // With the order placed on the web, the sync empties the cart and the cart screen closes
        // itself.
        await("web cart synced", cart::isFinishing);
        assertEquals("Your cart was updated. It is now empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(CartManager.getCartItems().isEmpty());
        // The web order is recorded with payment type Web.
        assertEquals("Web", backend.orders().get(backend.orders().size() - 1).get("paymentType").getAsString());
    }

    @Test
    public void webCartSyncErrorKeepsTheCart() throws Exception {
        CartActivity cart = returnFromWebCheckout(false, false);
        await("error", () -> "There was a problem updating your cart.".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed sync the cart screen stays open and its single item is kept.
        assertFalse(cart.isFinishing());
        assertEquals(1, CartManager.getTotalQuantity());
    }
}
