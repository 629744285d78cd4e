/*
 * Describes one geofence from the server, with its position, id, distance and radius. isValid()
 * requires all five values to be present. The values are boxed Doubles, so a missing key stays
 * null and is caught by that check instead of reading as 0.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.gson.annotations.SerializedName;
import com.calvafen.mobile.consumer.predictspringapi.client.ApiModel;

public class GeofenceModel extends ApiModel {

    @SerializedName("latitude")
    private Double  latitude;
    @SerializedName("longitude")
    private Double  longitude;
    @SerializedName("id")
    private String  id;
    /**
     * Distance is given in kilometers and radius in meters, as the key names show, so callers must
     * convert units before comparing the two.
     */
    @SerializedName("distanceInKilometers")
    private Double  distanceInKilometers;
    @SerializedName("radiusInMeters")
    private Double  radiusInMeters;

    @Override
    public boolean isValid() {
        return notNull(latitude, longitude, id, distanceInKilometers, radiusInMeters);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getId() {
        return id;
    }

    public Double getDistanceInKilometers() {
        return distanceInKilometers;
    }

    public Double getRadiusInMeters() {
        return radiusInMeters;
    }

}
