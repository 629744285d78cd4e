/*
 * Shows the notification settings layout under a logo action-bar view, and reports "SETTINGS" as
 * the screen name for tracking.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.os.Bundle;

import com.calvafen.mobile.consumer.ui.base.AbstractStyledActivity;
import com.woodcraft.android.R;

/**
 * View for changing notification preferences
 */
public class NotificationPreferenceActivity extends AbstractStyledActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_misc_notification_settings);
        getSupportActionBar().setCustomView(R.layout.action_bar_logo);
        // Custom view, home and home-as-up display options
        getSupportActionBar().setDisplayOptions(22);
    }

    @Override
    protected String getScreenName() {
        return "SETTINGS";
    }
}
