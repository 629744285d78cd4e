/*
 * Signs a user in through Facebook from a login dialog and sends the resulting profile to the
 * backend. showLoginDialog builds the dialog, and its sign-in button starts a Graph /me request
 * and swaps the dialog to a progress view. When a profile arrives, registerFacebookUser sets the
 * cart id and refreshes the wishlist from the Facebook id, posts the profile to customer-connect,
 * then dismisses the dialog and runs the stored callback. showLoginDialogFromActivity reuses the
 * same dialog but opens LoginActivity instead. The dialog and the callback sit in static fields
 * shared by all calls, so only the most recently shown dialog is tracked.
 */
package com.calvafen.mobile.consumer.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.login.FacebookProfile;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.calvafen.mobile.consumer.util.InstallationManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.wishlist.WishlistManager;
import com.woodcraft.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {
    private final static CalvaFenLogger log = new CalvaFenLogger(FacebookLoginHelper
            .class);
    /**
     * The dialog currently tracked. A new show replaces it, and it becomes null when that same
     * dialog is dismissed.
     */
    private static Dialog loginDialog;
    /**
     * Set only when a /me response carries a profile object, then read by registerFacebookUser.
     */
    private static volatile CompletionCallback loginCallback;

    private FacebookLoginHelper() {}

    /**
     * Requests profile information for the user
     * @param accessToken the Facebook access token
     * @param callback The listener to execute upon completing within this context
     */
    public static void requestFacebookProfile(AccessToken accessToken,
            final CompletionCallback callback) {
        final GraphRequest request = GraphRequest.newMeRequest(accessToken, new
                GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject object,
                                    GraphResponse response) {
                log.debug("Got response for Facebook /me request");
                // A null object means the /me request failed: the dialog is dismissed, and the
                // callback is neither stored nor run.
                if (object == null) {
                    log.debug("Facebook /me request failed");
                    if (loginDialog != null) {
                        loginDialog.dismiss();
                    }
                    return;
                }
                // Stored before registration because registerFacebookUser reads the callback from
                // this field rather than taking it as a parameter.
                loginCallback = callback;
                registerFacebookUser(object);
            }
        });
        Bundle parametersBundle = new Bundle();
        // Limits the /me response to these fields, and FacebookProfile.fromJson parses the
        // returned object.
        parametersBundle.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parametersBundle);
        log.debug("Starting Facebook /me request");
        request.executeAsync();
    }

    /**
     * Sends the requested Facebook profile to the customer-connect endpoint
     * @param object the Facebook /me response
     */
    private static void registerFacebookUser(JSONObject object) {
        try {
            FacebookProfile profile = FacebookProfile.fromJson(object);
            JSONObject requestParams = profile.getJson();

            // When a Facebook id is present, the cart id is set to it and the wishlist is
            // refreshed for it before the backend post; without one, both steps are skipped.
            if (profile.getOptionalFacebookId().isPresent()) {
                AccountApi.setCartId(profile.getOptionalFacebookId().get());
                WishlistManager.getInstance().refresh(profile.getOptionalFacebookId().get(), null);
            }

            log.info("Sending data");

            requestParams.put("MerchantID", AppConfig.getMerchantId());
            InstallationManager installationManager = new InstallationManager(CalvaFenApplication.getInstance());
            // The installation id is added only when it is not null.
            if (installationManager.getInstallationId() != null) {
                requestParams.put("InstallationID", installationManager.getInstallationId());
            }
            ApiClient.postJson("customer-connect", requestParams, "customer", null);

        } catch (JSONException e) {
            // A JSON error is logged, and the finally block below still runs.
            log.fatal("Failed to add JSON parameters", e);
        } finally {
            // Runs on success and on JSON failure alike: in both cases the dialog closes, the
            // stored callback runs and the logged-in toast is shown.
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
            if (loginCallback != null) {
                loginCallback.onComplete();
            }
            ToastUtils.showMessage("Logged in through Facebook");
        }
    }

    /**
     * Shows a Facebook login dialog for the user to sign in
     * @param context
     * @param callback The listener to execute upon completing within this callback
     */
    public static void showLoginDialog(Context context,
            final CompletionCallback callback) {
        // Replaces any previously tracked dialog. setupLoginDialog reads the static field, so it
        // must be assigned first.
        loginDialog = new Dialog(context);
        setupLoginDialog();
        View loginButton = loginDialog.findViewById(R.id.sign_in);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts first. The content view then switches to the full-screen
                // progress layout, which removes the sign-in and cancel buttons from view.
                requestFacebookProfile(AccessToken.getCurrentAccessToken(), callback);
                //Reset the contentView to hide the sign in button while the request finishes
                loginDialog.setContentView(R.layout.progress_full_screen);
                loginDialog.findViewById(R.id.full_screen_progress_layout)
                        .setVisibility(View.VISIBLE);
            }
        });

        loginDialog.show();
    }

    /**
     * Shows the login dialog; signing in opens LoginActivity
     * @param activity
     */
    public static void showLoginDialogFromActivity(final Activity activity) {
        // Same dialog setup, but sign-in starts LoginActivity with request code 1, and this dialog
        // is not dismissed by the click.
        loginDialog = new Dialog(activity);
        setupLoginDialog();
        View loginButton = loginDialog.findViewById(R.id.sign_in);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(LoginActivity.newIntent(activity, true),
                        1);
            }
        });

        loginDialog.show();
    }

    /**
     * Sets up the layout of the login dialog
     */
    private static void setupLoginDialog() {
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(R.layout.must_log_in);
        // Captured so the dismiss listener clears the field only while it still points to this
        // dialog. Dismissing an older dialog after a newer one was shown leaves the newer one
        // tracked.
        final Dialog dialog = loginDialog;
        loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (loginDialog == dialog) {
                    loginDialog = null;
                }
            }
        });
        loginDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        // Dismisses whichever dialog the static field holds at click time.
        loginDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
    }
}
