package com.torvavio.interfaces;

import com.google.android.gms.maps.model.LatLng;

/** A position from GPSTracker. */
public interface LocationUpdate {
    void onLocationChanged(LatLng latLng);
}
