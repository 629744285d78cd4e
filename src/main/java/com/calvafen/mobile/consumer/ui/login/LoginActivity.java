package com.calvafen.mobile.consumer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.account.FacebookLoginHelper;
import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.account.callback.CompletionCallback;
import com.calvafen.mobile.consumer.cart.CartManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user pick how to sign in: with a merchant account, which opens MerchantSignInActivity,
 * or with Facebook. Each option shows only when the app config enables it. Started for a result,
 * it finishes with result code 1 once signed in. The logout intent signs out and closes at once.
 */
public class LoginActivity extends AbstractLoginActivity {
    private static final CalvaFenLogger LOG = new CalvaFenLogger(LoginActivity.class);

    private static final String EXTRA_RETURN_RESULT = qualify("returnResult");
    private static final String EXTRA_LOGOUT = qualify("logout");

    private static final int MERCHANT_SIGN_IN_REQUEST = 1;

    private CallbackManager facebookCallbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra(EXTRA_LOGOUT, false)) {
            signOut();
            finish();
            return;
        }

        setContentView(R.layout.activity_login);

        View merchantButton = findViewById(R.id.merchant_sign_in);
        if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_MERCHANT_LOGIN)) {
            merchantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-up then opens straight from the sign-in screen.
                    startActivityForResult(MerchantSignInActivity.createMenuIntent(LoginActivity.this, true),
                            MERCHANT_SIGN_IN_REQUEST);
                }
            });
        } else {
            merchantButton.setVisibility(View.GONE);
        }

        View facebookButton = findViewById(R.id.facebook_sign_in);
        if (AppConfig.isEnabled(AppConfig.ConfigKey.HAS_FACEBOOK_LOGIN)) {
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    onFacebookLogin(loginResult);
                }

                @Override
                public void onCancel() {
                    LOG.info("Facebook login cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    LOG.error("Facebook login failed", error);
                    ToastUtils.showGenericError();
                }
            });
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                            Arrays.asList("public_profile", "email"));
                }
            });
        } else {
            facebookButton.setVisibility(View.GONE);
        }
    }

    private void onFacebookLogin(LoginResult loginResult) {
        showProgressRes(R.string.ui_login_merchant_sign_in_signing_in_msg);
        // Registers the Facebook profile with the backend, as the wishlist login dialog does.
        FacebookLoginHelper.requestFacebookProfile(loginResult.getAccessToken(), new CompletionCallback() {
            @Override
            public void onComplete() {
                hideProgressView();
                finishSignedIn();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MERCHANT_SIGN_IN_REQUEST) {
            // Result code 1: signed in. Code 2: sign-up was opened instead. A cancel keeps the
            // choice on screen.
            if (resultCode == 1) {
                finishSignedIn();
            } else if (resultCode == 2) {
                finish();
            }
        } else if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void finishSignedIn() {
        if (getIntent().getBooleanExtra(EXTRA_RETURN_RESULT, false)) {
            // result code 1: signed in
            setResult(1);
        }
        finish();
    }

    /**
     * The same steps as the drawer's sign-out item: rewards, the Facebook login, the cart id, the
     * session token and customer groups are cleared.
     */
    private void signOut() {
        CartManager.setDollarRewards(new ArrayList<>());
        LoginManager.getInstance().logOut();
        AccountApi.clearCartId();
        SessionManager.clearToken();
        CalvaFenApplication.getInstance().getCustomerGroups().clear();
        Toast.makeText(getApplicationContext(), R.string.successfully_logged_out, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getTitleResId() {
        return R.string.menu_drawer_sign_in;
    }

    @Override
    protected String getScreenName() {
        return "LOGIN";
    }

    /**
     * @param returnResult true when the caller waits for the sign-in: the activity then finishes
     *                     with result code 1 once signed in.
     */
    public static Intent newIntent(Context context, boolean returnResult) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_RETURN_RESULT, returnResult);
        return intent;
    }

    public static Intent newLogoutIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_LOGOUT, true);
        return intent;
    }
}
