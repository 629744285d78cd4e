/*
 * Deep link with path "signin" that opens the merchant sign-in screen through
 * MerchantSignInActivity.createMenuIntent, passing true as its flag, and shows the log-in icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.login.MerchantSignInActivity;
import com.woodcraft.android.R;

public class SignInDrawerItem extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        return MerchantSignInActivity.createMenuIntent(context, true);
    }

    @Override
    protected String buildPath() {
        return "signin";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_log_in_white;
    }

}
