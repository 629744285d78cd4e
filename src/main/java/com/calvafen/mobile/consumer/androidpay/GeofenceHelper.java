/*
 * Static Play Services helpers for location work: checkPlayServices reports whether the services
 * can be used, and registerGeofences adds two geofence requests through
 * LocationServices.GeofencingApi. The first request turns the given items into geofences that fire
 * the details intent. The second is a single region, built from the given coordinates and items,
 * that fires the update intent. Results are only logged through logGeofenceResult, so callers
 * learn nothing of success or failure. In sync mode each request blocks for up to 10 seconds, up
 * to 20 in all.
 */
package com.calvafen.mobile.consumer.androidpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.common.collect.ImmutableList;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationServices;
import com.calvafen.mobile.consumer.broadcastreceivers.GeofenceBroadcastReceiver;
import com.calvafen.mobile.consumer.model.GeofenceItem;
import com.calvafen.mobile.consumer.mobileconfig.MobileConfigManager;
import com.calvafen.mobile.consumer.util.GeofenceFactory;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofenceHelper {
    private static final CalvaFenLogger log = new CalvaFenLogger(GeofenceHelper.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private GeofenceHelper() {
        // Utilities
    }

    public static boolean checkPlayServices(final Activity activity) {
        log.info("Checking play services");
        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        // 0 means Play Services are available
        if (code == 0) {
            return true;
        } else {
            // For a nonzero code, when isUserRecoverableError(code) holds, a dialog is shown and cancelling it
            // finishes the activity. Otherwise only a warning is logged. Both paths return false,
            // so callers should stop location work.
            if (GooglePlayServicesUtil.isUserRecoverableError(code)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, activity, 0);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.finish();
                    }
                });
                // Returns false as soon as the dialog is shown. If the user later resolves the
                // error, this call's result stays false, so callers must check again.
                dialog.show();
                return false;
            } else {
                log.warn("Unrecoverable error from Google Play Services: Code " + code);
                return false;
            }
        }
    }

    /**
     *
     * @param client Connected (WARNING: not actually verified as such; using a non-connected client will not work as expected).
     * @param sync Whether the action is synchronous, verified by a blocking wait, or asynchronous, verified by a callback (returns immediately).
     */
    public static void registerGeofences(Context context, GoogleApiClient client,
                                         double latitude, double longitude, List<GeofenceItem> geofences, boolean sync) {
        // An empty list returns before the feature flag or the client is touched, so not even the
        // update-region geofence is added. A null list throws here.
        if (geofences.isEmpty()) {
            log.trace("Called with empty geofences list");
            return;
        }

        // Read on every call rather than cached here.
        boolean enabled = MobileConfigManager.getInstance().isFeatureEnabled();
        if (!enabled) {
            log.debug("Skipping geofence register because mobile config says to");
            return;
        }

        // POIs

        com.google.android.gms.common.api.PendingResult<Status> poiResult = LocationServices.GeofencingApi.addGeofences(client, GeofenceFactory.toGeofences(geofences), GeofenceBroadcastReceiver.createGetDetailsIntent(context));

        if (sync) {
            // await blocks the calling thread for at most 10 seconds. A timeout yields a
            // non-success Status, which logGeofenceResult reports like any other failure.
            Status statusSync = poiResult.await(10, TimeUnit.SECONDS);
            logGeofenceResult("Add POI geofences sync", statusSync);
        } else {
            // The method returns before this callback runs; the callback receives a Status within
            // the 10-second limit.
            poiResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status result) {
                    logGeofenceResult("Add POI geofences async", result);
                }
            }, 10, TimeUnit.SECONDS);
        }

        // Location updates

        com.google.android.gms.common.api.PendingResult<Status> updateResult = LocationServices.GeofencingApi.addGeofences(client,
                ImmutableList.of(GeofenceFactory.buildUpdateRegionGeofence(latitude, longitude, geofences)),
                GeofenceBroadcastReceiver.createUpdateGeofencesIntent(context));

        // This second request is sent whatever the first one returned, so a failed POI request can
        // still leave the update region registered.
        if (sync) {
            Status statusSync = updateResult.await(10, TimeUnit.SECONDS);
            logGeofenceResult("Add update geofence sync", statusSync);
        } else {
            updateResult.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status result) {
                    logGeofenceResult("Add update geofence async", result);
                }
            }, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * Sorts a Status into three log levels: success at debug, code 1000 at info, and anything else
     * at warn with the full status text.
     */
    private static void logGeofenceResult(String event, Status status) {
        if (status.isSuccess()) {
            log.debug(event + ": Success");
        } else if (status.getStatusCode() == 1000) {
            // Geofencing not available; probably just they have location services turned off
            log.info(event + ": Geofencing API unavailable (user has probably turned off location services)");
        } else {
            log.warn(event + ": encountered a problem: " + status);
        }
    }

}
