/*
 * Holds the list of nearby geofences from the server, and never hands a null list to callers.
 */
package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetNearbyGeofencesResponse {

    @SerializedName("geofences")
    private List<GeofenceModel> geofences;

    public List<GeofenceModel> getGeofences() {
        // A missing "geofences" key yields Lists.newArrayList() instead of null.
        return this.geofences == null ? Lists.<GeofenceModel>newArrayList() : geofences;
    }

}
