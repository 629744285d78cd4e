/*
 * Walks the app's cart and checkout screens against the test backend. Products are added from
 * their product pages, the cart opens from the toolbar's cart action, and checkout passes a
 * sign-in gate before the order screen appears. Each activity a screen starts is started by hand
 * with start(nextStarted(...)), and results are handed back with receiveResult as the system
 * would. Totals, toasts and dialog choices are read from the views, while placed orders and
 * gift-card balances come from the backend. The cart lives in CartManager's static state, so it is
 * emptied after every test.
 */
package com.calvafen.mobile.consumer.ui.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.google.gson.JsonObject;
import com.woodcraft.android.R;


import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CartCheckoutJobsTest extends AppTestBase {

    @After
    public void emptyCart() {
        // Without this, the next test would start with this test's items and codes, and totals
        // such as the quantity waits would be off.
        CartManager.clearCart();
    }

    /** Adds the product shown by a product link to the cart, in the given quantity, from its page. */
    private static Activity addFromProductPage(String productId, int quantity) {
        launch();
        Activity pdp = productPage(productId);
        // The page starts at quantity one, so the plus button is clicked quantity - 1 times; for
        // 2, that is one click.
        for (int i = 1; i < quantity; i++) {
            pdp.findViewById(R.id.qty_frame).findViewById(R.id.btn_add).performClick();
        }
        // The wait below is relative to the earlier total, so the helper also works on a cart that
        // already holds items.
        int before = CartManager.getTotalQuantity();
        pdp.findViewById(R.id.website_button).performClick();
        await("item in cart", () -> CartManager.getTotalQuantity() == before + quantity);
        return pdp;
    }

    /** Opens the cart from the cart action of the given screen. */
    private static CartActivity openCart(Activity from) {
        // Idling lets the options menu, and with it the cart action, be built before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        cartAction(from).findViewById(R.id.action_cart_image).performClick();
        return start(nextStarted(from));
    }

    private static View cartAction(Activity activity) {
        // The cart action is the menu item whose action view holds the cart count text; a screen
        // without one fails the test.
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            View action = menu.getItem(i).getActionView();
            if (action != null && action.findViewById(R.id.actionbar_cart_text) != null) {
                return action;
            }
        }
        throw new AssertionError("no cart action");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addToCartFromProductPageAndChangeQuantity() {
        Activity pdp = addFromProductPage("P101", 2);
        assertEquals("2", text(cartAction(pdp), R.id.actionbar_cart_text));
        // The quantity frame reads the minus sign, the label and the plus sign, one per line.
        assertEquals("\u2212\nQty 2\n+\n", screenText(pdp.findViewById(R.id.qty_frame)));
        // Adding the same product again sets its line to the chosen quantity.
        pdp.findViewById(R.id.website_button).performClick();
        // The total stays 2 rather than 4, because the existing line is set to the page's
        // quantity.
        await("quantity set", () -> CartManager.getTotalQuantity() == 2);
        Activity other = addFromProductPage("P201", 1);
        // 2 of P101 plus 1 of P201, on two cart lines.
        assertEquals("3", text(cartAction(other), R.id.actionbar_cart_text));
        assertEquals(2, CartManager.getCartItems().size());
    }

    @Test
    public void cartShowsBannerAppliesAndDiscardsCouponsAndRemovesItems() {
        CartActivity cart = openCart(addFromProductPage("P101", 2));
        View root = cart.getWindow().getDecorView();
        assertEquals("Free standard shipping over $75", text(root, R.id.cart_banner_text));
        // Two at $39.50 each.
        assertEquals("$79.00", text(root, R.id.products_total));

        applyCoupon(root, "NOPE");
        await("coupon refused", () -> "Coupon code NOPE is not valid".equals(toast()));
        // An unknown code leaves the cart's code list empty.
        assertTrue(CartManager.getCouponCodes().isEmpty());

        applyCoupon(root, "SHIRTS20");
        // SHIRTS20 takes 20% of $79.00, which is $15.80.
        await("coupon applied", () -> "-$15.80".equals(text(root, R.id.discounts_total)));
        // With a code in the cart the quantity change goes through the backend cart.
        Spinner quantity = root.findViewById(R.id.order_list).findViewById(R.id.spinner);
        // Index 2 of the quantity spinner is 3, since $118.50 below is 3 × $39.50.
        quantity.setSelection(2);
        await("quantity 3", () -> "$118.50".equals(text(root, R.id.products_total)));
        // 20% of $118.50 is $23.70.
        assertEquals("-$23.70", text(root, R.id.discounts_total));
        applyCoupon(root, "SAVE15");
        // SAVE15 adds $15.00: $23.70 + $15.00 = $38.70.
        await("second code", () -> "-$38.70".equals(text(root, R.id.discounts_total)));
        couponRow(root, "SHIRTS20").findViewById(R.id.btn_discard_coupon).performClick();
        // With SHIRTS20 gone, only SAVE15's $15.00 is left.
        await("first code discarded", () -> "-$15.00".equals(text(root, R.id.discounts_total)));
        assertEquals(java.util.Arrays.asList("SAVE15"), CartManager.getCouponCodes());

        // Removing the single line empties the cart, which closes the screen.
        root.findViewById(R.id.order_list).findViewById(R.id.remove).performClick();
        await("cart closed", cart::isFinishing);
        assertEquals(0, CartManager.getTotalQuantity());
    }

    @Test
    public void removingTheLastItemWithNoCodesClosesTheCart() {
        // Without codes the removal is made locally, and no cart comes back from the backend.
        CartActivity cart = openCart(addFromProductPage("P101", 1));
        cart.findViewById(R.id.order_list).findViewById(R.id.remove).performClick();
        await("cart closed", cart::isFinishing);
    }

    /** Taps Check out in the cart and signs in at the gate; returns the order screen that follows. */
    static PlaceOrderActivity checkoutSignedIn(CartActivity cart, String email, String password) {
        // Checkout opens the sign-in gate first.
        cart.findViewById(R.id.checkout_button).performClick();
        Intent gate = nextStarted(cart);
        MerchantSignInActivity signIn = start(gate);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        await("signed in", signIn::isFinishing);
        // The gate's result returns to the cart, which then starts the order screen.
        shadowOf(cart).receiveResult(gate, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        PlaceOrderActivity order = start(nextStarted(cart));
        // Waits for the shipping quote: the progress indicator gone, a cart response stored and a
        // non-empty product total on screen.
        await("shipping methods quoted", () -> !order.getProgressShowing() && CartManager.getCartResponse() != null
                && order.findViewById(R.id.products_total) != null
                && !text(order.getWindow().getDecorView(), R.id.products_total).isEmpty());
        return order;
    }

    /** Picks a row of the selection dialog that the given clickable area opens. */
    private static void pick(Activity activity, int area, int row) {
        // The area opens an alert dialog whose list rows are the choices; row is a zero-based
        // index.
        activity.findViewById(area).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) dialog.findViewById(R.id.list)).getChildAt(row).performClick();
        // Idling runs whatever the choice queued on the main looper before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInNativeCheckoutWithGiftMessageAndGiftCardPlacesTheOrder() {
        CartActivity cart = openCart(addFromProductPage("P101", 2));
        // Ticks the gift option so that the message area's text travels with the order.
        cart.findViewById(R.id.gift_check_image).performClick();
        ((EditText) cart.findViewById(R.id.message_area)).setText("Happy birthday!");
        PlaceOrderActivity order = checkoutSignedIn(cart, "ada@example.com", "secret12");
        View root = order.getWindow().getDecorView();
        View giftCard = root.findViewById(R.id.gift_card_list);
        ((EditText) giftCard.findViewById(R.id.et_gift_code)).setText("6000111122223333");
        ((EditText) giftCard.findViewById(R.id.et_gift_pin)).setText("1234");
        giftCard.findViewById(R.id.btn_apply_gift_card).performClick();
        // The gift card covers $50.00.
        await("gift card applied", () -> "-$50.00".equals(text(root, R.id.gift_card_total)));
        chooseFirstShippingMethod(order);
        assertEquals("$79.00", text(root, R.id.products_total));
        assertEquals("$5.73", text(root, R.id.tax_total));
        // The grand total is the product total plus tax only: the first shipping method adds
        // nothing here, and the gift card does not lower this figure.
        assertEquals("$84.73", text(root, R.id.grand_total));

        // Orders already on the backend are counted so that the new one can be read by index.
        int before = backend.orders().size();
        order.findViewById(R.id.checkout_button).performClick();
        await("order placed", order::isFinishing);
        OrderConfirmationActivity confirmation = start(nextStarted(order));
        // The confirmation names the card ending in 1111 that paid for the order.
        assertTrue(screenText(confirmation.getWindow().getDecorView()).contains("Visa-1111"));
        JsonObject placed = backend.orders().get(before);
        assertTrue(text(confirmation.getWindow().getDecorView(), R.id.order_number).contains(placed.get("orderId").getAsString()));
        assertEquals("C1001", placed.get("customerId").getAsString());
        assertEquals("Happy birthday!", placed.get("giftMessage").getAsString());
        assertEquals("-50.00", placed.get("giftCardTotal").getAsString());
        // The gift card was charged in full, leaving its balance at zero.
        assertEquals(0, backend.giftCardBalanceCents("6000111122223333"));
        // A placed order empties the cart.
        assertEquals(0, CartManager.getTotalQuantity());
    }

    /** Picks a shipping method, which previews the order; the preview lists the methods anew, so it is picked again. */
    static void chooseFirstShippingMethod(PlaceOrderActivity order) {
        pick(order, R.id.shipping_method_clickable_area, 0);
        // The wait between picks keeps the second pick from landing before the preview has redrawn
        // the list.
        await("preview", () -> !order.getProgressShowing());
        pick(order, R.id.shipping_method_clickable_area, 0);
    }

    @Test
    public void checkoutStopsWithoutShippingMethodOrCard() {
        CartActivity cart = openCart(addFromProductPage("P201", 1));
        PlaceOrderActivity order = checkoutSignedIn(cart, "grace@example.com", "secret34");
        // The shipping method is checked before the payment method, so each message shows while
        // only that choice is absent.
        order.findViewById(R.id.checkout_button).performClick();
        assertEquals("Please choose a shipping method.", toast());
        pick(order, R.id.shipping_method_clickable_area, 0);
        order.findViewById(R.id.checkout_button).performClick();
        assertEquals("Please choose a payment method.", toast());
        // Neither stop closes the order screen.
        assertTrue(order.isFinishing() == false);
    }

    @Test
    public void checkoutStopsWithoutShippingAddress() {
        CartActivity cart = openCart(addFromProductPage("P201", 1));
        cart.findViewById(R.id.checkout_button).performClick();
        Intent gate = nextStarted(cart);
        MerchantSignInActivity signIn = start(gate);
        ((EditText) signIn.findViewById(R.id.email)).setText("hal@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret56");
        signIn.findViewById(R.id.sign_in).performClick();
        await("signed in", signIn::isFinishing);
        // The gate's result comes back with no data, unlike in checkoutSignedIn, and the order
        // screen is tried at once without waiting for a quote.
        shadowOf(cart).receiveResult(gate, shadowOf(signIn).getResultCode(), null);
        PlaceOrderActivity order = start(nextStarted(cart));
        order.findViewById(R.id.checkout_button).performClick();
        assertEquals("Please choose a shipping address.", toast());
        // The backend still holds a single order, so nothing was placed.
        assertEquals(1, backend.orders().size());
    }

    @Test
    public void loyaltyRewardLowersTheCheckoutTotal() {
        CartActivity cart = openCart(addFromProductPage("P201", 1));
        PlaceOrderActivity order = checkoutSignedIn(cart, "grace@example.com", "secret34");
        View root = order.getWindow().getDecorView();
        order.findViewById(R.id.reward_card_view).performClick();
        Intent rewardsIntent = nextStarted(order);
        RewardSelectionActivity rewards = start(rewardsIntent);
        View rewardsRoot = rewards.getWindow().getDecorView();
        // The reward and the apply button are found and tapped by their text.
        find(rewardsRoot, "$10 reward").performClick();
        find(rewardsRoot, "Apply rewards").performClick();
        await("rewards applied", rewards::isFinishing);
        // The rewards screen's result returns with no data, and the order screen shows the reward
        // at once.
        shadowOf(order).receiveResult(rewardsIntent, shadowOf(rewards).getResultCode(), null);
        assertEquals("-$10.00", text(root, R.id.rewards_total));
        chooseFirstShippingMethod(order);
        // $69.00 + $5.95 shipping, less the $10.00 reward, taxed at the New York address's 8.875%.
        assertEquals("$5.76", text(root, R.id.tax_total));
        // $64.95 × 8.875% is $5.764, shown as $5.76; $64.95 + $5.76 = $70.71.
        assertEquals("$70.71", text(root, R.id.grand_total));
    }

    private static void applyCoupon(View root, String code) {
        // The entry row is the one whose coupon frame is visible, which couponRow finds for "".
        View entry = couponRow(root, "");
        ((EditText) entry.findViewById(R.id.et_coupon)).setText(code);
        entry.findViewById(R.id.btn_apply_coupon).performClick();
    }

    /** The coupon row showing the given code, or the entry row for "". */
    private static View couponRow(View root, String code) {
        ViewGroup list = root.findViewById(R.id.promotions_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose coupon frame is visible is the entry row; any other row shows an applied
            // code in tv_coupon.
            boolean entry = row.findViewById(R.id.coupon_frame).getVisibility() == View.VISIBLE;
            // Hidden rows are never matched.
            if (row.getVisibility() == View.VISIBLE && (code.isEmpty() ? entry : !entry && code.equals(text(row, R.id.tv_coupon)))) {
                return row;
            }
        }
        throw new AssertionError("no coupon row " + code);
    }
}
