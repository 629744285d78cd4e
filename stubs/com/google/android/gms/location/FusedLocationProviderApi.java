// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location),
// reached as LocationServices.FusedLocationApi. There is no location provider here: the last
// location is a setting of this machine, absent (null) until a test sets it with setLastLocation.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private volatile Location lastLocation;

    FusedLocationProviderApi() {}

    public Location getLastLocation(GoogleApiClient client) {
        return lastLocation;
    }

    /** For tests: the location getLastLocation returns from now on (null for none). */
    public void setLastLocation(Location location) {
        lastLocation = location;
    }
}
