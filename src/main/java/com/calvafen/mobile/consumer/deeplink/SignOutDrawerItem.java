/*
 * Deep link with path "signout" that gets its intent from LoginActivity.newLogoutIntent, so it
 * goes through the login screen's logout entry, and shows the log-out icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.login.LoginActivity;
import com.woodcraft.android.R;

public class SignOutDrawerItem extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        return LoginActivity.newLogoutIntent(context);
    }

    @Override
    protected String buildPath() {
        return "signout";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_log_out_white;
    }

}
