/*
 * Reads the user's notification preferences and acknowledges notifications the user has opened.
 * The static acknowledgeOpened takes the launching intent and first checks it for a notification
 * ID extra through hasNotificationId. If the ID is there, it cancels that notification in the
 * system tray and posts the installation, merchant and variant IDs to the AckNotificationOpened
 * API. The instance methods each read one boolean toggle from the default shared preferences, and
 * each toggle reads as false until it is set.
 */
package com.calvafen.mobile.consumer.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.common.collect.Maps;
import com.calvafen.mobile.consumer.AppConfig;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiClient;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.HashMap;
import java.util.Random;

/**
 * Central point of access for notifications related activity.
 */
@Deprecated
public class NotificationHelper {
    private static final CalvaFenLogger log = new CalvaFenLogger(NotificationHelper.class);

    private final RequestQueue requestQueue;
    private final Context context;
    private final NotificationManager notificationManager;
    private final SharedPreferences preferences;
    private final Random random = new Random();

    public NotificationHelper(final Context context) {
        requestQueue = Volley.newRequestQueue(context);
        // Volley.newRequestQueue starts the queue's dispatchers and stop() halts them, so requests
        // added to this queue are not sent unless start() is called.
        requestQueue.stop();
        this.context = context;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
    
    /**
     * Returns true only when the intent is non-null, has extras, and those extras contain the
     * notification ID key, so a null intent or missing extras gives false rather than throwing.
     */
    private static boolean hasNotificationId(final Intent intent) {
        boolean result = false;
        
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            result = extras != null
                    && extras.containsKey("com.calvafen.mobile.consumer.notifications.ID");
        }
        
        return result;
    }
    
    /**
     * With no notification ID this returns false and does nothing else. Otherwise it cancels that
     * notification, builds the parameter map, hands it to ApiClient.postParams and returns true
     * once that call returns, whatever the server later answers.
     */
    public static boolean acknowledgeOpened(final Context context, final Intent intent) {
        final boolean result;
        
        if (!hasNotificationId(intent)) {
            result = false;
        } else {
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            // hasNotificationId has already confirmed that the extras exist and hold this key.
            notificationManager.cancel(intent.getExtras().getInt("com.calvafen.mobile.consumer.notifications.ID"));
            
            final HashMap<String, String> params = Maps.newHashMap();
            
            final String registrationId =
                    CalvaFenApplication.getInstance().getInstallationId();
            // InstallationID is sent only when the application has one, while MerchantID and
            // VariantID are put into the map even if their values are null.
            if (registrationId != null) {
                params.put("InstallationID", registrationId);
            }
            
            params.put("MerchantID", AppConfig.getMerchantId());
            
            final Bundle notification = intent.getExtras()
                                              .getBundle("com.calvafen.mobile.consumer.notifications.DATA");
            final String variantId = notification.getString("VariantID");
            
            params.put("VariantID",
                       variantId);
            
            ApiClient.postParams("AckNotificationOpened",
                               params,
                               "opennotification",
                               null);
            result = true;
        }
        
        return result;
    }

    /**
     * Each of the three toggles defaults to false, so a key that was never written reads as
     * disabled.
     */
    public boolean isPromotionalEnabled() {
        return preferences.getBoolean(
            "pref_key_notifications_promotional",
                false);
    }

    public boolean isExpiringEnabled() {
        return preferences.getBoolean(
            "pref_key_notifications_expiring",
            false);
    }

    public boolean isInStoreEnabled() {
        return preferences.getBoolean(
            "pref_key_notifications_in_store",
            false);
    }
}
