package com.calvafen.mobile.consumer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mobile.consumer.account.DevSettings;
import com.calvafen.mobile.consumer.bus.BusProvider;
import com.calvafen.mobile.consumer.account.GcmRegistration;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.ui.misc.MainActivity;
import com.calvafen.mobile.consumer.ui.misc.WaitForMobileConfigActivity;
import com.calvafen.stubs.backend.BackendServer;
import com.woodcraft.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as it joins itself under Robolectric, pointed at the backend stand-in through the
 * developer setting for a custom backend URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws ReflectiveOperationException {
        // Screens of earlier tests are never paused, so they would stay on the event bus; a new
        // process starts with an empty bus.
        java.lang.reflect.Field bus = BusProvider.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(null, null);
        backend = BackendServer.start();
        DevSettings.Environment.setCustomUrl(backend.baseUrl());
        // The Application registered the device in the background before the URL above was set
        // (orders need the installation id it keeps); if that went elsewhere, it runs again here.
        long settle = System.currentTimeMillis() + 2000;
        while (installationId() == null && System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        if (installationId() == null) {
            GcmRegistration.registerInBackground();
            await("device registration", () -> installationId() != null);
        }
    }

    private static String installationId() {
        return CalvaFenApplication.getInstance().getInstallationId();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity that the given one started, waited for. */
    public static Intent nextStarted(Activity from) {
        Intent[] found = new Intent[1];
        await("an activity started by " + from.getClass().getSimpleName(), () -> {
            found[0] = shadowOf(from).getNextStartedActivity();
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts an activity from an intent the app built, and runs it to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher: loads the mobile config and hands on to the main screen. */
    public static MainActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class);
        WaitForMobileConfigActivity wait = start(main);
        return start(nextStarted(wait));
    }

    /** Opens a com.calvafen:// link the way the system hands it to the app, through the launcher screen. */
    public static <T extends Activity> T open(String link) {
        WaitForMobileConfigActivity wait = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), WaitForMobileConfigActivity.class));
        return start(nextStarted(wait));
    }

    /** Signs in through the sign-in link's screen. */
    public static void signIn(String email, String password) {
        submitSignIn(open("com.calvafen://signin"), email, password);
    }

    /**
     * Signs in with the merchant account on the sign-in choice screen that a screen started for its
     * result; each screen's result goes back to the one that started it.
     */
    public static void signInThroughChoice(Activity from, Intent choice, String email, String password) {
        LoginActivity login = start(choice);
        login.findViewById(R.id.merchant_sign_in).performClick();
        Intent form = nextStarted(login);
        Activity signIn = start(form);
        submitSignIn(signIn, email, password);
        shadowOf(login).receiveResult(form, shadowOf(signIn).getResultCode(), null);
        shadowOf(from).receiveResult(choice, shadowOf(login).getResultCode(), null);
    }

    private static void submitSignIn(Activity form, String email, String password) {
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.sign_in).performClick();
        await("signed in", form::isFinishing);
    }

    /** Loads the mobile config variant of a developer token, as the developer settings screen does. */
    public static <T extends Activity> T useConfigToken(String token) {
        DevSettings.saveDevSettings(false, token);
        return start(nextStarted(start(WaitForMobileConfigActivity.createResetIntent(RuntimeEnvironment.getApplication()))));
    }

    /**
     * Opens a product page by its link and waits for its variant selectors; until they show, adding
     * to the cart only says the product is still loading.
     */
    public static Activity productPage(String productId) {
        Activity pdp = open("com.calvafen://product/" + productId);
        await("product variants", () -> !screenText(pdp.findViewById(R.id.variant_parameter_area)).isEmpty());
        return pdp;
    }

    /** The shown text view whose trimmed text is exactly this, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every view of this type in the tree, in layout order. */
    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Clicks the nearest clickable view around the text view that shows exactly this text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in:\n" + screenText(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** All text the view tree shows, one line per text view. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
