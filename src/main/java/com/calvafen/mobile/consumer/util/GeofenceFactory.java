/*
 * Builds Play Services Geofence objects: one circular fence per GeofenceItem, plus one extra fence
 * centred on a given point whose radius depends on how far away the items are.
 */
package com.calvafen.mobile.consumer.util;

import com.google.android.gms.location.Geofence;
import com.calvafen.mobile.consumer.model.GeofenceItem;

import java.util.List;

public class GeofenceFactory
{
    private static final CalvaFenLogger LOG = new CalvaFenLogger(GeofenceFactory.class);

    private GeofenceFactory() {}

    public static Geofence toGeofence(final GeofenceItem geofenceItem)
    {
        // Never expires (-1) and fires on dwell (transition type 4) after 15 s of loitering, with
        // alerts allowed up to 5 s late; the item id becomes the request id.
        return new Geofence.Builder()
                .setCircularRegion(geofenceItem.getLatitude(), geofenceItem.getLongitude(), geofenceItem.getRadiusInMeters())
                .setExpirationDuration(-1L)
                .setLoiteringDelay(15000)
                .setNotificationResponsiveness(5000)
                .setRequestId(geofenceItem.getId())
                .setTransitionTypes(4).build();
    }

    public static List<Geofence> toGeofences(final List<GeofenceItem> geofenceItems)
    {
        List<Geofence> geofences = com.google.common.collect.Lists.newLinkedList();
        for (GeofenceItem geofenceItem : geofenceItems)
            geofences.add(toGeofence(geofenceItem));

        return geofences;
    }

    public static Geofence buildUpdateRegionGeofence(double updateLatitude,
            double updateLongitude,
            List<GeofenceItem> geofences) {
        final float UPDATE_RADIUS_PERCENTAGE = 0.8f;
        double maxDistanceKm = 0.0;
        for (GeofenceItem gf : geofences) {
            // Takes the largest item distance; an empty list, or distances all zero or below,
            // leave it at 0.0.
            maxDistanceKm = gf.getDistanceInKilometers() > maxDistanceKm ?
                    gf.getDistanceInKilometers() : maxDistanceKm;
        }
        if (maxDistanceKm == 0.0) {
            LOG.error("Got geofences with max distance of zero. Defaulting to 1KM update distance.");
            maxDistanceKm = 1.0;
        }

        // Example: items at 2.5 km and 4 km give 1000 × 4 × 0.8 = 3200 m; with the 1 km fallback
        // the radius is 800 m.
        float updateRadiusMeters = (float) (1000.0 * maxDistanceKm * UPDATE_RADIUS_PERCENTAGE);

        LOG.debug(String.format("Adding update geofence (%f, %f, %f) ",
                updateLatitude, updateLongitude, updateRadiusMeters));
        // Fires when the device leaves this circle (type 2) and never expires; its request id is
        // fixed.
        return new Geofence.Builder()
                .setCircularRegion(updateLatitude, updateLongitude, updateRadiusMeters)
                .setExpirationDuration(-1L)
                .setNotificationResponsiveness(60000)
                .setRequestId("updateRegionGeofenceId")
                .setTransitionTypes(2)
                .build();
    }
}
