/*
 * Drives the account screens through Robolectric against the test backend: sign-in from the drawer
 * and from the signin deep link, password reset, field checks, session expiry, sign-up, Facebook
 * login and sign-out. Each test types into real views, clicks buttons and waits on toasts, dialogs
 * or a finishing screen. It then checks the backend's recorded requests and the static state that
 * SessionManager, AccountApi and the sign-in screen's preferences expose. That state outlives a
 * single test, so reset() runs after each one to clear the Facebook token and the config manager
 * singleton. The helpers signIn, signedIn and awaitToast hold the steps several tests share.
 */
package com.calvafen.mobile.consumer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mobile.consumer.AppTestBase;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.woodcraft.android.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class AccountJobsTest extends AppTestBase {

    /**
     * Clears the current Facebook token, so a token set in facebookSignInConnectsCustomer cannot
     * sign a later test in.
     */
    @After
    public void reset() throws Exception {
        AccessToken.setCurrentAccessToken(null);
        // The next test starts like a new process, without this test's config variant loaded.
        Field instance = MobileConfigManager.class.getDeclaredField("instance");
        // The field is private and static, so it is made accessible and set with a null target.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Returns the drawer's text. Tests look in it for the greeting or the "Sign in" entry to tell
     * whether a user is signed in.
     */
    private static String drawer(MainActivity main) {
        return screenText(main.findViewById(R.id.left_drawer));
    }

    /**
     * Only fills both fields and clicks; it does not wait. Each caller then waits for a toast or
     * for the screen to finish.
     */
    private static void signIn(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.sign_in).performClick();
    }

    /**
     * Compares only the latest toast, so it passes at once if that toast already has this text.
     * Callers therefore expect a different text each time.
     */
    private static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in through the signin link; the main screen opened afterwards. */
    private static MainActivity signedIn() {
        // Opens the sign-in screen through its deep link and signs in as the backend's fixture
        // customer.
        MerchantSignInActivity screen = open("com.calvafen://signin");
        signIn(screen, "ada@example.com", "secret12");
        await("signed in", screen::isFinishing);
        // Returns a newly started main screen, so the caller's drawer checks run on a screen
        // created after sign-in.
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @Test
    public void signInFromDrawer() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.left_drawer), "Sign in");
        // The drawer click only records an intent; start() turns the recorded intent into the
        // running sign-in screen.
        MerchantSignInActivity screen = start(nextStarted(main));
        signIn(screen, "ada@example.com", "secret12");
        await("signed in", screen::isFinishing);
        // The sign-in screen must have set result code 1 before finishing.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(SessionManager.isLoggedIn());
        assertEquals("C1001", AccountApi.getCustomerId().get());
        // The email is kept for the next sign-in; the password is stored nowhere.
        Field kept = MerchantSignInActivity.class.getDeclaredField("preferences");
        kept.setAccessible(true);
        SharedPreferences preferences = (SharedPreferences) kept.get(null);
        assertEquals("ada@example.com", preferences.getString("LoginEmail", null));
        // No stored preference value may equal the password that was typed.
        assertFalse(preferences.getAll().containsValue("secret12"));
        // The drawer is checked on a newly started main screen, not on the one that opened the
        // sign-in screen.
        MainActivity again = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The drawer text is passed as the failure message, so a failed check shows what the
        // drawer held.
        assertTrue(drawer(again), drawer(again).contains("Hi Ada"));
        assertFalse(drawer(again), drawer(again).contains("Sign in"));
    }

    @Test
    public void forgotPasswordReachesBackend() {
        MerchantSignInActivity screen = open("com.calvafen://signin");
        ((EditText) screen.findViewById(R.id.email)).setText("ada@example.com");
        screen.findViewById(R.id.forgot_password).performClick();
        // The reset dialog's view is an EditText already filled with the email typed on the
        // screen.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ada@example.com", ((EditText) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Password reset email sent.");
        // Exactly one reset request has reached the backend, and it carries the typed email.
        assertEquals(1, backend.passwordResets().size());
        assertEquals("ada@example.com", backend.passwordResets().get(0).get("email").getAsString());

        // An invalid address is refused before any request.
        screen.findViewById(R.id.forgot_password).performClick();
        // A second click builds a new dialog, and getLatestAlertDialog now returns that one.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("not-an-email");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("The email address is not valid.");
        // The count is still 1, which shows the malformed address never produced a request.
        assertEquals(1, backend.passwordResets().size());
    }

    @Test
    public void signInRejectsEmptyFieldsAndWrongPassword() {
        MerchantSignInActivity screen = open("com.calvafen://signin");
        // The cases run in an order where each expected toast differs from the one before, so no
        // wait can pass on a stale toast.
        signIn(screen, "", "secret12");
        awaitToast("Please enter your email address.");
        signIn(screen, "ada@example.com", "");
        awaitToast("Please enter your password.");
        signIn(screen, "ada.example.com", "secret12");
        awaitToast("The email address is not valid.");
        // Only this case reaches the backend: the fields are well formed, but the password does
        // not match.
        signIn(screen, "ada@example.com", "wrong-one");
        awaitToast("Invalid email or password.");
        // After all four failures the screen stays open and no session exists.
        assertFalse(screen.isFinishing());
        assertFalse(SessionManager.isLoggedIn());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() {
        // Session lifetime of 60 seconds, which the looper clock passes further down.
        backend.setSessionLifetimeSeconds(60);
        signedIn();
        // The backend ends the session: the order history shows its answer.
        backend.expireSessions();
        open("com.calvafen://orderhistory");
        awaitToast("Your session has expired. Please sign in again.");

        // The app's own clock passes the session lifetime: a page that needs the login asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(SessionManager.isSessionExpired());
        ShadowToast.reset();
        // Uri.encode makes the product page URL a single path segment of the url link.
        // shouldSendLoginCookies marks the page as needing the login.
        Activity web = open("com.calvafen://url/" + Uri.encode(backend.baseUrl() + "p/P101") + "?shouldSendLoginCookies=true");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please sign in again.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the expiry dialog starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(web).getComponent().getClassName());
    }

    @Test
    public void signUpCreatesCustomer() {
        MerchantSignInActivity signIn = open("com.calvafen://signin");
        signIn.findViewById(R.id.sign_up).performClick();
        MerchantSignUpActivity screen = start(nextStarted(signIn));
        View form = screen.findViewById(R.id.dynamic_signup_layout);
        // Each pair is a field hint and the text typed into that field.
        String[][] values = {{"First name", "Edsger"}, {"Last name", "Dijkstra"}, {"E-mail", "edsger@example.com"},
                {"Password", "cobol59"}};
        TextView button = screen.findViewById(R.id.sign_up);
        assertEquals("CREATE ACCOUNT", button.getText().toString());

        // A required field left empty sends nothing.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        for (String[] v : values) {
            // Fields are found by their hint text, because the form's EditTexts are built at run
            // time inside dynamic_signup_layout.
            hinted(form, v[0]).setText(v[1]);
        }
        button.performClick();
        await("signed up", screen::isFinishing);
        JsonObject customer = backend.customer("edsger@example.com");
        assertNotNull(customer);
        assertEquals("Dijkstra", customer.get("lastName").getAsString());
        // The backend's new customer record holds the password exactly as typed.
        assertEquals("cobol59", customer.get("password").getAsString());
        assertTrue(SessionManager.isLoggedIn());
        // The app's customer id is the one the backend gave the new customer.
        assertEquals(customer.get("customerId").getAsString(), AccountApi.getCustomerId().get());

        // A layout that names no button text gets the app's own label.
        useConfigToken("plainsignup");
        MerchantSignUpActivity plain = open("com.calvafen://signup");
        assertEquals("Continue", ((TextView) plain.findViewById(R.id.sign_up)).getText().toString());
    }

    @Test
    public void signUpWithTakenEmailShowsBackendError() {
        // The email used here belongs to the backend's existing fixture customer.
        MerchantSignUpActivity screen = open("com.calvafen://signup");
        View form = screen.findViewById(R.id.dynamic_signup_layout);
        hinted(form, "First name").setText("Ada");
        hinted(form, "Last name").setText("Lovelace");
        hinted(form, "E-mail").setText("ada@example.com");
        hinted(form, "Password").setText("another1");
        screen.findViewById(R.id.sign_up).performClick();
        awaitToast("An account with this e-mail already exists");
        assertFalse(screen.isFinishing());
        assertFalse(SessionManager.isLoggedIn());
    }

    /**
     * Searches every EditText under view for an exact hint match. String.valueOf turns a missing
     * hint into the text "null" instead of failing. findFirst().get() throws
     * NoSuchElementException when no field matches.
     */
    private static EditText hinted(View view, String hint) {
        return all(view, EditText.class).stream().filter(field -> hint.equals(String.valueOf(field.getHint()))).findFirst().get();
    }

    @Test
    public void facebookSignInConnectsCustomer() {
        // While signed out, a page that needs login cookies shows the sign-in prompt before
        // loading.
        Activity web = open("com.calvafen://url/" + Uri.encode(backend.baseUrl() + "p/P101") + "?shouldSendLoginCookies=true");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please sign in to continue.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = start(nextStarted(web));

        // No Facebook token: no login.
        login.findViewById(R.id.facebook_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertTrue(backend.socialConnects().isEmpty());

        // The token's user id "FB42" is what the backend must then receive as FacebookID.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "FB42"));
        login.findViewById(R.id.facebook_sign_in).performClick();
        await("customer connected", () -> !backend.socialConnects().isEmpty());
        assertEquals("FB42", backend.socialConnects().get(0).get("FacebookID").getAsString());
        // The request also carries the merchant id "CALVAFEN".
        assertEquals("CALVAFEN", backend.socialConnects().get(0).get("MerchantID").getAsString());
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
        // After the connect, the app's session id is the Facebook user id.
        assertEquals("FB42", AccountApi.getSessionId().get());
    }

    @Test
    public void signOutFromDrawerAndLink() {
        MainActivity main = signedIn();
        // Once signed in, the drawer shows the greeting instead of "Sign in", and the greeting
        // opens the account menu.
        click(main.findViewById(R.id.left_drawer), "Hi Ada");
        Activity menu = start(nextStarted(main));
        click(menu.getWindow().getDecorView(), "Sign out");
        // "Sign out" starts a LoginActivity that signs out, shows a toast and finishes at once.
        LoginActivity out = start(nextStarted(menu));
        assertTrue(out.isFinishing());
        assertEquals("You have signed out.", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionManager.getToken().isPresent());
        assertFalse(AccountApi.getSessionId().isPresent());
        // A newly started main screen shows "Sign in" again and no greeting.
        MainActivity again = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(drawer(again), drawer(again).contains("Sign in"));
        assertFalse(drawer(again), drawer(again).contains("Hi Ada"));

        // The second half checks that the signout deep link gives the same result as the menu
        // entry.
        signedIn();
        LoginActivity link = open("com.calvafen://signout");
        assertTrue(link.isFinishing());
        assertFalse(SessionManager.getToken().isPresent());
    }
}
