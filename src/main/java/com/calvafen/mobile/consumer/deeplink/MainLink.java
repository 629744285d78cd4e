/*
 * Fallback link that fromUri returns for a missing or unknown host. It opens MainActivity and
 * matches only an activity whose class is exactly MainActivity.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.MainActivity;

public class MainLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected String buildPath() {
        return "main";
    }

    @Override
    public boolean matchesActivity(Activity activity) {
        return activity.getClass() == MainActivity.class;
    }
}
