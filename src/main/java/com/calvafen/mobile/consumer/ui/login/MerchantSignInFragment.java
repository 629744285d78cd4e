/*
 * Shows the merchant email-and-password sign-in form, checks the input on the device and sends a
 * login request. Two boolean resources decide whether the optional sign-up and password-reset
 * paths are shown. onCreateView inflates a shared sign-in layout, hides its checkout and
 * fingerprint parts, and passes the host activity to bindListeners, which wires the buttons and
 * pre-fills the email from the default preferences. A sign-in attempt goes through attemptSignIn,
 * then signIn, then requestLogin. Every callback that ends a request hides the progress indicator
 * that signIn shows, and a successful login saves the email under the same "LoginEmail" key that
 * bindListeners reads.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.callback.LoginCallback;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseActivity;
import com.calvafen.mobile.consumer.ui.base.AbstractBaseFragment;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.calvafen.mobile.consumer.analytics.AnalyticsHelper;
import com.woodcraft.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSignInFragment extends AbstractBaseFragment {

    private static final CalvaFenLogger log = new CalvaFenLogger(MerchantSignInFragment.class);

    /**
     * Static, so all instances share it; each fragment takes its own editor from it, and that
     * editor is only applied in the login success callback.
     */
    private static SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
    private SharedPreferences.Editor prefsEditor = preferences.edit();
    private AnalyticsHelper tracker;
    private View rootView;
    private View fingerprintFrame;
    private View emailFrame;
    private View signInButton;
    private EditText passwordInput;
    private EditText emailInput;
    private View signUpButton;
    private View forgotPasswordButton;
    private String loginRequestId;
    /**
     * Set in onAttach and again in onCreateView; onCreateView casts it to AbstractBaseActivity, so
     * the fragment must be hosted by one.
     */
    private Activity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the sign-in layout for this fragment

        log.info("Creating view");
        rootView = inflater.inflate(R.layout.activity_login_merchant_sign_in, container, false);
        fingerprintFrame = rootView.findViewById(R.id.fingerprint_frame);
        emailFrame = rootView.findViewById(R.id.email_frame);
        passwordInput = (EditText) rootView.findViewById(R.id.password);
        emailInput = (EditText) rootView.findViewById(R.id.email);
        signInButton = rootView.findViewById(R.id.sign_in);
        signUpButton = rootView.findViewById(R.id.sign_up);
        forgotPasswordButton = rootView.findViewById(R.id.forgot_password);

        // The inflated layout also holds checkout, fingerprint, cancel and guest-checkout
        // controls, and this merchant screen hides all of them.
        rootView.findViewById(R.id.checkout_options_section).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_fingerprint).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        rootView.findViewById(R.id.guest_checkout).setVisibility(View.GONE);
        rootView.findViewById(R.id.checkout_options_section).setVisibility(View.GONE);

        hostActivity = getActivity();
        tracker = CalvaFenApplication.getInstance().getAdobeTracker();

        // The cast throws ClassCastException for any other kind of host; the listeners keep this
        // activity for toasts, dialogs and hiding the keyboard.
        bindListeners((AbstractBaseActivity) hostActivity);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected CalvaFenLogger getLogger() {
        return log;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends sign-in from both the button and the keyboard's Done action, pre-fills the email, sets
     * the focus, then attaches or hides the sign-up and forgot-password buttons according to their
     * boolean resources.
     */
    protected void bindListeners(final AbstractBaseActivity activity) {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn(activity);
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn(activity);
                }
                // Returning false leaves the Done action unconsumed, so the system's default
                // handling still runs after the sign-in attempt.
                return false;
            }
        });

        emailInput.setText(CalvaFenApplication.getDefaultPreferences().getString("LoginEmail", ""));
        // When no email was saved, focus goes to the empty email field; when one was restored,
        // focus skips ahead to the password.
        if (emailInput.getText().length() == 0) {
            emailInput.requestFocus();
        } else {
            passwordInput.requestFocus();
        }

        // the signup feature is controlled by the flag R.bool.hasMerchantSignUp
        if (activity.getResources().getBoolean(R.bool.hasMerchantSignUp)) {
            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSignUp(activity);
                }
            });
        } else {
            signUpButton.setVisibility(View.GONE);
        }

        // the forgot password feature is controlled by the flag R.bool.hasMerchantForgotPassword
        if (activity.getResources().getBoolean(R.bool.hasMerchantForgotPassword)) {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openForgotPassword(activity);
                }
            });
        } else {
            forgotPasswordButton.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty forgot_password_url resource wins and is opened in WebViewActivity. Only when it
     * is empty does an email dialog appear, and its positive button validates the address before
     * sending the reset request.
     */
    protected void openForgotPassword(final AbstractBaseActivity activity) {

        String forgotPasswordUrl = getResources().getString(R.string.forgot_password_url);
        if (forgotPasswordUrl != null && !forgotPasswordUrl.isEmpty()) {
            startActivity(WebViewActivity.createIntentForUrl(activity, forgotPasswordUrl));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.ui_login_merchant_sign_in_forgot_password_dlg_title);
            builder.setMessage(R.string.ui_login_merchant_sign_in_forgot_password_dlg);

            final EditText dialogEmailInput = new EditText(activity);
            dialogEmailInput.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));


            // Pre-fills the dialog with the form's current email, so the user need not retype it;
            // edits made in the dialog are not copied back to the form.
            dialogEmailInput.setText(emailInput.getText());
            builder.setView(dialogEmailInput);

            builder.setNegativeButton(R.string.ui_login_merchant_sign_in_forgot_password_dlg_neg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(R.string.ui_login_merchant_sign_in_forgot_password_dlg_pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An invalid address only shows a toast, and the dialog still closes, because
                    // a positive button click dismisses an AlertDialog.
                    if (!AppConfig.isValidEmail(dialogEmailInput.getText())) {
                        ToastUtils.showMessageRes(R.string.ui_invalid_email);
                    } else {
                        sendPasswordReset(activity, dialogEmailInput.getText().toString());
                    }
                }
            });
            builder.show();
        }
    }

    /*
     Send out the password reset request.
     */
    private void sendPasswordReset(final AbstractBaseActivity activity, String email) {
        // The request body pairs the configured merchant ID with the entered email. If the JSON
        // cannot be built, a generic error is shown and nothing is posted.
        JSONObject params = new JSONObject();

        try {
            params.put("MerchantID", AppConfig.getMerchantId());
            params.put("Email", email);
        } catch (JSONException jsonException) {
            log.error("Problem adding json", jsonException);
            ToastUtils.showGenericErrorIn(activity);
            return;
        }
        // Success shows the same confirmation toast whatever the response holds; failures go to a
        // default ApiErrorListener2.
        ApiClient.postJson("forgotpassword", params, "v1/customer/forgot", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                showSentMessage((JSONObject) response);
            }

            public void showSentMessage(JSONObject response) {
                Toast.makeText(activity, R.string.ui_login_merchant_sign_in_forgot_password_sent_msg, Toast.LENGTH_SHORT).show();
            }
        }, new ApiErrorListener2());
    }


    private void openSignUp(Activity activity) {
        Intent intent = new Intent(activity, MerchantSignUpActivity.class);
        startActivity(intent);
    }

    /**
     * The checks run in order: empty email, empty password, then email format. Only the first
     * failing rule's message appears; for example, with both fields empty the user sees just the
     * empty-email toast.
     */
    private void attemptSignIn(AbstractBaseActivity activity) {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (email == null || email.isEmpty()) {
            ToastUtils.showMessageRes(R.string.ui_empty_email);
        } else if (password == null || password.isEmpty()) {
            ToastUtils.showMessageRes(R.string.ui_empty_password);
        } else if (!AppConfig.isValidEmail(emailInput.getText())) {
            ToastUtils.showMessageRes(R.string.ui_invalid_email);
        } else {
            // Only input that passes all three checks hides the keyboard and reaches the network.
            activity.hideSoftInput();
            signIn(activity, email, password);
        }
    }

    /**
     * The request is queued before showProgress runs. The success, invalid-login, API-error and
     * generic-error callbacks each call hideProgress, so every outcome here clears the indicator.
     */
    private void signIn(final AbstractBaseActivity activity, final String email, final String password) {
        requestLogin(activity, email, password, new LoginCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                // Saving the email lets bindListeners pre-fill it next time; any stored
                // "LoginPassword" entry is removed, and apply writes both changes asynchronously.
                prefsEditor.putString("LoginEmail", emailInput.getText().toString());
                prefsEditor.remove("LoginPassword");
                prefsEditor.apply();
            }

            @Override
            public void onInvalidLogin() {
                // Rejected credentials show a fixed message, while server failures in requestLogin
                // show the API's own error text.
                Toast.makeText(activity, R.string.ui_login_merchant_sign_in_invalid_login_err, Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        });

        showProgress();
    }

    /**
     * Transport and server failures are handled here rather than in LoginCallback: an ApiError
     * shows its message, any other failure shows the generic error, and both clear the progress
     * indicator.
     */
    private void requestLogin(AbstractBaseActivity activity, String email, String password, LoginCallback callback) {
        loginRequestId = AccountApi.loginMerchant(activity, email, password, callback, new ApiErrorListener2() {
            @Override
            protected void onApiError(ApiError apiError) {
                ToastUtils.showMessage(apiError.getErrorMessage());
                hideProgress();
            }

            @Override
            protected void onGenericError() {
                ToastUtils.showGenericError();
                hideProgress();
            }
        });
    }
}
