// Stand-in for Google Play services' GeofencingApi (com.google.android.gms.location), reached as
// LocationServices.GeofencingApi. There is no location provider here: added fences are kept in
// memory (by request id, with the PendingIntent to fire), and a test can fire one with trigger().
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, Geofence> fences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    GeofencingApi() {}

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
            PendingIntent pendingIntent) {
        for (Geofence geofence : geofences) {
            fences.put(geofence.getRequestId(), geofence);
            intents.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        for (String requestId : geofenceRequestIds) {
            fences.remove(requestId);
            intents.remove(requestId);
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    /** For tests: the fences registered now, in the order they were added. */
    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<>(fences.values());
    }

    /** For tests: sends the PendingIntent of a registered fence as a GeofencingEvent for it. */
    public void trigger(Context context, String requestId, int transition) throws PendingIntent.CanceledException {
        PendingIntent pendingIntent;
        synchronized (this) {
            pendingIntent = intents.get(requestId);
        }
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, new String[] {requestId});
        pendingIntent.send(context, 0, fillIn);
    }
}
