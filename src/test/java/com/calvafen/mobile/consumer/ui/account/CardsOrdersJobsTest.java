/*
 * Exercises a signed-in customer's saved payment cards, order history and closet screen against
 * the test backend. Card forms open from the card list and return their result through submit.
 * Each change is checked on screen, where saved numbers are masked, and in the backend customer
 * record through savedCards. One reused form covers both the card form's own checks and the
 * backend's refusal.
 */
package com.calvafen.mobile.consumer.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.ui.product.MyClosetActivity;
import com.woodcraft.android.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

// card.io's classes come without stack map frames; instrumenting them lets the JVM verify them.
@Config(instrumentedPackages = "io.card.payment")
public class CardsOrdersJobsTest extends AppTestBase {
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Gives the form a complete billing address, so any failure left comes from the card fields.
     */
    private static void fillBilling(PaymentCardActivity form) {
        type(form, R.id.first_name, "Ada");
        type(form, R.id.last_name, "Lovelace");
        type(form, R.id.street_address, "1 Market St");
        type(form, R.id.city, "San Francisco");
        type(form, R.id.state, "CA");
        type(form, R.id.zip_code, "94105");
        type(form, R.id.country, "US");
        type(form, R.id.phone, "4155550100");
    }

    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /**
     * Rows follow the card list's order; index 0 is the first card shown.
     */
    private static ViewGroup cardRow(ManageCardsActivity cards, int index) {
        return (ViewGroup) ((ViewGroup) cards.findViewById(R.id.card_list)).getChildAt(index);
    }

    /**
     * request is an out-parameter: slot 0 receives the intent that started the form, which submit
     * needs in order to return the result.
     */
    private static PaymentCardActivity openForm(ManageCardsActivity cards, View trigger, Intent[] request) {
        trigger.performClick();
        request[0] = nextStarted(cards);
        return start(request[0]);
    }

