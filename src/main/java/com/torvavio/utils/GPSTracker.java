/*
 * Registers itself with the platform LocationManager for GPS updates when it is built. It turns
 * each Location it receives into a LatLng for the LocationUpdate listener.
 */
package com.torvavio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.torvavio.interfaces.LocationUpdate;

/** Receives the GPS provider's location updates and hands each to listener while it is set. */
public class GPSTracker implements LocationListener {
    /**
     * Passed to requestLocationUpdates as the minimum time and the minimum distance between
     * updates.
     */
    private static final long MIN_TIME_MILLIS = 1000;
    private static final float MIN_DISTANCE_METRES = 1;
    public LocationUpdate listener;

    /** Updates start only while the location permission is held. */
    public GPSTracker(Context context) {
        // Without the permission at construction nothing is registered, and a later grant does not
        // start updates for this instance.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, MIN_DISTANCE_METRES, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            // Only latitude and longitude are kept; altitude, accuracy and time are dropped.
            listener.onLocationChanged(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }
}
