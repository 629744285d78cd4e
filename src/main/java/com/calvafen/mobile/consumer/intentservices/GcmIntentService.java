/*
 * Handles GCM push intents and shows promotional notifications from them. onHandleIntent first
 * drops intents that have no GCM message type, then uses isNotificationIntent to keep only "gcm"
 * messages whose extras are marked as notifications. parseNotification turns the JSON
 * "notification" extra into a NotificationItem, and NotificationHelper shows it only if that
 * campaign and item id has not been shown before. Both exits from onHandleIntent pass the intent
 * to GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.calvafen.mobile.consumer.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.account.NotificationHelper;
import com.calvafen.mobile.consumer.broadcastreceivers.GcmBroadcastReceiver;
import com.calvafen.mobile.consumer.model.NotificationItem;
import com.calvafen.mobile.consumer.model.NotificationType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Handles GCM intents handed over by GcmBroadcastReceiver and shows promotional notifications.
 */
public class GcmIntentService extends IntentService {
    private static final CalvaFenLogger logger = new CalvaFenLogger(GcmIntentService.class);

    public GcmIntentService() {
        // IntentService uses this name for its worker thread; onHandleIntent runs on that thread,
        // one intent at a time.
        super(GcmIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        logger.info("Got GCM intent: " + CalvaFenLogger.describeIntent(intent));

        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // Nothing to handle without an intent or a message type
        if (intent == null || gcm == null || gcm.getMessageType(intent) == null) {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }

        if (isNotificationIntent(gcm, intent)) {
            final NotificationItem item = parseNotification(intent);
            if (item == null) {
                logger.error("Could not parse notification from GCM intent: " + CalvaFenLogger.describeIntent(intent));
            } else {
                try {
                    // Duplicates are keyed on the campaign id together with the item id. A repeat
                    // delivery is logged as an error and not shown again.
                    if (NotificationHelper.wasShown(item.getCampaignId(), item.getId())) {
                        logger.error("Tried to show notification more than once! " + CalvaFenLogger.describeIntent(intent));
                    } else {
                        NotificationHelper.showNotification(item);
                    }
                } catch (InterruptedException e) {
                    logger.error("Exception while showing notification", e);
                } catch (ExecutionException e) {
                    logger.error("Exception while showing notification", e);
                } catch (TimeoutException e) {
                    // A timeout is logged as a warning, while interruption and execution failures
                    // are logged as errors. In every case the intent is still completed below.
                    logger.warn("Timeout while showing notification", e);
                }
            }
        }

        // Reached both after handling a notification and for GCM messages that are not
        // notifications.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private static NotificationItem parseNotification(Intent intent) {
        final Gson gson = new Gson();
        // isNotificationIntent has already checked that the key exists. The "{}" default applies
        // only when the mapped value is null or not a String, and it parses to an empty model.
        final String notificationJson = intent.getExtras().getString("notification", "{}");
        final NotificationModel model = gson.fromJson(notificationJson, NotificationModel.class);
        // When isValid() is false this returns null, and onHandleIntent logs the failure instead
        // of showing anything.
        return model.isValid() ? new NotificationItem(NotificationType.PROMOTIONAL, model) : null;
    }

    private static boolean isNotificationIntent(GoogleCloudMessaging gcm, Intent intent) {
        final Bundle extras = intent.getExtras();
        final String messageType = gcm.getMessageType(intent);
        // All four checks must pass. messageType is known to be non-null because of the guard in
        // onHandleIntent. gcmType is compared without regard to case, so "notification" also
        // matches, and a missing gcmType defaults to "" and fails.
        return messageType.equals("gcm")
                && extras != null
                && extras.getString("gcmType", "").equalsIgnoreCase("NOTIFICATION")
                && extras.containsKey("notification");
    }
}
