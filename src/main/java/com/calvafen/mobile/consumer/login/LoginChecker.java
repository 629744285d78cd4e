package com.calvafen.mobile.consumer.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.woodcraft.android.R;

/**
 * Static helper class that uses {@link SessionManager}.
 * <p/>
 * Used to ensure the user is logged in before allowing them to access certain, ie.
 * personalized, portions of the app. If not, the user is shown an {@link AlertDialog} offering to
 * open the {@link LoginActivity} or to cancel. A request code can be given to start the
 * {@link LoginActivity} for a result.
 * <p/>
 * Typical usage:
 * <pre class="prettyprint">
 * // in onOptionsItemSelected or similar
 * case R.id.action_xyz:
 * if (!LoginChecker.requireLogin(this)) {
 * doStuff();
 * }
 * </pre>
 */
public class LoginChecker {

    private static LoginChecker instance = null;
    private static final CalvaFenLogger log = new CalvaFenLogger(LoginChecker.class);

    /**
     * All other members are static; the instance holds no state.
     */
    public static synchronized LoginChecker getInstance() {
        if (instance == null) {
            instance = new LoginChecker();
        }
        return instance;
    }

    /**
     * Shows a login dialog to the user if they are not logged in.
     *
     * @param activity    The current Activity.
     * @param onCancelRun the code to run if the user clicks the NEGATIVE button
     * @param requestCode If non-null, the login screen is started for a result with this code.
     * @return true if the dialog was shown, false if the user is logged in
     */
    public static boolean showLoginPromptIfNeeded(final Activity activity,
            final Runnable onCancelRun, final Integer requestCode) {
        // True means the caller must stop: the dialog is shown and any login happens later.
        boolean result = true;

        if (!SessionManager.isLoggedIn()) {
            // Expired and never-logged-in users get the same dialog with different messages.
            if (SessionManager.isSessionExpired()) {
                showLoginDialog(activity, R.string.ui_login_check_login_dlg_expired, onCancelRun,
                        requestCode);
            } else {
                showLoginDialog(activity, R.string.ui_login_check_login_dlg_no_login, onCancelRun,
                        requestCode);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds and shows a login dialog from a message resource id and an onCancelRun.
     *
     * @param activity    The activity this dialog is created in.
     * @param messageId   The resource id of the message to display
     * @param onCancelRun The action to perform from the NEGATIVE button. Can be null.
     * @param requestCode If non-null, the login screen is started for a result with this code.
     */
    private static void showLoginDialog(final Activity activity, final int messageId,
            final Runnable onCancelRun, final Integer requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.ui_login_check_login_dlg_pos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Without a request code no result comes back; with one, the outcome
                        // arrives in the activity's onActivityResult.
                        if (requestCode == null) {
                            activity.startActivity(
                                    LoginActivity.newIntent(activity, true));
                        } else {
                            activity.startActivityForResult(
                                    LoginActivity.newIntent(activity, true), requestCode);
                        }
                    }
                });
        builder.setNegativeButton(R.string.ui_login_check_login_dlg_neg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The dialog closes either way; cancel only adds the optional callback.
                        if (onCancelRun != null) {
                            onCancelRun.run();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Shows a dialog that explains the user's session has expired.
     */
    public static void showExpiredLoginDialog(final Activity activity) {
        // Shows regardless of login state; cancelling only closes it.
        showLoginDialog(activity, R.string.ui_login_check_login_dlg_expired, null /* onCancelAction */, null);
    }

    /* **************************
     * Standard Checks
     * **************************
     */

    /**
     * Requires the user to be logged in. If the user is logged in, no action is performed.
     * Otherwise, the user is prompted with a dialog as described in the class overview.
     *
     * @param activity The activity this dialog will be created from.
     * @return The result of {@link #showLoginPromptIfNeeded(Activity, Runnable, Integer)}
     */
    public static boolean requireLogin(final Activity activity) {
        return showLoginPromptIfNeeded(activity, null, null);
    }

    /**
     * Returns the current session's token, displaying a login dialog to the user if required.
     *
     * @param activity The activity this dialog will be created from.
     * @return null if the login dialog was shown. Otherwise, the token from
     * {@link SessionManager}.
     */
    public static String getSessionToken(final Activity activity) {
        // The token is read only when no dialog was shown, so a null return always means the
        // dialog is up.
        return requireLogin(activity) ? null : SessionManager.getToken().get();
    }

    /**
     * Cancels any current web service calls.
     *
     * @param tag used to identify the requests
     */
    public static void cancelRequests(final String tag) {
        // Same as ApiClient.cancelRequests; a null tag is ignored.
        if (tag != null) {
            ApiClient.getRequestQueue().cancelAll(tag);
        }
    }

}
