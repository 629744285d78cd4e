/*
 * Drives the signed-in address book through its screens against the test backend. The list screen
 * opens the address form, the form verifies the address with the backend and finishes with a
 * result, and deliver hands that result back to the list, which then saves it. Checks read both
 * the saved addresses in the backend customer record and the list's on-screen text. One form
 * covers validation, refusal of an unknown postal code and the corrected-address dialog, and it
 * stays open until an address passes.
 */
package com.calvafen.mobile.consumer.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvafen.mobile.consumer.AppTestBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.woodcraft.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressJobsTest extends AppTestBase {
    private static ManageAddressesActivity signedInAddresses() {
        // This customer's book starts with one address, 12 Valencia St, so each test begins from a
        // list of one.
        signIn("ada@example.com", "secret12");
        return open("com.calvafen://shippingoptions");
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fills every field, so a blank argument leaves just that field empty, and the form's field
     * check names it.
     */
    private static void fill(AddressActivity form, String street, String city, String state, String zip) {
        type(form, R.id.first_name, "Ada");
        type(form, R.id.last_name, "Lovelace");
        type(form, R.id.street_address, street);
        type(form, R.id.city, city);
        type(form, R.id.state, state);
        type(form, R.id.zip_code, zip);
        type(form, R.id.country, "US");
        type(form, R.id.phone, "4155550199");
    }

    /** Hands the form's own result back to the list, as the system does when the form finishes. */
    private static void deliver(ManageAddressesActivity list, Intent started, AddressActivity form) {
        // Robolectric does not return a finished activity's result on its own, so the list gets it
        // here, before it saves anything.
        shadowOf(list).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    private JsonArray addresses() {
        return backend.customer("ada@example.com").getAsJsonArray("addresses");
    }

    @Test
    public void addEditAndDeleteAddresses() {
        ManageAddressesActivity list = signedInAddresses();
        // The seeded address is listed before anything changes; the screen text doubles as the
        // failure message.
        assertTrue(text(list), text(list).contains("12 Valencia St"));

        // add: the backend verifies the address as entered
        list.findViewById(R.id.add_address_button).performClick();
        Intent add = nextStarted(list);
        AddressActivity form = start(add);
        fill(form, "500 Broadway", "New York", "New York", "10012");
        form.findViewById(R.id.select_button).performClick();
        // The form finishes only after the backend has verified the address, so this awaits that
        // round trip.
        await("address verified", form::isFinishing);
        deliver(list, add, form);
        await("address added", () -> addresses().size() == 2);
        JsonObject added = addresses().get(1).getAsJsonObject();
        // The state typed as "New York" is saved as "NY", so the saved address is the verified
        // one.
        assertEquals("NY", added.get("state").getAsString());
        await("list shows it", () -> text(list).contains("500 Broadway"));

        // edit: tap the row, change the street
        ViewGroup rows = list.findViewById(R.id.address_list);
        // Row 1 is the address just added, after the seed at row 0.
        rows.getChildAt(1).performClick();
        Intent edit = nextStarted(list);
        form = start(edit);
        assertEquals("500 Broadway", ((EditText) form.findViewById(R.id.street_address)).getText().toString());
        type(form, R.id.street_address, "600 Broadway");
        form.findViewById(R.id.select_button).performClick();
        await("edit verified", form::isFinishing);
        deliver(list, edit, form);
        await("address replaced", () -> addresses().size() == 2 && addresses().toString().contains("600 Broadway")
                && !addresses().toString().contains("500 Broadway"));
        await("list shows the edit", () -> text(list).contains("600 Broadway") && !text(list).contains("500 Broadway"));

        // delete: the row's delete button, confirmed
        rows.getChildAt(0).findViewById(R.id.delete_button).performClick();
        // The confirmation is the latest alert dialog, and its positive button performs the
        // delete.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("address deleted", () -> addresses().size() == 1);
        // The seed at row 0 was the one removed, so the edited address is the one left.
        assertEquals("600 Broadway", addresses().get(0).getAsJsonObject().get("addressLine1").getAsString());
        await("list shows one", () -> !text(list).contains("12 Valencia St"));

        // deleting the only address left empties the list
        rows.getChildAt(0).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend list reaches zero, and the awaited screen text then shows the list emptied
        // too.
        await("last address deleted", () -> addresses().size() == 0);
        await("list empty", () -> !text(list).contains("600 Broadway"));
    }

    @Test
    public void verifyCorrectsRefusesAndChecksFields() {
        ManageAddressesActivity list = signedInAddresses();
        list.findViewById(R.id.add_address_button).performClick();
        Intent add = nextStarted(list);
        AddressActivity form = start(add);

        // A missing field is named and nothing is sent.
        fill(form, "1 Market St", "", "CA", "94105");
        form.findViewById(R.id.select_button).performClick();
        assertEquals("Please enter City.", ShadowToast.getTextOfLatestToast());
        // The check stops the form locally, so it stays open and the same form is filled again
        // below.
        assertFalse(form.isFinishing());

        // A postal code the verifier does not know is refused.
        fill(form, "1 Market St", "San Francisco", "CA", "99999");
        form.findViewById(R.id.select_button).performClick();
        // The refusal comes back from the backend, so its toast is awaited.
        await("refused", () -> "Please enter a valid address".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        // A wrong city is corrected: the suggestion is preselected and confirmed.
        fill(form, "1 Market St", "Sf", "CA", "94105");
        form.findViewById(R.id.select_button).performClick();
        // The suggestion dialog shows only once the backend has answered.
        await("suggestion", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(screenText(dialog.getWindow().getDecorView()).contains("San Francisco, CA 94105"));
        dialog.findViewById(R.id.confirm_button).performClick();
        // Confirming the suggestion finishes the form at once, without another round trip.
        assertTrue(form.isFinishing());
        deliver(list, add, form);
        await("corrected address added", () -> addresses().size() == 2);
        // The saved city is the suggestion's, not the "Sf" that was typed.
        assertEquals("San Francisco", addresses().get(1).getAsJsonObject().get("city").getAsString());
    }
}
