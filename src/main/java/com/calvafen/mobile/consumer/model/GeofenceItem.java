/*
 * Wraps a geofence model that must pass its own validity check, and exposes its id, position,
 * distance and radius through plain getters.
 */
package com.calvafen.mobile.consumer.model;

import com.google.common.base.Preconditions;
import com.calvafen.mobile.consumer.predictspringapi.gsonapimodels.GeofenceModel;

public class GeofenceItem {
    private final GeofenceModel geofence;

    public GeofenceItem(GeofenceModel geofence) {
        // An invalid model throws IllegalArgumentException here, so no item exists for a geofence
        // that fails isValid().
        Preconditions.checkArgument(geofence.isValid());
        this.geofence = geofence;
    }

    public double getLatitude() {
        return geofence.getLatitude();
    }

    public double getLongitude() {
        return geofence.getLongitude();
    }

    public String getId() {
        return geofence.getId();
    }

    public double getDistanceInKilometers() {
        return geofence.getDistanceInKilometers();
    }

    public float getRadiusInMeters() {
        // The radius is narrowed to float, and this throws if the model's radius is null.
        return geofence.getRadiusInMeters().floatValue();
    }

    public GeofenceModel getGeofence() {
        return geofence;
    }
}
