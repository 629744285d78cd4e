// Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the
// location API of a GoogleApiClient, its fused location provider and its geofencing.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Void> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {}
}
