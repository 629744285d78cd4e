package com.calvafen.mobile.consumer.account;

import android.location.Location;
import android.os.SystemClock;

import com.android.volley.Response;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.calvafen.mobile.consumer.CalvaFenApplication;
import com.calvafen.mobile.consumer.model.GeofenceItem;
import com.calvafen.mobile.consumer.model.NotificationItem;
import com.calvafen.mobile.consumer.model.NotificationType;
import com.calvafen.mobile.consumer.predictspringapi.ApiRequestFactory;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiError;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiErrorListener2;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GeofenceActionType;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GeofenceModel;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetGeofenceActionResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GetNearbyGeofencesResponse;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.NotificationModel;
import com.calvafen.mobile.consumer.util.CalvaFenLogger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Manages persisting and retrieving geofences from local storage
 */
public class GeofenceManager {

    private static final CalvaFenLogger log = new CalvaFenLogger(GeofenceManager.class);

    private GeofenceManager() {}

    /**
     * Loads geofences from local storage. Stored entries that are not valid are skipped.
     */
    public static List<GeofenceItem> loadStoredGeofences() {
        Gson gson = new Gson();
        // Each entry is one geofence serialized to JSON by storeGeofences. The set has no order,
        // so the returned list may not follow the order in which the geofences were stored.
        Set<String> set = CalvaFenApplication.getDefaultPreferences().getStringSet("StoredGeofences_List", Sets.newHashSet());
        List<GeofenceItem> result = Lists.newLinkedList();
        for (String geoString : set) {
            log.debug("Adding geofence: " + geoString);
            GeofenceModel geofence = gson.fromJson(geoString, GeofenceModel.class);
            // An invalid entry is logged and skipped instead of failing the whole load, so the
            // result can hold fewer geofences than were stored.
            if (geofence.isValid()) {
                result.add(new GeofenceItem(geofence));
            } else {
                log.error("Stored geofence json is not valid: " + geoString);
            }
        }

        return result;
    }

    /**
     * The latitude that was used to fetch the currently-stored geofences.
     */
    public static double getStoredCenterLatitude() {
        // The value is stored as a float, which keeps about 7 significant digits. Near latitude 37
        // the step is 2^-18, about 0.0000038 degrees or 0.4 m. Returns 0.0 when nothing was
        // stored, which looks the same as a real center at latitude 0.
        return CalvaFenApplication.getDefaultPreferences().getFloat("StoredGeofences_CenterLat", 0f);
    }

    /**
     * The longitude that was used to fetch the currently-stored geofences.
     */
    public static double getStoredCenterLongitude() {
        // Same float rounding and same 0.0 default as the stored latitude.
        return CalvaFenApplication.getDefaultPreferences().getFloat("StoredGeofences_CenterLong", 0f);
    }

    /**
     * Saves geofences to local storage. Clears out whatever was there before.
     * @param centerLatitude The latitude that was used to fetch these geofences.
     * @param centerLongitude The longitude that was used to fetch these geofences.
     * @param fetchedGeofences The list of geofences to persist
     */
    public static void storeGeofences(double centerLatitude,
                                      double centerLongitude,
                                      List<GeofenceItem> fetchedGeofences) {
        Gson gson = new Gson();
        // Preferences store collections only as string sets. Geofences with identical JSON
        // collapse into one entry.
        Set<String> set = Sets.newHashSet();
        for (GeofenceItem geofence : fetchedGeofences) {
            set.add(gson.toJson(geofence.getGeofence()));
        }

        // One editor writes the list and both center values together, so they always describe the
        // same fetch. apply() updates memory at once and writes to disk later.
        CalvaFenApplication.getDefaultPreferences().edit()
                .putStringSet("StoredGeofences_List", set)
                .putFloat("StoredGeofences_CenterLat", (float)centerLatitude)
                .putFloat("StoredGeofences_CenterLong", (float)centerLongitude)
                .apply();
    }

    /**
     * Asynchronously fetches the geofences near a given location.
     * @param location The location that will be used as the center point for retrieving geofences.
     * @param listener Called with all of the retrieved geofences. Also called in the case that no geofences were
     *                 retrieved!
     * @param errorListener Called on error, including when a retrieved geofence is not valid
     * @return the new request ID, which can be used to cancel the request
     */

