/*
 * Deep link with path "signup" that launches MerchantSignUpActivity directly by class. It uses the
 * same log-out icon resource as SignOutDrawerItem.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.login.MerchantSignUpActivity;
import com.woodcraft.android.R;

public class SignUpDrawerItem extends DeepLink {

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, MerchantSignUpActivity.class);
    }

    @Override
    protected String buildPath() {
        return "signup";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_log_out_white;
    }

}