    private static void submit(ManageCardsActivity cards, PaymentCardActivity form, Intent request) {
        form.findViewById(R.id.select_button).performClick();
        // The latest toast serves as the failure message, so a form stopped by its checks reports
        // why.
        assertTrue(ShadowToast.getTextOfLatestToast(), form.isFinishing());
        // Hands the finished form's result to the list, which Robolectric does not do on its own.
        shadowOf(cards).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private List<String> savedCards() {
        // Yields one "paymentId:number:month/year" string per card, in backend order; the edited
        // card below, for example, ends with ":4111111111111111:12/2030".
        List<String> out = new ArrayList<>();
        for (JsonElement card : backend.customer("ada@example.com").getAsJsonArray("cards")) {
            JsonObject c = card.getAsJsonObject();
            out.add(c.get("paymentId").getAsString() + ":" + c.get("cardNumber").getAsString() + ":"
                    + c.get("cardExpirationMonth").getAsInt() + "/" + c.get("cardExpirationYear").getAsInt());
        }
        return out;
    }

    @Test
    public void addScanEditAndDeleteSavedCards() {
        signIn("ada@example.com", "secret12");
        ManageCardsActivity cards = open("com.calvafen://paymentoptions");
        // The seed card is shown masked down to its last four digits.
        assertTrue(text(cards), text(cards).contains("XXXX-XXXX-XXXX-1111"));
        Intent[] request = new Intent[1];

        // add: the typed number is grouped as typed; a card.io scan then fills the form
        PaymentCardActivity form = openForm(cards, cards.findViewById(R.id.add_card_button), request);
        type(form, R.id.card_number, "5555555555554444");
        // A sixteen-digit number is shown in four groups of four.
        assertEquals("5555 5555 5555 4444", ((EditText) form.findViewById(R.id.card_number)).getText().toString());
        form.findViewById(R.id.scan_button).performClick();
        Intent scan = nextStarted(form);
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // Returns a scan as card.io would, with RESULT_CARD_INFO and a CreditCard under
        // EXTRA_SCAN_RESULT; its number replaces the one typed.
        shadowOf(form).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO,
                new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4012888888881881", 12, 2031, "321", null, null)));
        assertEquals("4012 8888 8888 1881", ((EditText) form.findViewById(R.id.card_number)).getText().toString());
        fillBilling(form);
        submit(cards, form, request[0]);
        await("card added", () -> text(cards).contains("XXXX-XXXX-XXXX-1881"));
        // Index 1 is the scanned card, after the seed at index 0.
        String added = savedCards().get(1);
        assertTrue(added, added.endsWith(":4012888888881881:12/2031"));

        // edit the seed card: the saved number is masked, so it is typed again with a new expiry
        form = openForm(cards, cardRow(cards, 0), request);
        assertTrue(text(form), text(form).contains("12 Valencia St"));
        type(form, R.id.card_number, "4111111111111111");
        type(form, R.id.card_code, "123");
        ((Spinner) form.findViewById(R.id.expiration_month)).setSelection(11);
        ((Spinner) form.findViewById(R.id.expiration_year)).setSelection(13);
        // The assertion below ties month index 11 and year index 13 to 12/2030.
        submit(cards, form, request[0]);
        // The edit replaces the seed: its CARD1 entry is gone, and the saving message has left the
        // list.
        await("old card replaced", () -> !savedCards().toString().contains("CARD1:") && !text(cards).contains("Saving card"));
        assertEquals(2, savedCards().size());
        // The replacement comes after the scanned card, so row 0 in the next step is the scanned
        // card.
        assertTrue(savedCards().toString(), savedCards().get(1).endsWith(":4111111111111111:12/2030"));

        // delete the scanned card after confirming
        cardRow(cards, 0).findViewById(R.id.remove).performClick();
        // The positive button of the latest alert dialog confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("card deleted", () -> !text(cards).contains("XXXX-XXXX-XXXX-1881"));
        assertEquals(1, savedCards().size());
        assertTrue(text(cards), text(cards).contains("XXXX-XXXX-XXXX-1111"));
    }

    @Test
    public void orderHistoryOpensOrderDetail() {
        signIn("ada@example.com", "secret12");
        OrderHistoryActivity history = open("com.calvafen://orderhistory");
        // The list loads in the background, so it is awaited before a row is tapped.
        await("orders listed", () -> text(history).contains("Order #O1000"));
        assertTrue(text(history), text(history).contains("SHIPPED"));

        ViewGroup list = history.findViewById(R.id.list);
        list.getChildAt(0).performClick();
        OrderDetailActivity detail = start(nextStarted(history));
        await("order detail", () -> text(detail).contains("Leather Belt"));
        String shown = text(detail);
        System.out.println(shown);
        // The detail screen carries the order number, status, both items, the shipping address,
        // the card's last four digits and the total.
        for (String expected : new String[] {"#O1000", "SHIPPED", "Canvas Sneakers", "12 Valencia St", "Card ending in 1111", "$104.00"}) {
            assertTrue(shown, shown.contains(expected));
        }
    }

    @Test
    public void cardFormAndBackendRejectBadCards() {
        signIn("ada@example.com", "secret12");
        ManageCardsActivity cards = open("com.calvafen://paymentoptions");
        Intent[] request = new Intent[1];
        PaymentCardActivity form = openForm(cards, cards.findViewById(R.id.add_card_button), request);
        fillBilling(form);
        // Each row holds a number, a security code and the expected message; the expiry stays
        // unset until after the loop, so rows whose number and code pass stop at the expiry
        // message.
        Object[][] cases = {
                {"4111 1111", "", R.string.ui_invalid_number},
                {"4111111111111112", "", R.string.ui_invalid_cvv},
                {"4111111111111112", "12", R.string.ui_invalid_cvv},
                {"30569309025904", "123", R.string.ui_invalid_exp},
                {"4111111111111112", "123", R.string.ui_invalid_exp},
        };
        for (Object[] c : cases) {
            type(form, R.id.card_number, (String) c[0]);
            type(form, R.id.card_code, (String) c[1]);
            form.findViewById(R.id.select_button).performClick();
            // Compared with the form's own string resource, so the check follows the resource
            // text.
            assertEquals(form.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
            assertTrue(!form.isFinishing());
        }
        // the app lets a number through that fails the check digit; the backend refuses it
        ((Spinner) form.findViewById(R.id.expiration_month)).setSelection(11);
        ((Spinner) form.findViewById(R.id.expiration_year)).setSelection(13);
        // The last row's number and code are still in the form; with an expiry now set, the form
        // accepts them and finishes, leaving the refusal to the backend.
        submit(cards, form, request[0]);
        await("backend refusal", () -> "The card number is not valid".equals(ShadowToast.getTextOfLatestToast()));
        // The refused card is neither saved nor listed, so only the seed remains.
        assertEquals(1, savedCards().size());
        assertEquals(1, ((ViewGroup) cards.findViewById(R.id.card_list)).getChildCount());
    }

    @Test
    public void myClosetShowsPastPurchases() {
        signIn("ada@example.com", "secret12");
        MyClosetActivity closet = open("com.calvafen://mycloset");
        await("closet", () -> text(closet).contains("Leather Belt"));
        assertTrue(text(closet), text(closet).contains("Canvas Sneakers"));

        // a customer with no purchases gets an empty closet that finishes loading
        signIn("hal@example.com", "secret56");
        MyClosetActivity empty = open("com.calvafen://mycloset");
        // The progress indicator going away shows that the empty load finished.
        await("empty closet loaded", () -> !empty.getProgressShowing());
        // The products area holds no text at all.
        assertEquals("", screenText(empty.findViewById(R.id.products_area)));
    }
}
