// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a camera move made by
// CameraUpdateFactory, either to a point and zoom or to fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition position;
    final LatLngBounds bounds;

    CameraUpdate(CameraPosition position, LatLngBounds bounds) {
        this.position = position;
        this.bounds = bounds;
    }

    CameraPosition applyTo(CameraPosition current) {
        // Fitting bounds needs a laid-out map to find the zoom; with nothing drawn here the camera
        // only centres on them and keeps its zoom.
        return position != null ? position : new CameraPosition(bounds.getCenter(), current.zoom);
    }
}
