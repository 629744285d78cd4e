/*
 * Signs a merchant account in with email and password, then finishes with a result code the caller
 * reads. onCreate binds the views and wires the listeners. The sign-in button or the keyboard Done
 * action validates the input and sends it through AccountApi.loginMerchant, with a progress view
 * shown until a callback hides it. On success it saves the email in the default preferences so the
 * field is prefilled next time. Sign-up, forgot-password and guest-checkout controls are shown or
 * hidden by resource booleans and by the intent extras the static factory methods set.
 */
package com.calvafen.mobile.consumer.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.login.LoginChecker;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.ui.misc.WebViewActivity;
import com.calvafen.mobile.consumer.util.FontManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantSignInActivity extends AbstractLoginActivity {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(MerchantSignInActivity.class);
    private static Context appContext;
    private static final String EXTRA_SHOW_CHECKOUT_OPTS = qualify("showCheckoutOpts");
    private static final String EXTRA_LAUNCHED_FROM_MENU = qualify("launchedFromMenu");
    private static final String EXTRA_LAUNCHED_FOR_WISHLIST = qualify("launchedForWishlist");
    /**
     * Both fields are static and instance fields, so every instance writes through its own editor
     * to the same default preferences; LoginEmail and LoginFingerPrintFlag are the keys read or
     * written here.
     */
    private static SharedPreferences preferences = CalvaFenApplication.getDefaultPreferences();
    private SharedPreferences.Editor prefsEditor = preferences.edit();

    private EditText passwordField;
    private View signUpButton;
    private View forgotPasswordButton;
    private View guestCheckoutButton;
    private View checkoutOptionsSection;
    private View fingerprintButton;
    private View cancelButton;
    private View fingerprintFrame;
    private View emailFrame;
    /**
     * Tracks whether the password is shown as plain text; the touch handler flips it together with
     * the eye icon.
     */
    private boolean passwordVisible;
    /**
     * Holds the value loginMerchant returned for the latest login; onPause passes it to
     * LoginChecker.cancelRequests, and it is null if no login has been started.
     */
    private String loginRequest;
    private EditText emailField;
    private View signInButton;
    private boolean launchedFromSignUp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_merchant_sign_in);
        // Views must be bound before setUpListeners runs, because it dereferences every button and
        // field.
        bindViews();
        setUpListeners();
        appContext = getApplicationContext();
        setUpActionBar();
    }

    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getTitleResId());
        }
    }

    private void bindViews() {
        fingerprintFrame = findViewById(R.id.fingerprint_frame);
        emailFrame = findViewById(R.id.email_frame);
        passwordField = ((EditText)findViewById(R.id.password));
        emailField = ((EditText)findViewById(R.id.email));
        signInButton = findViewById(R.id.sign_in);
        signUpButton = findViewById(R.id.sign_up);
        forgotPasswordButton = findViewById(R.id.forgot_password);
        guestCheckoutButton = findViewById(R.id.guest_checkout);
        checkoutOptionsSection = findViewById(R.id.checkout_options_section);
        fingerprintButton = findViewById(R.id.tv_fingerprint);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    private void setUpListeners() {
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignIn();
            }
        });

        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableFingerprintLogin();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutFingerprint();
            }
        });

        //Code to hide and show password on tapping password field
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The right-hand drawable set here is also the tap target the touch listener measures.
        passwordField.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.hide_password_50, 0);
        passwordVisible = false;
        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An empty field never consumes the touch, so normal focus and cursor handling
                // still apply.
                if(passwordField.getText().toString().isEmpty()) {
                   return false;
                } else {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // Index 2 of getCompoundDrawables is the right drawable, so only an
                        // ACTION_UP inside it toggles visibility. For example, with a field 600 px
                        // wide and an icon 50 px wide, a release at x >= 550 toggles and returns
                        // true; anywhere else returns false.
                        if(event.getX() >= (passwordField.getWidth() - passwordField.getCompoundDrawables()[2].getBounds().width())) {
                            passwordField.requestFocus();
                            if(passwordVisible) {
                                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                passwordField.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.hide_password_50, 0);
                                passwordVisible = false;
                            } else {
                                // A null transformation method shows the password as plain text;
                                // the icon is swapped so it matches the new state.
                                passwordField.setTransformationMethod(null);
                                passwordField.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.show_password_50, 0);
                                passwordVisible = true;
                            }
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        });

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                }
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs after attemptSignIn.
                return false;
            }
        });
        // Prefills the last email saved by a successful login, or an empty string if none is
        // stored. Focus then goes to the password field when an email is present, and to the email
        // field otherwise.
        emailField.setText(CalvaFenApplication.getDefaultPreferences().getString("LoginEmail", ""));
        if(emailField.getText().length() == 0) {
            emailField.requestFocus();
        } else {
            passwordField.requestFocus();
        }
        // Both fields use the font named in the mobile configuration, read again for each field.
        passwordField.setTypeface(FontManager.getTypeface(getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
        emailField.setTypeface(FontManager.getTypeface(getAssets(), MobileConfigManager.getInstance().getConfig().getAndroidFont()), Typeface.NORMAL);
        // Without the hasMerchantSignUp flag the sign-up button is hidden and gets no listener.
        if (getResources().getBoolean(R.bool.hasMerchantSignUp)) {
            signUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSignUp();
                }
            });
        } else {
            signUpButton.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.hasMerchantForgotPassword)) {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showForgotPassword();
                }
            });
        } else {
            forgotPasswordButton.setVisibility(View.GONE);
        }

        // The guest option only appears when the launching intent asked for checkout options;
        // createCheckoutOptsIntent is the only factory that sets this extra.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CHECKOUT_OPTS, false)) {
            checkoutOptionsSection.setVisibility(View.VISIBLE);
            guestCheckoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAsGuest();
                }
            });
        } else {
            checkoutOptionsSection.setVisibility(View.GONE);
        }
    }

    private void finishAsGuest() {
        // result code 3: continue as guest
        setResult(3);
        finish();
    }

    private void showForgotPassword() {
        // A non-empty forgot_password_url opens in a web view; otherwise an in-app dialog asks for
        // the email to send a reset to.
        final String forgotPasswordUrl = getResources().getString(R.string.forgot_password_url);
        if (forgotPasswordUrl != null && !forgotPasswordUrl.isEmpty()) {
            startActivity(WebViewActivity.createIntentForUrl(MerchantSignInActivity.this, forgotPasswordUrl));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ui_login_merchant_sign_in_forgot_password_dlg_title);
            builder.setMessage(R.string.ui_login_merchant_sign_in_forgot_password_dlg);
            final EditText input = new EditText(this);
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The dialog's input starts with whatever is in the email field and can be edited
            // before sending.
            input.setText(emailField.getText());
            builder.setView(input);
            builder.setNegativeButton(R.string.ui_login_merchant_sign_in_forgot_password_dlg_neg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(R.string.ui_login_merchant_sign_in_forgot_password_dlg_pos,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An invalid address only shows a toast and no request is sent; the
                            // dialog button still closes the dialog.
                            if (!AppConfig.isValidEmail(input.getText())) {
                                ToastUtils.showMessageRes(R.string.ui_invalid_email);
                            } else {
                                requestPasswordReset(input.getText().toString());
                            }
                        }
                    });
            builder.show();
        }
    }

    private void requestPasswordReset(String email) {
        // The body has two keys, MerchantID from AppConfig and Email. A JSONException shows a
        // generic error and returns before any request is made.
        JSONObject params = new JSONObject();
        try {
            params.put("MerchantID", AppConfig.getMerchantId());
            params.put("Email", email);
        } catch (JSONException ex) {
            LOG.error("Problem adding json", ex);
            ToastUtils.showGenericErrorIn(getApplicationContext());
            return;
        }
        ApiClient.postJson("forgotpassword", params, "v1/customer/forgot",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The confirmation toast is shown for any successful response; the
                        // response body is not inspected.
                        showSentMessage(response);
                    }

                    public void showSentMessage(JSONObject response) {
                        Toast.makeText(getApplicationContext(), R.string.ui_login_merchant_sign_in_forgot_password_sent_msg,
                                Toast.LENGTH_SHORT).show();
                    }
                },
                new ApiErrorListener2());
    }

    private void openSignUp() {
        // The sign-up screen is started here only when the menu or wishlist extra is true. In
        // every case the activity then finishes with result 2, so a checkout caller has to react
        // to that code itself.
        if (getIntent().getBooleanExtra(EXTRA_LAUNCHED_FROM_MENU, false) || getIntent().getBooleanExtra(EXTRA_LAUNCHED_FOR_WISHLIST, false)) {
            openSignUpActivity();
        }
        // result code 2: sign up requested
        setResult(2);
        finish();
    }

    private void attemptSignIn() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        // The checks run in order (empty email, empty password, then email format), and only the
        // first one that fails shows its toast. The keyboard is hidden and the login sent only
        // when all three pass.
        if (email == null || email.isEmpty()) {
            ToastUtils.showMessageRes(R.string.ui_empty_email);
        } else if (password == null || password.isEmpty()) {
            ToastUtils.showMessageRes(R.string.ui_empty_password);
        } else if (!AppConfig.isValidEmail(emailField.getText())) {
            ToastUtils.showMessageRes(R.string.ui_invalid_email);
        } else {
            hideSoftInput();
            performLogin(email, password);
        }
    }

    private void performLogin(final String email, final String password) {
        // The callback covers the server's answer to the credentials; transport and API errors are
        // handled by the listener in loginWithCallback. Every path hides the progress view.
        loginWithCallback(email, password, new LoginCallback() {
            @Override public void onSuccess() {
                hideProgressView();
                // The email is read from the field when the call returns, not taken from the email
                // parameter.
                prefsEditor.putString("LoginEmail", emailField.getText().toString());
                // Removing LoginPassword means no password stays stored under that key once a
                // login succeeds.
                prefsEditor.remove("LoginPassword");
                prefsEditor.apply();
                // A password login always clears the fingerprint flag and finishes with result 1.
                finishWithoutFingerprint();
            }

            @Override public void onInvalidLogin() {
                Toast.makeText(getApplicationContext(), R.string.ui_login_merchant_sign_in_invalid_login_err, Toast.LENGTH_SHORT).show();
                hideProgressView();
            }
        });
        // The progress message is shown after the request is issued; the callbacks and onResume
        // hide it again.
        showProgressRes(R.string.ui_login_merchant_sign_in_signing_in_msg);
    }

    private void loginWithCallback(String username, String password, LoginCallback callback) {
        // onError shows the message carried in the ApiError, and onFailure shows a generic error.
        // Both dismiss the progress view, so the screen can be used again.
        loginRequest = AccountApi.loginMerchant(this, username, password, callback, new ApiErrorListener2() {
            @Override
            protected void onError(ApiError error) {
                ToastUtils.showMessage(error.getErrorMessage());
                hideProgressView();
            }
            @Override
            protected void onFailure() {
                ToastUtils.showGenericError();
                hideProgressView();
            }
        });
    }

    public void openSignUpActivity() {
        startActivity(new Intent(this, MerchantSignUpActivity.class));
    }

    /**
     * Stores false for LoginFingerPrintFlag, then sets the result and finishes.
     */
    public void finishWithoutFingerprint() {
        prefsEditor.putBoolean("LoginFingerPrintFlag", false);
        prefsEditor.apply();
        // result code 1: signed in
        setResult(1);
        finish();
    }

    /**
     * Differs from finishWithoutFingerprint only in storing true for LoginFingerPrintFlag; it also
     * finishes with result 1.
     */
    public void enableFingerprintLogin() {
        prefsEditor.putBoolean("LoginFingerPrintFlag", true);
        prefsEditor.apply();
        setResult(1);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs each time the activity pauses, with loginRequest possibly still null if no login
        // was attempted.
        LoginChecker.cancelRequests(loginRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any progress view still showing when the activity returns to the foreground.
        hideProgressView();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
    @Override
    protected String getScreenName() {
        // This constant is returned to the base class, which decides how it is used.
        return "SIGN_IN";
    }

    @Override
    protected int getTitleResId() {
        // setUpActionBar also uses this resource for the action bar title.
        return R.string.ui_login_merchant_sign_in_title;
    }

    /**
     * Only the checkout-options extra is set, so openSignUp from this intent finishes with result
     * 2 without opening the sign-up screen.
     */
    public static Intent createCheckoutOptsIntent(Context context, boolean showAccountOpts) {
        final Intent intent = new Intent(context, MerchantSignInActivity.class);
        intent.putExtra(EXTRA_SHOW_CHECKOUT_OPTS, showAccountOpts);
        return intent;
    }

    /**
     * The showAccountOpts value goes into the menu extra, while the wishlist extra is always true.
     * Because of that, openSignUp opens the sign-up screen whatever value is passed.
     */
    public static Intent createWishlistIntent(Context context, boolean showAccountOpts) {
        final Intent intent = new Intent(context, MerchantSignInActivity.class);
        intent.putExtra(EXTRA_LAUNCHED_FROM_MENU, showAccountOpts);
        intent.putExtra(EXTRA_LAUNCHED_FOR_WISHLIST, true);
        return intent;
    }

    /**
     * With showAccountOpts false, neither sign-up extra is true, so openSignUp only finishes with
     * result 2.
     */
    public static Intent createMenuIntent(Context context, boolean showAccountOpts) {
        final Intent intent = new Intent(context, MerchantSignInActivity.class);
        intent.putExtra(EXTRA_LAUNCHED_FROM_MENU, showAccountOpts);
        return intent;
    }
}
