/*
 * Registers the geofences stored by GeofenceManager again when started from BootBroadcastReceiver.
 * For each intent it builds a Google API client with Location Services, connects with a blocking
 * call, and, only if connected, passes the stored center latitude, longitude and geofence list to
 * GeofenceHelper.registerGeofences, then disconnects. The service's own connection callbacks only
 * log. Success is decided solely by isConnected() after the blocking connect. Both branches hand
 * the intent back through BootBroadcastReceiver.completeWakefulIntent.
 */
package com.calvafen.mobile.consumer.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.calvafen.mobile.consumer.account.GeofenceManager;
import com.calvafen.mobile.consumer.broadcastreceivers.BootBroadcastReceiver;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;
import com.calvafen.mobile.consumer.androidpay.GeofenceHelper;

import java.util.concurrent.TimeUnit;

/**
 * Registers the stored geofences; started on boot.
 */
public class RegisterGeofencesIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final CalvaFenLogger logger = new CalvaFenLogger(RegisterGeofencesIntentService.class);

    public RegisterGeofencesIntentService() {
        // A fixed string is passed as the worker thread name; IntentService handles queued intents
        // one at a time on that thread.
        super("RegisterGeofencesIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new client is built for every intent, and this service is registered as both
        // connection listeners.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .build();

        // Connects synchronously with a 2-second limit. The returned result is ignored and the
        // outcome is read from isConnected().
        googleApiClient.blockingConnect(2, TimeUnit.SECONDS);

        // When isConnected() is false, nothing is registered.
        if (!googleApiClient.isConnected()) {
            logger.warn("Failed to connect Google API Client, not adding geofences");
            // On this branch the wakeful intent is completed without any registration.
            BootBroadcastReceiver.completeWakefulIntent(intent);
        } else {
            logger.debug("Adding stored geofences");
            // The stored center and the stored list are read here at registration time, so they
            // reflect the most recent storeGeofences call made elsewhere.
            GeofenceHelper.registerGeofences(
                    this,
                    googleApiClient,
                    GeofenceManager.getStoredCenterLatitude(),
                    GeofenceManager.getStoredCenterLongitude(),
                    GeofenceManager.loadStoredGeofences(),
                    true);
            // Disconnects only after registerGeofences returns, so the client is still connected
            // while the registration calls are made.
            googleApiClient.disconnect();

            BootBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * These callbacks only log; blockingConnect and isConnected() decide what happens.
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
