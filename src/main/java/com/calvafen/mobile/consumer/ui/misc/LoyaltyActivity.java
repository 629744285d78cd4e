/*
 * Loyalty screen that requires a signed-in session: without one it shows an error toast and starts
 * merchant sign-in for a result, and when that succeeds it restarts itself so that onCreate runs
 * again while signed in.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.Intent;
import android.os.Bundle;

import com.calvafen.mobile.consumer.account.SessionManager;
import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.util.ToastUtils;
import com.woodcraft.android.R;

public class LoyaltyActivity extends AbstractStyledActivity {

    private static final CalvaFenLogger LOG = new CalvaFenLogger(LoyaltyActivity.class);

    @Override
    protected String getScreenName() {
        return "LOYALTY";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_loyalty);

        if (!SessionManager.isLoggedIn()) {
            ToastUtils.showMessageRes(R.string.ui_login_must_login_err);
            // Request code 2 ties the sign-in result to the check in onActivityResult.
            startActivityForResult(MerchantSignInActivity.createCheckoutOptsIntent(this, false), 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reopen the screen once the sign-in request has succeeded
        if (requestCode == 2) {
            // Only result code 1 counts as success; any other code leaves this screen in place
            // without a session.
            if (resultCode == 1) {
                // Relaunching and finishing rebuilds the screen from scratch instead of refreshing
                // it in place.
                startActivity(new Intent(this, LoyaltyActivity.class));
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
