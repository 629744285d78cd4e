/*
 * Refreshes the registered geofences around the device's last known location whenever a geofence
 * update intent arrives. onHandleIntent connects a Google API client (blocking for up to 2
 * seconds), reads the last fused location and checks the GeofencingEvent for errors. It then
 * captures the ids of the currently stored geofences and asks GeofenceManager.fetchNearbyGeofences
 * for a new list through a Volley RequestFuture, waiting up to 10 seconds. Only a non-empty reply
 * replaces state: the old ids are removed, the new list is stored with its center,
 * CalvaFenApplication.lastKnownLocation is set, and the list is registered. Every path after
 * connecting disconnects the client and completes the wakeful intent.
 */
package com.calvafen.mobile.consumer.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.android.volley.toolbox.RequestFuture;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.account.GeofenceManager;
import com.calvafen.mobile.consumer.broadcastreceivers.GeofenceBroadcastReceiver;
import com.calvafen.mobile.consumer.model.GeofenceItem;
import com.calvafen.mobile.consumer.predictspringapi.client.FutureResponseListener;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.androidpay.GeofenceHelper;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Handles Google Play Services Geofencing events and in response will reload and register currently-active geofences.
 */
public class UpdateGeofencesIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final CalvaFenLogger logger = new CalvaFenLogger(UpdateGeofencesIntentService.class);

    public UpdateGeofencesIntentService() {
        super(UpdateGeofencesIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.info("Got geofence update intent: " + CalvaFenLogger.describeIntent(intent));

        // Built per intent with this service as the listener for both callbacks. Those callbacks
        // only log, so they do not drive the flow.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();

        // Synchronous connect with a 2-second limit; the outcome is read from isConnected().
        googleApiClient.blockingConnect(2, TimeUnit.SECONDS);

        // A failed connect returns without touching lastKnownLocation or the stored geofences.
        if (!googleApiClient.isConnected()) {
            logger.warn("Google api client connect failed!");
            GeofenceBroadcastReceiver.completeWakefulIntent(intent);
        } else {

            // The fused provider can return null, for example when no location fix is available
            // yet. That case is handled just below.
            final Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location == null) {
                // lastKnownLocation is cleared on each path where geofences are not loaded.
                CalvaFenApplication.getInstance().lastKnownLocation = "";
                logger.warn("Last location is null, not loading geofences");
                googleApiClient.disconnect();
                GeofenceBroadcastReceiver.completeWakefulIntent(intent);
            } else {
                // The error check runs only after a location has been obtained, so a null location
                // takes priority over an event error.
                final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                if (event.hasError()) {
                    CalvaFenApplication.getInstance().lastKnownLocation = "";
                    logger.error("Location Services error: " + event.getErrorCode());
                    googleApiClient.disconnect();
                    GeofenceBroadcastReceiver.completeWakefulIntent(intent);
                } else {

                    // The ids are captured before the fetch, so removeGeofences later targets the
                    // set that was stored before this run.
                    final List<GeofenceItem> currentGeofences = GeofenceManager.loadStoredGeofences();
                    final List<String> currentGeofenceIds = GeofenceManager.extractGeofenceIds(currentGeofences);
                    final RequestFuture<List<GeofenceItem>> futureGeofenceList = RequestFuture.newFuture();
                    // The listener wraps the same future, so the Volley response or error
                    // completes futureGeofenceList. The blocking get below then waits on it on
                    // this worker thread.
                    GeofenceManager.fetchNearbyGeofences(location, futureGeofenceList, new FutureResponseListener(futureGeofenceList));
                    List<GeofenceItem> geofenceList = null;
                    try {
                        // Waits for at most 10 seconds. A TimeoutException skips every update
                        // below, and the old geofences stay registered.
                        geofenceList = futureGeofenceList.get(10, TimeUnit.SECONDS);
                        // A null or empty list leaves the stored geofences and lastKnownLocation
                        // unchanged.
                        if (geofenceList != null && !geofenceList.isEmpty()) {
                            // Stored ids are removed only once new geofences have come, so a
                            // fetch that fails, times out or returns empty leaves them
                            // registered. A null or empty id list skips removal.
                            if (currentGeofenceIds != null && !currentGeofenceIds.isEmpty()) {
                                // Remove all current geofences before registering the new ones
                                LocationServices.GeofencingApi.removeGeofences(googleApiClient, currentGeofenceIds);
                            }
                            // The new list is stored together with its center before it is
                            // registered, which is what RegisterGeofencesIntentService reloads
                            // after a reboot.
                            GeofenceManager.storeGeofences(location.getLatitude(), location.getLongitude(), geofenceList);
                            // Formatted as "latitude,longitude". For example, 37.5 and -122.25
                            // become "37.5,-122.25".
                            CalvaFenApplication.getInstance().lastKnownLocation = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
                            // Uses the application context rather than the service itself, with
                            // the same center and list that were just stored.
                            GeofenceHelper.registerGeofences(getApplicationContext(), googleApiClient, location.getLatitude(), location.getLongitude(), geofenceList, true);
                        }
                    } catch (InterruptedException e) {
                        // For interruption and execution failures the exception is appended to the
                        // message text, while a timeout is logged with its throwable.
                        logger.error("Exception while waiting for geofence list response" + e);
                    } catch (ExecutionException e) {
                        logger.error("Exception while waiting for geofence list response" + e);
                    } catch (TimeoutException e) {
                        logger.warn("Timeout while waiting for geofence list response", e);
                    }

                    // Reached after a successful update, an empty or null reply, or any caught
                    // exception.
                    googleApiClient.disconnect();
                    GeofenceBroadcastReceiver.completeWakefulIntent(intent);
                }
            }
        }
    }

    /**
     * Logs only; the outcome of the connection is read from isConnected() in onHandleIntent.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        logger.warn("Google API Client connection failed");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logger.warn("Google API Client connection suspended");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        logger.debug("Google API Client connection successful");
    }
}
