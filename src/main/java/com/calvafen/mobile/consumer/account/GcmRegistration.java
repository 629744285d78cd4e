package com.calvafen.mobile.consumer.account;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationResponse;
import com.calvafen.mobile.consumer.util.InstallationManager;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.io.IOException;

public class GcmRegistration {

    private static final CalvaFenLogger log = new CalvaFenLogger(GcmRegistration.class);
    /**
     * The canonical name and suffix are joined with no separator. Changing either key makes
     * previously stored values unreadable.
     */
    private static final String REGISTRATION_ID_KEY = GcmRegistration.class.getCanonicalName() + "registration_id";
    private static final String APP_VERSION_KEY = GcmRegistration.class.getCanonicalName() + "appVersion";

    private GcmRegistration() {}

    private static int getAppVersionCode() {
        return CalvaFenApplication.getInstance().getVersionCode();
    }

    /**
     * The ID is saved with the current version code so that getStoredRegistrationId can reject IDs
     * saved by another app version.
     */
    private static void saveRegistration(String id) {
        CalvaFenApplication.getDefaultPreferences().edit()
                .putString(REGISTRATION_ID_KEY, id)
                .putInt(APP_VERSION_KEY, getAppVersionCode())
                .apply();
    }

    /**
     * Gets this device's registration ID. If an absent value is returned, then this device is not currently
     * registered, or the stored ID belongs to a previous app version.
     */
    public static Optional<String> getStoredRegistrationId() {
        final SharedPreferences prefs = CalvaFenApplication.getDefaultPreferences();
        String id = prefs.getString(REGISTRATION_ID_KEY, "");
        Optional<String> result;

        // An ID stored as an empty string is treated as missing, the same as no entry at all.
        if (id.isEmpty()) {
            log.debug("Registration ID is missing. This must be a new install");
            result = Optional.absent();
        } else if (prefs.getInt(APP_VERSION_KEY, Integer.MIN_VALUE) != getAppVersionCode()) {
            log.debug("Registration ID is for a previous version. This must be a new version");
            result = Optional.absent();
        } else {
            log.debug("Registration ID is current. Value is: " + id);
            result = Optional.of(id);
        }

        return result;
    }

    /**
     * Kick off GCM registration in the background, showing no user interface.
     */
    public static void registerInBackground() {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                log.debug("Running thread to register GCM ID");

                registerWithGcm();
            }
        };

        // Each call starts its own thread; nothing stops two registrations from running at once.
        new Thread(runnable).start();
    }

    /**
     * Ask the Google Cloud Messaging service for a device ID to use and then post it to the server. The ID is
     * stored locally once the server has accepted it.
     *
     * If getting the ID fails, this method returns without doing anything else.
     */
    public static void registerWithGcm() {

        // An IOException from register is logged and ends the attempt, and nothing is sent or stored.
        try {
            // This call blocks on the network, which is why registerInBackground runs it on a
            // separate thread.
            final String registrationId = GoogleCloudMessaging.getInstance(CalvaFenApplication.getInstance())
                    .register("GCM_SENDER_ID_PLACEHOLDER");
            log.debug("Generated new registration ID: " + registrationId);

            InstallationManager installationManager = new InstallationManager(CalvaFenApplication.getInstance());
            installationManager.registerDevice(
                    registrationId,
                    new Response.Listener<DeviceRegistrationResponse>() {
                        @Override
                        public void onResponse(DeviceRegistrationResponse response) {
                            // The ID is saved only once the server accepts it. If that request
                            // fails, the stored ID stays absent.
                            saveRegistration(registrationId);
                        }
                    },
                    new ApiErrorListener2()
            );

        } catch (IOException e) {
            log.debug("Failed to get GCM registration ID: " + e);
        }
    }
}
