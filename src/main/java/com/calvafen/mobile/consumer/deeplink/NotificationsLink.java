/*
 * Deep link for the notifications host with no parameters; it opens the notification preference
 * screen with the default icon.
 */
package com.calvafen.mobile.consumer.deeplink;

import android.content.Context;
import android.content.Intent;

import com.calvafen.mobile.consumer.ui.misc.NotificationPreferenceActivity;

public class NotificationsLink extends DeepLink {
    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, NotificationPreferenceActivity.class);
    }

    @Override
    protected String buildPath() {
        return "notifications";
    }
}
