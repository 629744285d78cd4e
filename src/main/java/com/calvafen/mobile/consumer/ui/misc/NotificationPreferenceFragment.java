/*
 * Builds the notification settings screen from an XML resource, and listens for preference changes
 * only while the fragment is resumed; each change triggers one InstallationManager.updateSettings
 * call.
 */
package com.calvafen.mobile.consumer.ui.misc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.calvafen.mobile.consumer.util.InstallationManager;
import com.woodcraft.android.R;

/**
 * The notification preferences of NotificationPreferenceActivity. Each change is sent to the
 * backend with the device's notification settings.
 */
public class NotificationPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_notifications);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause pairs up the listener, so changes made
        // while the screen is paused trigger no update.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Removed before super.onPause, which mirrors the registration done after super.onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The changed key is ignored, so any preference change sends a full settings update.
        new InstallationManager(getActivity().getApplicationContext()).updateSettings();
    }
}