    public static String fetchNearbyGeofences(
            Location location,
            final Response.Listener<List<GeofenceItem>> listener,
            final ApiErrorListener2 errorListener) {

        return ApiRequestFactory.getNearbyGeofences(
                location.getLatitude(),
                location.getLongitude(),
                20,
                new Response.Listener<GetNearbyGeofencesResponse>() {
                    @Override
                    public void onResponse(GetNearbyGeofencesResponse response) {

                        List<GeofenceItem> geofences = Lists.newLinkedList();
                        // The first invalid geofence aborts the whole response: errorListener
                        // receives it and listener is never called. An empty response still
                        // reaches listener, as an empty list.
                        for (GeofenceModel geofence : response.getGeofences()) {
                            if (!geofence.isValid()) {
                                errorListener.onResult(ApiError.invalidModel(geofence));
                                return;
                            }

                            geofences.add(new GeofenceItem(geofence));
                        }

                        listener.onResponse(geofences);
                    }
                },
                errorListener);
    }

    /**
     * Notifies the server that the user has entered a certain geofence.
     *
     * Repeatedly getting the same geofence ID within the cooldown period will simply be ignored.
     *
     * @param geofenceId The ID of the geofence the user just entered
     * @param listener Called with the in-store notification to show, or with an absent value if there is none or
     *                 if no request was made
     * @param errorListener Called if the request fails
     * @return The new request ID, which can be used to cancel the request, or null if no request was made
     */
    public static String performGeofenceAction(String geofenceId,
                                               final Response.Listener<Optional<NotificationItem>> listener,
                                               final ApiErrorListener2 errorListener) {

        // Both early exits call listener synchronously with an absent value before returning null,
        // so callers get a response even when no request is sent.
        if (!isCooldownElapsed(geofenceId)) {
            log.debug("Skipping geofence action call because last call for this geofence ID was too recent");
            listener.onResponse(Optional.absent());
            return null;  // no request made
        }

        String installationId = CalvaFenApplication.getInstance().getInstallationId();
        if (installationId == null) {
            log.warn("Cannot get geofence action without installation ID");
            listener.onResponse(Optional.absent());
            return null;
        }

        // The time is recorded before sending, so a failed or cancelled request still starts the
        // cooldown. It is not recorded when there is no installation ID, so a later call can try
        // again.
        recordActionTime(geofenceId);

        return ApiRequestFactory.getGeofenceAction(
                geofenceId,
                installationId,
                new Response.Listener<GetGeofenceActionResponse>() {
                    @Override
                    public void onResponse(GetGeofenceActionResponse response) {
                        // Any other action type, or NOTIFICATION without a notification, gives an
                        // absent value rather than an error.
                        if (response.getActionType() == GeofenceActionType.NOTIFICATION &&
                                response.getNotification().isPresent()) {

                            NotificationModel model = response.getNotification().get();
                            if (model.isValid()) {
                                NotificationItem item = new NotificationItem(NotificationType.IN_STORE, model);
                                listener.onResponse(Optional.of(item));
                            } else {
                                errorListener.onResult(ApiError.invalidModel(model));
                            }
                        } else {
                            listener.onResponse(Optional.absent());
                        }
                    }
                },
                errorListener
        );
    }

    /**
     * Get the IDs of the geofences in a list
     * @param list The list of geofence items
     * @return The list of geofence IDs that correspond, in the same order, to the geofence items passed in
     */
    public static List<String> extractGeofenceIds(List<GeofenceItem> list) {
        List<String> result = Lists.newLinkedList();
        for (GeofenceItem item : list) {
            result.add(item.getId());
        }

        return result;
    }


    /**
     * Whether at least 20 minutes have passed since the last geofence action call for the given geofence ID.
     */
    private static boolean isCooldownElapsed(String geofenceId) {
        Long timeSinceLastCall = CalvaFenApplication.getInstance().getGeofenceActionTimes().get(geofenceId);
        // The stored value is the elapsedRealtime of the last call, not a duration. Example: if it
        // was recorded at 1,000,000 ms, the next call is allowed only after 2,200,000 ms; exactly
        // 2,200,000 is still too soon.
        return timeSinceLastCall == null || SystemClock.elapsedRealtime() > (timeSinceLastCall + TimeUnit.MINUTES.toMillis(20));
    }

    private static void recordActionTime(String geofenceId) {
        // Overwrites any earlier time recorded for this ID.
        CalvaFenApplication.getInstance().getGeofenceActionTimes().put(geofenceId, SystemClock.elapsedRealtime());
    }

}
