/*
 * Deep link for the license screen, opening LicenseActivity through an intent and supplying the
 * path "licenses".
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.LicenseActivity;

public class LicensesLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        // An explicit intent names the activity class directly, so no intent-filter lookup is
        // needed.
        return new Intent(context, LicenseActivity.class);
    }

    @Override
    protected String buildPath() {
        return "licenses";
    }
}
