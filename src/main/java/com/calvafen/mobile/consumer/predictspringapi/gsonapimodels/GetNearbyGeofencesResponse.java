package com.calvafen.mobile.consumer.predictspringapi.gsonapimodels;

import com.google.a.b.r;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetNearbyGeofencesResponse {

    @SerializedName("geofences")
    private List<GeofenceModel> geofences;

    public List<GeofenceModel> getGeofences() {
        // A missing "geofences" key yields r.a() instead of null.
        return this.geofences == null ? r.<GeofenceModel>a() : geofences;
    }

}
