package com.calvafen.mobile.consumer.intentservices;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.toolbox.RequestFuture;
import com.google.common.base.Optional;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.calvafen.mobile.consumer.account.GeofenceManager;
import com.calvafen.mobile.consumer.account.NotificationHelper;
import com.calvafen.mobile.consumer.broadcastreceivers.GeofenceBroadcastReceiver;
import com.calvafen.mobile.consumer.model.NotificationItem;
import com.calvafen.mobile.consumer.predictspringapi.client.FutureResponseListener;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Handles GeofencingEvent intents. A NotificationItem returned from the service, if any, is displayed.
 */
public class GeofenceActionIntentService extends IntentService {
    private static final CalvaFenLogger logger = new CalvaFenLogger(GeofenceActionIntentService.class);

    public GeofenceActionIntentService() {
        super(GeofenceActionIntentService.class.getSimpleName());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.info("Got geofence intent: " + CalvaFenLogger.describeIntent(intent));

        final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event != null) {
            // When hasError() is true, the code in getErrorCode() is logged and no geofence action is taken.
            if (event.hasError()) {
                logger.error("Location Services error: " + event.getErrorCode());
                GeofenceBroadcastReceiver.completeWakefulIntent(intent);
            } else {
                final List<Geofence> geofences = event.getTriggeringGeofences();
                // An event with an empty list from getTriggeringGeofences() is logged and dropped.
                if (geofences.isEmpty()) {
                    logger.warn("Got geofence intent without triggering geofences");
                    GeofenceBroadcastReceiver.completeWakefulIntent(intent);
                } else {
                    // The same future holds the result and, wrapped in FutureResponseListener,
                    // receives the response, so this worker thread can block on it.
                    final RequestFuture<Optional<NotificationItem>> futureGeofenceResponse = RequestFuture.newFuture();
                    // Only the first geofence in the list is passed on, by its getRequestId() value. Any
                    // others in the same event are ignored.
                    GeofenceManager.performGeofenceAction(geofences.get(0).getRequestId(), futureGeofenceResponse, new FutureResponseListener(futureGeofenceResponse));

                    try {
                        // Blocks for up to 10 seconds. IntentService handles one intent at a time,
                        // so later intents wait behind this one.
                        final Optional<NotificationItem> geofenceResponse = futureGeofenceResponse.get(10, TimeUnit.SECONDS);
                        // The notification from get() is shown only when isPresent() is true.
                        if (geofenceResponse.isPresent()) {
                            logger.debug("Geofence has notification");
                            NotificationHelper.showNotification(geofenceResponse.get());
                        } else {
                            logger.debug("Geofence does not have notification");
                        }
                    } catch (InterruptedException e) {
                        logger.error("Exception while waiting for geofence action response" + e);
                    } catch (ExecutionException e) {
                        logger.error("Exception while waiting for geofence action response" + e);
                    } catch (TimeoutException e) {
                        logger.warn("Timeout while waiting for geofence action response", e);
                    }
                    // Runs after a result, a caught exception or a timeout.
                    GeofenceBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        }
    }
}
