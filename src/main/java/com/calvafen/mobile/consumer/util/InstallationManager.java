/*
 * Registers this installation with the backend and keeps the installation ID it receives in the
 * default shared preferences. registerDevice puts device details, the three notification settings
 * from NotificationHelper and any session ID into a DeviceRegistrationRequest. On success, the
 * returned ID is saved and handed to CalvaFenApplication before the caller's listener runs, while
 * errors go straight to onError. updateSettings sends only the notification settings, and it needs
 * that saved ID, so it sends nothing until a registration has stored one.
 */
package com.calvafen.mobile.consumer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.AccountApi;
import com.calvafen.mobile.consumer.notifications.NotificationHelper;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationRequest;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.DeviceRegistrationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallationManager {
    private static final CalvaFenLogger log = new CalvaFenLogger(InstallationManager.class);

    private final NotificationHelper settingsStore;
    private final SharedPreferences preferences;

    public InstallationManager(Context applicationContext) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        this.settingsStore = new NotificationHelper(applicationContext);
    }

    private void saveInstallationId(String newId) {
        log.info("Saving installation ID: " + newId);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("InstallationID", newId);
        // commit() writes synchronously, so the ID is stored before the application instance and
        // the caller's listener are updated.
        editor.commit();
    }

    private String formatFlag(boolean flag) {
        // The server receives notification flags as the strings TRUE or FALSE, not as JSON
        // booleans.
        return flag ? "TRUE" : "FALSE";
    }

    public String getInstallationId() {
        // Stays null until a registration response has carried an ID.
        return preferences.getString("InstallationID", null);
    }

    public void registerDevice(String gcmId,
                               final Response.Listener<DeviceRegistrationResponse> listener,
                               ApiErrorListener2 onError) {
        String installationId = getInstallationId();
        DeviceRegistrationRequest request = new DeviceRegistrationRequest();
        // Left unset until an ID has been stored, so the first request carries none.
        if (installationId != null) {
            request.setInstallationId(installationId);
        }

        request.setNewNotifications(formatFlag(settingsStore.isPromotionalEnabled()));
        request.setAppVersion(CalvaFenApplication.getInstance().getVersionName());
        request.setAndroidDeviceId(CalvaFenApplication.getInstance().getAndroidId());
        request.setAppAvailableMemory(CalvaFenApplication.getInstance().getMemoryClassMb());
        request.setNearbyNotifications(formatFlag(settingsStore.isInStoreEnabled()));
        request.setScreenWidth(CalvaFenApplication.getInstance().getScreenWidth());
        request.setDeviceModel(CalvaFenApplication.getInstance().getModel());
        request.setAndroidSDKVersion(CalvaFenApplication.getInstance().getSdkVersion());
        request.setExpiringNotifications(formatFlag(settingsStore.isExpiringEnabled()));
        request.setMerchantID(AppConfig.getMerchantId());
        request.setTimeZone(CalvaFenApplication.getInstance().getTimeZoneName());
        request.setDeviceOSVersion(CalvaFenApplication.getInstance().getOsVersion());
        request.setDeviceManufacturer(CalvaFenApplication.getInstance().getManufacturer());
        request.setScreenHeight(CalvaFenApplication.getInstance().getScreenHeight());
        request.setPushRegistrationID(gcmId);
        request.setApiVersion(1);

        com.google.common.base.Optional<String> sessionId = AccountApi.getSessionId();
        // When present, the session ID is sent in the email field.
        if (sessionId.isPresent()) {
            request.setEmail(sessionId.get());
        }

        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            // This is only available on JB+
            request.setDeviceTotalMemory(CalvaFenApplication.getInstance().getTotalMemoryMb());
        }

        ApiRequestFactory.registerDevice(request, new Response.Listener<DeviceRegistrationResponse>() {
            @Override
            public void onResponse(DeviceRegistrationResponse response) {
                // A response without an ID leaves the stored one unchanged, and the caller's
                // listener is called in both cases.
                if (response.getInstallationId() != null) {
                    String installationId = response.getInstallationId();
                    saveInstallationId(installationId);
                    CalvaFenApplication.getInstance().setInstallationId(installationId);
                }

                listener.onResponse(response);
            }
        }, onError);
    }

    /**
     * Fire and forget update of the device's notification settings.
     */
    public void updateSettings() {
        JSONObject object = new JSONObject();
        String installationId = getInstallationId();
        // Without an ID, only a warning is logged and no request is sent.
        if (installationId == null) {
            log.warn("Tried to update device preferences without InstallationID");
        } else {
            try {
                object.put("InstallationID", installationId);
                object.put("MerchantID", AppConfig.getMerchantId());
                object.put("NewNotifications", formatFlag(settingsStore.isPromotionalEnabled()));
                object.put("NearbyNotifications", formatFlag(settingsStore.isInStoreEnabled()));
                object.put("ExpiringNotifications", formatFlag(settingsStore.isExpiringEnabled()));

                // The JSON is indented three spaces per level and printed only when debug logging
                // is on.
                log.info(object.toString(3));
                // Failures are only logged through ApiErrorListener2; nothing is retried and no
                // result reaches the caller.
                ApiClient.postJson("UpdateSettings", object, "appsettings", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleUpdateResponse(response);
                    }

                    void handleUpdateResponse(JSONObject response) {
                        log.debug("Got settings update response: " + response.toString());
                    }
                }, new ApiErrorListener2(log));
            } catch (JSONException e) {
                // Goes through error, so the problem reaches ErrorReporter and no request is sent.
                log.error("Some problem creating registration json", e);
            }
        }
    }
}
